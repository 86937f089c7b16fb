/*
 * Maps one row of the VIP_CARD table to a JPA entity that holds a single card together with its
 * sale details, and Lombok @Data generates its accessors, equals, hashCode and toString. A card is
 * tied to its generation batch only through the plain string batchId, which matches the BATCH_ID
 * key of VipCardBatch. No JPA association links the two, so callers keep them consistent.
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

@Entity
@Table(name = "VIP_CARD")
@Schema(title = "课程礼品卡/销售", description = "课程礼品卡，同时作为销售记录，可以随着销售的过程生成，也可以先生成好，在销售时绑定用户。")
@Data
public class VipCard implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * The key has no generator annotation, so the caller must assign cardId before the entity is
     * persisted.
     */
    @Id
    @Column(name = "CARD_ID")
    @Schema(title = "礼品ID", description = "兑换码信息，这个是随机的不能有规律，并且一但生成不能修改，也不能删除。")
    private String cardId;


    /**
     * Stored as free text with no enum or check in this class, so any string is accepted here.
     */
    @Column(name = "CARD_STATUS")
    @Schema(title = "礼品卡状态, 销售状态 待销售 T： To be Sold  已销售 S： sold 已使用 U：used 作废 V：void")
    private String cardStatus;


    @Column(name = "BATCH_ID")
    @Schema(title = "批次ID")
    private String batchId;


    @Column(name = "REDEEM_PIN")
    @Schema(title = "兑换密码")
    private String redeemPin;


    @Column(name = "CARD_USING_TIME")
    @Schema(title = "开卡时间")
    private Date cardUsingTime;


    @Column(name = "CARD_TYPE")
    @Schema(title = "礼品卡类型", description = "Y年 H 半年 S 季M 月")
    private String cardType;


    @Column(name = "CARD_CYCLE")
    @Schema(title = "礼品卡周期")
    private String cardCycle;


    /**
     * Integer rather than int, so the column may be null and a new entity starts with no price.
     */
    @Column(name = "CARD_PRICE")
    @Schema(title = "礼品卡价格")
    private Integer cardPrice;


    @Column(name = "SALES_TIME")
    @Schema(title = "销售时间")
    private Date salesTime;


    @Column(name = "SALES_CHANNEL")
    @Schema(title = "销售渠道")
    private String salesChannel;


    @Column(name = "SALES_STAFF")
    @Schema(title = "销售人员")
    private String salesStaff;


    @Column(name = "PAYMENT_CHANNEL")
    @Schema(title = "用户支付方式")
    private String paymentChannel;


    @Column(name = "LINKED_USER")
    @Schema(title = "关联的消费id")
    private String linkedUser;


    @Column(name = "TRANSACTION_ID")
    @Schema(title = "支付交易号")
    private String transactionId;


    @Column(name = "CREATION_TIME")
    @Schema(title = "创建时间")
    private Date creationTime;


    @Column(name = "CREATE_USER")
    @Schema(title = "创建人员")
    private String createUser;

}
