/*
 * Maps one row of VIP_CARD_BATCH to a JPA entity that describes one batch of generated cards, with
 * its card count, sold count and the type, cycle and price given for the batch. VipCard rows refer
 * back to it by the string batchId.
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
@Table(name = "VIP_CARD_BATCH")
@Schema(title = "VIP卡生成批次", description = "VIP卡生成批次")
@Data
public class VipCardBatch implements Serializable {

    private static final long serialVersionUID = 1L;


    @Id
    @Column(name = "BATCH_ID")
    @Schema(title = "批次ID")
    private String batchId;


    @Column(name = "CARD_SUM")
    @Schema(title = "卡片张数")
    private Integer cardSum;

    /**
     * A stored counter that nothing in this class derives from VipCard rows, so whoever records a
     * sale must update it.
     */
    @Column(name = "SOLD_SUM")
    @Schema(title = "已销售数量")
    private Integer soldSum;

    @Column(name = "CARD_TYPE")
    @Schema(title = "vip卡片类型")
    private String cardType;


    @Column(name = "CARD_CYCLE")
    @Schema(title = "卡片周期")
    private String cardCycle;


    @Column(name = "CARD_PRICE")
    @Schema(title = "卡片价格")
    private Integer cardPrice;


    @Column(name = "REMARKS")
    @Schema(title = "生成说明")
    private String remarks;


    @Column(name = "CREATOR")
    @Schema(title = "创建人")
    private String creator;


    @Column(name = "CREATION_TIME")
    @Schema(title = "创建时间")
    private Date creationTime;

}
