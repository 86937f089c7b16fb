package com.drarovia.training.service;

import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.module.PurchaseRecord;
import com.drarovia.training.module.VipCard;
import com.drarovia.training.module.VipCardBatch;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A card is fetched by its pin code, but its pin is viewed by card number.
 */
public interface VipOrderManager {
    List<PurchaseRecord> listUserOrder(String accessToken, PageDesc pageDesc);
    List<VipCardBatch> listCardBatch(Map<String, Object> searchParams, PageDesc pageDesc);

    List<VipCard> listCard(Map<String, Object> searchParams, PageDesc pageDesc);

    VipCard getVipCard(String pinCode);

    String generateVipCard(VipCardBatch batchInfo);

    String sellVipCard(VipCard vipCard);

    String viewVipCardPin(String cardNo);

    Date linkUserVipCard(VipCard vipCard);

    Date sellVipCardToUser(VipCard vipCard);
}
