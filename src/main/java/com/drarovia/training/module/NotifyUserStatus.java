/*
 * Maps a row of NOTIY_USER_STATUS, recording whether one user has read one notification and when,
 * as a serializable JPA entity with Lombok-generated accessors.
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

@Data
@Entity
@Table(name = "NOTIY_USER_STATUS")
@Schema(title = "通知阅读记录")
public class NotifyUserStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "NOTIFY_ID")
    @Schema(title = "通知ID")
    private String notifyId;

    @Id
    @Column(name = "USER_CODE")
    @Schema(title = "用户代码")
    private String userCode;

    @Column(name = "READ_STATUS")
    @Schema(title = "阅读状态 U 未读， R 已读" )
    private String readStatus;

    /**
     * Declared with a function-type value generator using today(), so the ORM layer may fill this
     * date instead of the caller.
     */
    @Column(name = "READING_TIME")
    @Schema(title = "阅读时间" )
    @ValueGenerator(strategy = GeneratorType.FUNCTION, value = "today()")
    private Date readingTime;
}
