/*
 * JPA entity for the VERIFY_CODE table that keeps one verification record per recipient key,
 * holding the random code, its send time and the send parameters.
 */
package com.drarovia.training.module;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * Lombok generates accessors, equals, hashCode and toString over all four fields, and because
 * verifyId is the primary key the table holds at most one row per recipient.
 */
@Data
@Entity
@Table(name = "VERIFY_CODE")
@Schema(title = "课件信息", description = "题目")
public class VerifyCode implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable across recompiles.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 手机、邮箱、QQ、WX
     */
    @Id
    @Column(name = "VERIFY_ID")
    @Schema(title = "手机号码、邮箱号码、QQ+qq号码、WX+微信号码")
    private String verifyId;
    /**
     * 随机码
     */
    @Column(name = "RAND_CODE")
    @Schema(title = "随机码")
    private String randCode;
    /**
     * 发送时间，有效期10分钟
     */
    @Column(name = "SEND_TIME")
    @Schema(title = "发送时间，有效期10分钟")
    private Date sendTime;
    /**
     * 发送参数
     */
    @Column(name = "SEND_PARAMS")
    @Schema(title = "发送参数")
    private String sendParams;
}
