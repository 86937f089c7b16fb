/*
 * Entity mapped to the PURCHASE_RECORD table, where each row records one change to a user's VIP
 * expiry date, with the expiry before and after the change. Lombok @Data generates the accessors.
 * Two static factories build the only two kinds of record made here. One is a free period granted
 * at registration. The other is a redemption of a VIP card. Both stamp the current time as the
 * purchase date.
 */
package com.drarovia.training.module;

import com.centit.support.algorithm.DatetimeOpt;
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
 * 购买记录
 */
@Entity
@Table(name = "PURCHASE_RECORD")
@Schema(title = "购买记录", description = "会员购买记录")
@Data
public class PurchaseRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key, left unset by both factories so that the UUID22 value generator on this field
     * supplies it.
     */
    @Id
    @Column(name = "PURCHASE_ID")
    @Schema(title = "购买ID")
    @ValueGenerator(strategy = GeneratorType.UUID22)
    private String purchaseId;

    @Column(name = "USER_CODE")
    @Schema(title = "用户ID")
    private String userCode;

    @Column(name = "PURCHASE_DATE")
    @Schema(title = "购买日期", description = "关联时间")
    private Date purchaseDate;

    @Column(name = "PURCHASE_PERIOD")
    @Schema(title = "购买VIP期限", description = "期限说明")
    private String purchasePeriod;

    @Column(name = "OLD_VIP_DATE")
    @Schema(title = "购买前VIP有效期")
    private Date oldVipDate;

    @Column(name = "NEW_VIP_DATE")
    @Schema(title = "购买后VIP有效期")
    private Date newVipDate;

    /**
     * Set to true only by the registration factory and to false by the card factory.
     */
    @Column(name = "IS_present")
    @Schema(title = "是否赠送")
    private Boolean isPresent;

    /**
     * Holds the VipCard id for card redemptions and stays null for registration gifts.
     */
    @Column(name = "LINKED_GIFT_ID")
    @Schema(title = "关联礼品卡ID； 对应 VIP ： CARD_ID")
    private String linkedGiftId;

    @Column(name = "REMARKS")
    @Schema(title = "备注", description = "购买情况说明")
    private String remarks;

    /**
     * Builds a gift record for a newly registered user, treating the registration moment as the
     * previous expiry.
     */
    public static PurchaseRecord createRegisterFreeVip(final Date vipPeriodDate,final String userCode) {
        PurchaseRecord purchaseRecord = new PurchaseRecord();
        purchaseRecord.userCode = userCode;
        purchaseRecord.purchaseDate = DatetimeOpt.currentUtilDate();
        // The period text is one less than the span that DatetimeOpt.calcSpanDays reports, so a
        // reported span of 31 is stored as "30 天".
        purchaseRecord.purchasePeriod =
            (DatetimeOpt.calcSpanDays(purchaseRecord.purchaseDate, vipPeriodDate) - 1) + " 天";
        purchaseRecord.oldVipDate = purchaseRecord.purchaseDate;
        purchaseRecord.newVipDate = vipPeriodDate;
        purchaseRecord.remarks = "注册时赠送";
        purchaseRecord.isPresent = true;
        return purchaseRecord;
    }

    /**
     * The caller computes the new expiry date; the old expiry is read from the user before it is
     * overwritten.
     */
    public static PurchaseRecord createWithVipCard(final UserInfo userInfo, final VipCard vipCard,
        final Date vipPeriodDate) {
        PurchaseRecord purchaseRecord = new PurchaseRecord();
        purchaseRecord.userCode = userInfo.getUserCode();
        purchaseRecord.purchaseDate = DatetimeOpt.currentUtilDate();
        purchaseRecord.purchasePeriod = vipCard.getCardCycle();
        purchaseRecord.oldVipDate = userInfo.getVipPeriodDate();
        purchaseRecord.newVipDate = vipPeriodDate;
        purchaseRecord.linkedGiftId = vipCard.getCardId();
        purchaseRecord.remarks = "VIP卡兑换:" + vipCard.getCardId();
        purchaseRecord.isPresent = false;
        return purchaseRecord;
    }
}
