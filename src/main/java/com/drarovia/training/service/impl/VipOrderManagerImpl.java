/*
 * Manages VIP cards: it creates a batch record and its cards with random six-digit ids, sells
 * cards by storing an AES-encrypted six-digit redeem PIN keyed by the card id, and redeems them to
 * extend a user's VIP period. A sale saves the card first and then bumps the batch's sold count. A
 * redemption saves the card first, then writes a purchase record and updates the user's expiry.
 * Card ids begin with their batch id, so the batch can be recovered when a caller passes none.
 * Class-level @Transactional makes each public call one Spring transaction.
 */
package com.drarovia.training.service.impl;

import com.centit.support.algorithm.DatetimeOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.database.utils.PageDesc;
import com.centit.support.image.CaptchaImageUtil;
import com.centit.support.security.AESSecurityUtils;
import com.drarovia.training.module.PurchaseRecord;
import com.drarovia.training.module.UserInfo;
import com.drarovia.training.module.VipCard;
import com.drarovia.training.module.VipCardBatch;
import com.drarovia.training.repository.PurchaseRecordDao;
import com.drarovia.training.repository.UserInfoDao;
import com.drarovia.training.repository.VipCardBatchDao;
import com.drarovia.training.repository.VipCardDao;
import com.drarovia.training.service.VipOrderManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class VipOrderManagerImpl implements VipOrderManager {

    @Autowired
    protected PurchaseRecordDao purchaseRecordDao;

    @Autowired
    protected UserInfoDao userInfoDao;

    @Autowired
    protected VipCardDao vipCardDao;

    @Autowired
    protected VipCardBatchDao vipCardBatchDao;

    /**
     * Draws six random digits and redraws, with no retry limit, until the batch DAO reports the
     * value unused.
     */
    private String generateVipBatchId(){
        String str = CaptchaImageUtil.getRandomNumber(6);
        while(vipCardBatchDao.isBatchNoExist(str)){
            str = CaptchaImageUtil.getRandomNumber(6);
        }
        return str;
    }

    /**
     * Builds a 12-character id whose first six characters are the batch id, followed by six random
     * digits. It redraws until the id is unused, so the batch prefix always stays intact.
     */
    private String generateVipCardId(String batchId){
        String str = batchId + CaptchaImageUtil.getRandomNumber(6);
        while(vipCardDao.isVipCardExist(str)){
            str = batchId + CaptchaImageUtil.getRandomNumber(6);
        }
        return str;
    }

    /**
     * The plain PIN is six random digits. Only its AES ciphertext, Base64-encoded with the card id
     * as key, is returned for storage, so the same card id is needed to decode it.
     */
    private static String generateVipCardPin(String cardId) {
        String str = CaptchaImageUtil.getRandomNumber(6);
        return AESSecurityUtils.encryptAndBase64(str,cardId);
    }

    private static String decodeVipCardPin(String cardId, String cipherCardPin) {
        return AESSecurityUtils.decryptBase64String(cipherCardPin,cardId);
    }

    /**
     * Decrypts the stored ciphertext with the card id and compares the result with the entered
     * PIN. StringUtils.equals accepts null inputs without throwing.
     */
    public static boolean checkVipCardPin(String cardId, String cipherCardPin, String cardPin) {
        String str =  AESSecurityUtils.decryptBase64String(cipherCardPin,cardId);
        return StringUtils.equals(str, cardPin);
    }


    @Override
    public List<PurchaseRecord> listUserOrder(String userCode, PageDesc pageDesc) {
        return purchaseRecordDao.listUserPurchaseRecord(userCode, pageDesc);
    }

    @Override
    public List<VipCardBatch> listCardBatch(Map<String, Object> filter, PageDesc pageDesc) {
        return vipCardBatchDao.listObjectsByProperties(filter, pageDesc);
    }

    @Override
    public List<VipCard> listCard(Map<String, Object> filter, PageDesc pageDesc) {
        return vipCardDao.listObjectsByProperties(filter, pageDesc);
    }

    @Override
    public VipCard getVipCard(String cardId) {
        return vipCardDao.getObjectById(cardId);
    }

    /**
     * Stamps the batch with a fresh id, the creation time and a sold count of zero, and saves it.
     * It then saves getCardSum() cards, each copying type, cycle, price and creator from the
     * batch, with status "T" and the same timestamp. A card sum of zero gives an empty batch.
     * Returns the new batch id.
     */
    @Override
    public String generateVipCard(VipCardBatch vipCardBatch) {
        Date currentDate = DatetimeOpt.currentUtilDate();
        String batchId = generateVipBatchId();
        vipCardBatch.setBatchId(batchId);
        vipCardBatch.setCreationTime(currentDate);
        vipCardBatch.setSoldSum(0);

        vipCardBatchDao.saveNewObject(vipCardBatch);

        for(int i=0; i< vipCardBatch.getCardSum(); i++){
            VipCard vipCard = new VipCard();
            vipCard.setBatchId(batchId);
            vipCard.setCardId(generateVipCardId(batchId));
            vipCard.setCardType(vipCardBatch.getCardType());
            vipCard.setCardCycle(vipCardBatch.getCardCycle());
            vipCard.setCardPrice(vipCardBatch.getCardPrice());
            vipCard.setCreationTime(currentDate);
            vipCard.setCreateUser(vipCardBatch.getCreator());
            vipCard.setCardStatus("T");

            vipCardDao.saveNewObject(vipCard);
        }
        return batchId;
    }

    /**
     * Issues a PIN, marks the card "S", persists it through saveSellStatus, then increments the
     * batch's sold count. Returns the plain PIN by decrypting what was just stored, so the caller
     * gets the digits a buyer must later enter when linking.
     */
    @Override
    public String sellVipCard(VipCard vipCard) {
        vipCard.setRedeemPin(generateVipCardPin(vipCard.getCardId()));
        vipCard.setCardStatus("S");
        vipCard.setSalesTime(DatetimeOpt.currentUtilDate());

        vipCardDao.saveSellStatus(vipCard);

        // the first six digits of a card id are its batch id
        if(StringUtils.isBlank(vipCard.getBatchId()))
            vipCard.setBatchId(vipCard.getCardId().substring(0,6));

        vipCardBatchDao.increaseSoldCount(vipCard.getBatchId());

        return decodeVipCardPin(vipCard.getCardId(), vipCard.getRedeemPin());
    }

    /**
     * Only a stored card in status "S" reveals its PIN. A missing card or any other status,
     * including a redeemed "U" card, raises ObjectException.
     */
    @Override
    public String viewVipCardPin(String vipCardId) {
        VipCard dbVipCard = vipCardDao.getObjectById(vipCardId);
        if(dbVipCard != null && "S".equals(dbVipCard.getCardStatus())){
            return decodeVipCardPin(dbVipCard.getCardId(), dbVipCard.getRedeemPin());
        }
        throw new ObjectException("VIP卡：" + vipCardId +" 不正确或者已失效");
    }

    /**
     * The extension starts from the current expiry while it is still in the future. Once the
     * expiry has passed, it restarts from tomorrow: an expired user with card type "H" gets today
     * + 1 day + 6 months. An unrecognised card type adds nothing, yet the purchase record is still
     * written. The record is saved first, then the user's new date is saved via updateVipPeriod.
     */
    private Date extendUserVipPeriod(UserInfo userInfo, VipCard vipCard) {
        Date currentDate = DatetimeOpt.currentUtilDate();
        Date vipPeriodDate = userInfo.getVipPeriodDate();
        if(currentDate.after(vipPeriodDate)){
            vipPeriodDate = DatetimeOpt.addDays(currentDate, 1);
        }
        // the card type decides how many months are added
        switch (vipCard.getCardType()){
            case "Y":
                vipPeriodDate = DatetimeOpt.addMonths(vipPeriodDate, 12);
                break;
            case "H":
                vipPeriodDate = DatetimeOpt.addMonths(vipPeriodDate, 6);
                break;
            case "S":
                vipPeriodDate = DatetimeOpt.addMonths(vipPeriodDate, 3);
                break;
            case "M":
                vipPeriodDate = DatetimeOpt.addMonths(vipPeriodDate, 1);
                break;
            default:
                break;
        }
        purchaseRecordDao.saveNewObject(PurchaseRecord.createWithVipCard(userInfo, vipCard, vipPeriodDate));
        userInfo.setVipPeriodDate(vipPeriodDate);
        userInfoDao.updateVipPeriod(userInfo);
        return vipPeriodDate;
    }

    /**
     * For redemption, the incoming card's redeemPin holds the PIN the user typed, which is checked
     * against the stored ciphertext. The linked user must exist before the card is checked. On
     * success the card becomes "U" with a using time and the linked user, and the extended expiry
     * date is returned.
     */
    @Override
    public Date linkUserVipCard(VipCard vipCard) {
        String mingMa = vipCard.getRedeemPin();
        UserInfo userInfo = userInfoDao.getObjectById(vipCard.getLinkedUser());
        if(userInfo==null)
            throw new ObjectException("关联的用户不存在，请确认！");
        VipCard dbVipCard = vipCardDao.getObjectById(vipCard.getCardId());
        if(dbVipCard!=null && checkVipCardPin(vipCard.getCardId(),dbVipCard.getRedeemPin(),mingMa) ) {
            dbVipCard.setCardStatus("U");
            Date currentDate = DatetimeOpt.currentUtilDate();
            dbVipCard.setCardUsingTime(currentDate);
            dbVipCard.setLinkedUser(vipCard.getLinkedUser());
            vipCardDao.saveLinkUser(dbVipCard);
            return extendUserVipPeriod(userInfo, dbVipCard);
        } else {
            throw new ObjectException("VIP卡不存在或者输入的验证码不正确，请确认！");
        }
    }

    /**
     * Sells and redeems in one step without a PIN. It copies sale and payment details from the
     * request onto the stored card, marks the card "U" and saves it through saveSellStatus. It
     * then bumps the batch sold count and extends the user's period. No redeem PIN is generated on
     * this path.
     */
    @Override
    public Date sellVipCardToUser(VipCard vipCard) {
        UserInfo userInfo = userInfoDao.getObjectById(vipCard.getLinkedUser());
        if(userInfo==null)
            throw new ObjectException("关联的用户不存在，请确认！");

        VipCard dbVipCard = vipCardDao.getObjectById(vipCard.getCardId());
        dbVipCard.setCardStatus("U");

        Date currentDate = DatetimeOpt.currentUtilDate();
        dbVipCard.setCardUsingTime(currentDate);
        dbVipCard.setLinkedUser(vipCard.getLinkedUser());
        dbVipCard.setSalesTime(currentDate);
        dbVipCard.setPaymentChannel(vipCard.getPaymentChannel());
        dbVipCard.setSalesStaff(vipCard.getSalesStaff());
        dbVipCard.setSalesChannel(vipCard.getSalesChannel());
        dbVipCard.setTransactionId(vipCard.getTransactionId());

        vipCardDao.saveSellStatus(dbVipCard);

        // Uses the same batch recovery as sellVipCard: a blank batch id is taken from the first
        // six characters of the card id.
        if(StringUtils.isBlank(vipCard.getBatchId()))
            vipCard.setBatchId(vipCard.getCardId().substring(0,6));

        vipCardBatchDao.increaseSoldCount(vipCard.getBatchId());

        return extendUserVipPeriod(userInfo, dbVipCard);
    }

}
