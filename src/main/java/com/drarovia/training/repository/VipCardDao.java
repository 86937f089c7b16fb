/*
 * Checks whether a card exists and saves chosen subsets of a card's fields. A sale or a user
 * binding then writes only its own columns.
 */
package com.drarovia.training.repository;

import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.NumberBaseOpt;
import com.drarovia.training.module.VipCard;

import org.springframework.stereotype.Repository;

@Repository
public class VipCardDao extends BaseDaoImpl<VipCard, String> {
    public boolean isVipCardExist(String cardId) {
        Object obj = DatabaseOptUtils.getScalarObjectQuery(this, "select count(1) as cardSum from vip_card where CARD_ID = ?", new Object[]{cardId});
        // Any count above zero means the card id is present.
        return NumberBaseOpt.castObjectToInteger(obj, 0) > 0;
    }

    /**
     * 保存销售状态相关的字段
     * @param vipCard 卡信息
     */
    public void saveSellStatus(VipCard vipCard) {
        // Covers the sale data plus status, usage time and linked user, so a sale that also binds
        // a user is saved in one update.
        updateObject(CollectionsOpt.createList("cardStatus", "redeemPin", "salesTime", "salesChannel", "salesStaff", "paymentChannel",
               "transactionId", "cardUsingTime", "linkedUser"  ), vipCard);
    }

    /**
     * 绑定用户
     * @param vipCard 卡信息
     */
    public void saveLinkUser(VipCard vipCard) {
        // Writes only status, usage time and linked user; the sale fields are not in the list.
        updateObject(CollectionsOpt.createList("cardStatus", "cardUsingTime", "linkedUser"), vipCard);
    }
}
