/*
 * Maps one row of the SYSTEM_NOTIFY table to an object, and Lombok's @Data generates its getters,
 * setters, equals, hashCode and toString from all fields. The key notifyId is marked for the
 * centit ValueGenerator with the UUID22 strategy, and noticeTime for the FUNCTION strategy with
 * today(). notifyValidDate and the remaining fields carry no generator, so whoever builds the
 * object must fill them. The Schema titles label each field in the OpenAPI description.
 */
package com.drarovia.training.module;

import com.centit.support.database.orm.GeneratorType;
import com.centit.support.database.orm.ValueGenerator;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 通知消息实体
 */
@Data
@Entity
@Table(name = "SYSTEM_NOTIFY")
@Schema(title = "通知")
public class SystemNotify implements Serializable {

    /**
     * Kept fixed at 1L so serialized instances stay readable across builds; changing it makes Java
     * reject older serialized copies with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 通知ID
     */
    @Id
    @Column(name = "NOTIFY_ID")
    @Schema(title = "通知ID")
    @ValueGenerator(strategy = GeneratorType.UUID22)
    private String notifyId; // 主键id

    /**
     * 通知类别
     */
    @Column(name = "NOTIFY_TYPE")
    @Schema(title = "通知类别")
    private String notifyType;

    /**
     * 通知状态
     */
    @Column(name = "NOTIFY_STATUS")
    @Schema(title = "通知状态")
    private String notifyStatus;

    /**
     * 通知用户类别
     */
    @Column(name = "NOTIFY_USER_TYPE")
    @Schema(title = "通知用户类别")
    private String notifyUserType;

    /**
     * 通知主题
     */
    @Column(name = "NOTIFY_SUBJECT")
    @Schema(title = "主题")
    private String notifySubject;

    /**
     * 通知消息正文
     */
    @Column(name = "NOTIFY_CONTENT")
    @Schema(title = "正文")
    private String notifyContent;

    /**
     * 通知日期
     */
    @Column(name = "NOTICE_TIME")
    @Schema(title = "发送时间")
    @ValueGenerator(strategy = GeneratorType.FUNCTION, value = "today()")
    private Date noticeTime;

    /**
     * 通知消息有效日期
     */
    @Column(name = "NOTIFY_VALID_DATE")
    @Schema(title = "通知有效期")
    private Date notifyValidDate;

    /**
     * 编辑人员
     */
    @Column(name = "EDIT_USER_CODE")
    @Schema(title = "发通知人员")
    private String editUserCode;

}
