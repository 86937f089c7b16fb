/*
 * Declares VIP card operations: generating cards from a batch description, listing batches, cards
 * and a user's purchase records, selling cards, and linking a card to a user.
 */
package com.drarovia.training.service;

import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.module.PurchaseRecord;
import com.drarovia.training.module.VipCard;
import com.drarovia.training.module.VipCardBatch;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A card is fetched, and its pin viewed, by its card id.
 */
public interface VipOrderManager {
    List<PurchaseRecord> listUserOrder(String userCode, PageDesc pageDesc);
    List<VipCardBatch> listCardBatch(Map<String, Object> searchParams, PageDesc pageDesc);

    List<VipCard> listCard(Map<String, Object> searchParams, PageDesc pageDesc);

    VipCard getVipCard(String cardId);

    String generateVipCard(VipCardBatch batchInfo);

    String sellVipCard(VipCard vipCard);

    String viewVipCardPin(String vipCardId);

    /**
     * Linking a card and selling a card to a user both return a Date, while generateVipCard and
     * sellVipCard return a String.
     */
    Date linkUserVipCard(VipCard vipCard);

    Date sellVipCardToUser(VipCard vipCard);
}
