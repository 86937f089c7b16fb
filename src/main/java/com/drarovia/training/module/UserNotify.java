/*
 * Maps one row of the USER_NOTIFY table to a notice sent to a user, with its type, send time,
 * subject, body, read state and related business record. Lombok generates the accessors, equals
 * and hashCode, and the Schema titles describe each field for API documentation.
 */
package com.drarovia.training.module;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户通知
 *
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "USER_NOTIFY")
@Schema(title = "用户通知")
public class UserNotify implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * User code and notification id are both marked as ids, so a row is found by the pair, and one
     * notification id may appear once for each user.
     */
    @Id
    @Column(name = "USER_CODE")
    @Schema(title = "用户代码")
    private String userCode;


    @Id
    @Column(name = "NOTIFY_ID")
    @Schema(title = "通知ID")
    private String notifyId;


    @Column(name = "NOTIFY_TYPE")
    @Schema(title = "通知类别", description = "通知类别")
    private String notifyType;

    @Column(name = "NOTICE_TIME")
    @Schema(title = "发送时间", description = "发送时间")
    private Date noticeTime;

    @Column(name = "NOTIFY_SUBJECT")
    @Schema(title = "主题", description = "主题")
    private String notifySubject;

    @Column(name = "NOTIFY_CONTENT")
    @Schema(title = "正文", description = "正文")
    private String notifyContent;


    /**
     * Reading time and read status are separate columns that nothing here keeps in step, so code
     * marking a notice read should set both.
     */
    @Column(name = "READING_TIME")
    @Schema(title = "阅读时间")
    private Date readingTime;


    @Column(name = "READ_STATUS")
    @Schema(title = "阅读状态")
    private String readStatus;

    @Column(name = "REL_OPT_TYPE")
    @Schema(title = "关联业务类别")
    private String relOptType;

    @Column(name = "REL_OPT_ID")
    @Schema(title = "关联业务ID")
    private String relOptId;

}
