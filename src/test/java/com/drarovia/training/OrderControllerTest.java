/*
 * Tests card batches and how they are sold and redeemed through the /order endpoints, acting over
 * HTTP as an operator and as a user. Results are checked both in the JSON answers and directly in
 * USER_INFO through jdbcTemplate. newBatch creates a batch and reads back its cards. batchOf and
 * cardOf reread one batch or card, so counts and statuses are seen after each step. One test sells
 * a card for a pin and sells another straight to a user. The other redeems a sold card with its
 * pin and shows that wrong or absent pins change nothing.
 */
package com.drarovia.training;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OrderControllerTest extends TrainingTestSupport {

    /** A new batch of cards made by the operator; answers its cards. */
    private JSONArray newBatch(String operator, int cardSum, String cardType) throws Exception {
        // The create call answers the new batch id in data. The cycle is built from the card type,
        // so type "Y" gives "Y cycle", which the redeem test later finds as the order's
        // purchasePeriod.
        String batchId = postJson(operator, "/order/create", JSONObject.of("cardSum", cardSum,
            "cardType", cardType, "cardCycle", cardType + " cycle", "cardPrice", 30)).getString("data");
        // Listing by batchId answers every card of the batch in objList, and callers take cards by
        // index 0 and 1.
        return getJson(operator, "/order/card?batchId=" + batchId).getJSONObject("data").getJSONArray("objList");
    }

    private JSONObject batchOf(String operator, JSONObject card) throws Exception {
        // The batch is looked up by the card's batchId, and only the first row of objList is read.
        return getJson(operator, "/order/batch?batchId=" + card.getString("batchId"))
            .getJSONObject("data").getJSONArray("objList").getJSONObject(0);
    }

    /**
     * Rereads the card from the server, because the JSON from newBatch still holds the status the
     * card had when it was created.
     */
    private JSONObject cardOf(String operator, String cardId) throws Exception {
        return getJson(operator, "/order/card?cardId=" + cardId)
            .getJSONObject("data").getJSONArray("objList").getJSONObject(0);
    }

    /**
     * Reads the VIP date from the database rather than the API, so it can be compared before and
     * after a sale or redemption. queryForObject throws if no row matches the user code.
     */
    private Date vipDateOf(String userCode) {
        return jdbcTemplate.queryForObject("select VIP_PERIOD_DATE from USER_INFO where USER_CODE = ?",
            Date.class, userCode);
    }

    @Test
    void batchCardsSellAndPins() throws Exception {
        String operator = userOfType("O");
        JSONArray cards = newBatch(operator, 2, "M");
        assertEquals(2, cards.size());
        // The first card is sold for a pin; the second is sold straight to a user.
        JSONObject sold = cards.getJSONObject(0);
        JSONObject given = cards.getJSONObject(1);
        // A new card starts in status "T", and its batch starts with soldSum 0 and the operator as
        // creator.
        assertEquals("T", sold.getString("cardStatus"));
        JSONObject batch = batchOf(operator, sold);
        assertEquals(0, batch.getIntValue("soldSum"));
        assertEquals(userCodeOf(operator), batch.getString("creator"));

        // Selling answers the pin as data. It must be exactly six digits, and viewPin must answer
        // the same pin.
        String pin = postJson(operator, "/order/sell", JSONObject.of("cardId", sold.getString("cardId")))
            .getString("data");
        assertTrue(pin.matches("\\d{6}"), pin);
        assertEquals(pin, postJson(operator, "/order/viewPin", JSONObject.of("cardId", sold.getString("cardId")))
            .getString("data"));
        // soldSum counts each sale: 0 before, 1 after this sale, 2 after the sale to the user
        // below.
        assertEquals(1, batchOf(operator, sold).getIntValue("soldSum"));

        // an unsold card has no pin to show
        JSONObject refused = postJson(operator, "/order/viewPin", JSONObject.of("cardId", given.getString("cardId")));
        // A refusal shows as a nonzero code with a message that names the card id.
        assertTrue(refused.getIntValue("code") != 0 && refused.getString("message").contains(given.getString("cardId")));

        String userToken = userOfType("U");
        String userCode = userCodeOf(userToken);
        // The date is taken before the sale so the extension can be measured. The threshold is 27
        // days, 27 × 24 × 3600 × 1000 = 2,332,800,000 ms, which exceeds int range, hence the long
        // literal.
        Date before = vipDateOf(userCode);
        JSONObject toUser = postJson(operator, "/order/sellToUser", JSONObject.of("cardId", given.getString("cardId"),
            "linkedUser", userCode, "salesChannel", "shop"));
        assertEquals(0, toUser.getIntValue("code"), toUser.toString());
        assertEquals(2, batchOf(operator, given).getIntValue("soldSum"));
        Date after = vipDateOf(userCode);
        assertTrue(after.getTime() - before.getTime() > 27L * 24 * 3600 * 1000, before + " -> " + after);
        JSONObject stored = cardOf(operator, given.getString("cardId"));
        // A card sold to a user moves to "U" and keeps the linked user and sales channel from the
        // request.
        assertEquals("U", stored.getString("cardStatus"));
        assertEquals(userCode, stored.getString("linkedUser"));
        assertEquals("shop", stored.getString("salesChannel"));
    }

    @Test
    void redeemCardLetsLapsedUserPractise() throws Exception {
        String operator = userOfType("O");
        JSONArray cards = newBatch(operator, 2, "Y");
        String cardId = cards.getJSONObject(0).getString("cardId");
        String unsoldId = cards.getJSONObject(1).getString("cardId");
        String pin = postJson(operator, "/order/sell", JSONObject.of("cardId", cardId)).getString("data");

        String loginName = unique("u");
        String userCode = register(loginName, uniquePhone());
        // The VIP date is set one day in the past so the user counts as lapsed; userExps then
        // answers code 403 until a card is redeemed.
        jdbcTemplate.update("update USER_INFO set VIP_PERIOD_DATE = ? where USER_CODE = ?",
            new Date(System.currentTimeMillis() - 24L * 3600 * 1000), userCode);
        String token = login(loginName, PASSWORD);
        assertEquals(403, getJson(token, "/operation/userExps/{caseId}", "any").getIntValue("code"));

        JSONObject wrongPin = postJson(token, "/order/use", JSONObject.of("cardId", cardId,
            "redeemPin", pin.equals("000000") ? "111111" : "000000"));
        assertTrue(wrongPin.getIntValue("code") != 0, wrongPin.toString());
        // a card that was never sold has no pin, so neither a missing nor an empty pin redeems it
        Date lapsed = vipDateOf(userCode);
        // One body leaves out redeemPin altogether; the other sends it as an empty string.
        for (JSONObject noPin : List.of(JSONObject.of("cardId", unsoldId),
                JSONObject.of("cardId", unsoldId, "redeemPin", ""))) {
            JSONObject refused = postJson(token, "/order/use", noPin);
            assertTrue(refused.getIntValue("code") != 0, refused.toString());
        }
        // The unchanged VIP date and the unsold card still in "T" show the refusals had no side
        // effect.
        assertEquals(lapsed, vipDateOf(userCode));
        assertEquals("T", cardOf(operator, unsoldId).getString("cardStatus"));

        JSONObject used = postJson(token, "/order/use", JSONObject.of("cardId", cardId, "redeemPin", pin));
        assertEquals(0, used.getIntValue("code"), used.toString());
        // After redemption the VIP date must lie more than 360 days ahead: 360 × 24 × 3600 × 1000
        // = 31,104,000,000 ms, again a long.
        assertTrue(vipDateOf(userCode).getTime() > System.currentTimeMillis() + 360L * 24 * 3600 * 1000);
        assertEquals(0, getJson(token, "/operation/userExps/{caseId}", "any").getIntValue("code"));

        JSONArray orders = getJson(token, "/order/user").getJSONObject("data").getJSONArray("objList");
        // The user has two orders. The one whose linkedGiftId is the redeemed card carries the
        // batch's cycle and isPresent false.
        assertEquals(2, orders.size());
        JSONObject byCard = orders.stream().map(JSONObject.class::cast)
            .filter(o -> cardId.equals(o.getString("linkedGiftId"))).findFirst().orElseThrow();
        assertEquals("Y cycle", byCard.getString("purchasePeriod"));
        assertEquals(false, byCard.getBoolean("isPresent"));
    }
}
