/*
 * Manages user accounts: registration, deregistration, profile edits, changes to credentials, type
 * and status, and the lookups used at login. fetchLoginUser chooses between the email, phone and
 * login-name lookups by the shape of the id. checkLoginName keeps login names out of the first two
 * shapes, so each form of id reaches only one column. Registration stores the user together with a
 * free VIP purchase record whose period depends on trialPeriodEnd. Updates name their columns,
 * either through a field list or through raw SQL.
 */
package com.drarovia.training.service.impl;

import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.DatetimeOpt;
import com.centit.support.algorithm.UuidOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.dto.UserInfoDto;
import com.drarovia.training.framework.auth.PasswordEncoderUtils;
import com.drarovia.training.module.PurchaseRecord;
import com.drarovia.training.module.UserInfo;
import com.drarovia.training.repository.PurchaseRecordDao;
import com.drarovia.training.repository.UserInfoDao;
import com.drarovia.training.service.UserInfoManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UserInfoManagerImpl implements UserInfoManager {

    /**
     * Fixed end of the free trial; registration compares against it to set the first VIP period.
     */
    private static final Date trialPeriodEnd = DatetimeOpt.createUtilDate(2026, 12, 31);
    @Autowired
    protected UserInfoDao userInfoDao;

    @Autowired
    protected PurchaseRecordDao purchaseRecordDao;

    /**
     * True only for exactly 11 characters starting with '1' with digits elsewhere: "12345678901"
     * passes, while "1234567890" (10 chars) and "1234567890a" fail. Null gives false.
     */
    private boolean isCellPhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() != 11)
            return false;
        if (phoneNumber.charAt(0) != '1')
            return false;
        for (int i = 1; i < phoneNumber.length(); i++) {
            char c = phoneNumber.charAt(i);
            if(c < '0' || c > '9')
                return false;
        }
        return true;
    }

    /**
     * fetchLoginUser sends ids containing '@' or shaped like a phone number to the email or phone
     * lookup, so a login name of either shape could never be found by login name. loginName must
     * not be null.
     */
    private void checkLoginName(String loginName) {
        if (loginName.contains("@")) {
            throw new ObjectException(611,"登录名不能包含'@'这个特殊符号！");
        }
        if (isCellPhoneNumber(loginName)) {
            throw new ObjectException(611,"登录名不能是手机号码！");
        }
    }

    @Override
    public String registerUser(UserInfoDto userInfo) {
        if(StringUtils.isBlank(userInfo.getUserName()) ||
                StringUtils.isBlank(userInfo.getLoginName()) ||
                StringUtils.isBlank(userInfo.getPassword())){
            throw new ObjectException(611,"数据校验不通过，请检查用户名、登录名、密码是否填写正确！");
        }

        UserInfo newUser = new UserInfo();
        newUser.setUserName(userInfo.getUserName());
        newUser.setLoginName(userInfo.getLoginName());
        checkLoginName(newUser.getLoginName());
        if (userInfoDao.isExistsLoginName(userInfo.getLoginName())) {
            throw new ObjectException(611,"登录名已存在，请重新输入！");
        }

        // Only the channel named by verifyChannel is checked and stored: with "P" the email is
        // ignored, with "E" the phone is ignored, and any other value stores neither.
        if ("P".equals(userInfo.getVerifyChannel())) {
            if (userInfoDao.isExistsPhoneNumber(userInfo.getPhoneNumber())) {
                throw new ObjectException(611,"手机号已被别人注册，请重新输入您自己的手机号！");
            }
            newUser.setPhoneNumber(userInfo.getPhoneNumber());
        }
        if ("E".equals(userInfo.getVerifyChannel())) {
            if (userInfoDao.isExistsEmailNo(userInfo.getEmailNo())) {
                throw new ObjectException(611,"Email账号已被别人注册，请重新输入您的Email账号！");
            }
            newUser.setEmailNo(userInfo.getEmailNo());
        }
        newUser.setUserCode(UuidOpt.getUuidAsString22());
        // userCode is set before newUser is handed to the encoder, so the encoder sees the
        // filled-in user.
        newUser.setUserPin(PasswordEncoderUtils.encodePassword(newUser, userInfo.getPassword()));
        newUser.setUserType("U");
        Date currentTime = DatetimeOpt.currentUtilDate();
        // The period starts as one month from now. If that month ends before trialPeriodEnd, the
        // period is raised to trialPeriodEnd. If the month crosses trialPeriodEnd while now is
        // still before it, the period is trialPeriodEnd plus one month. Registering two weeks
        // before trialPeriodEnd therefore gives trialPeriodEnd plus one month, and registering
        // after it gives now plus one month.
        Date vipPeriodDate = DatetimeOpt.addMonths( currentTime, 1);
        if (vipPeriodDate.before(trialPeriodEnd) ){
            vipPeriodDate = trialPeriodEnd;
        } else if (currentTime.before(trialPeriodEnd)){
            vipPeriodDate = DatetimeOpt.addMonths(trialPeriodEnd, 1);
        }
        newUser.setVipPeriodDate(vipPeriodDate);
        newUser.setUserIntegral(0);
        newUser.setUserGrade(1);
        newUser.setUserStatus("T");
        // The purchase record refers to the new userCode and is inserted before the user row.
        purchaseRecordDao.saveNewObject(PurchaseRecord.createRegisterFreeVip(vipPeriodDate, newUser.getUserCode()));
        userInfoDao.saveNewObject(newUser);
        return newUser.getUserCode();
    }

    @Override
    public void blankOut(String userCode) {
        UserInfo userInfo = userInfoDao.getObjectById(userCode);
        if (userInfo == null) {
            throw new ObjectException(611, "找不到对应的用户！");
        }
        if (userInfo.getVipPeriodDate().after(DatetimeOpt.currentUtilDate())) {
            throw new ObjectException(611, "VIP用户并且在有效期内不能注销！");
        }
        // Deregistering replaces lastAccessToken with a random 32-character string and sets status
        // "F", writing only these two columns.
        userInfo.setLastAccessToken(UuidOpt.randomString(32));
        userInfo.setUserStatus("F");
        userInfoDao.updateObject(new String[]{"lastAccessToken", "userStatus"}, userInfo);
    }

    @Override
    public void updateUserInfo(UserInfo userInfo) {
        // userSex and userName are included only when non-blank, the other fields whenever they
        // are non-null, so an empty string is still written to qqNo, githubId, wechatNo or
        // avatarImage. With nothing set, the call fails instead of issuing an empty update.
        List<String> fields = new ArrayList<>();
        if (StringUtils.isNotBlank(userInfo.getUserSex())){
            fields.add("userSex");
        }
        if (StringUtils.isNotBlank(userInfo.getUserName())){
            fields.add("userName");
        }
        if (userInfo.getUserBirthday() != null){
            fields.add("userBirthday");
        }
        if (userInfo.getQqNo() != null){
            fields.add("qqNo");
        }
        if (userInfo.getGithubId() != null){
            fields.add("githubId");
        }
        if (userInfo.getWechatNo() != null){
            fields.add("wechatNo");
        }
        if(userInfo.getAvatarImage() != null){
            fields.add("avatarImage");
        }
        if (fields.isEmpty()) {
            throw new ObjectException(611,"请输入正确的用户信息！");
        }
        userInfoDao.updateObject(fields, userInfo);
    }

    @Override
    public void changeLoginName(String userCode, String loginName) {
        // A blank name and a name already in use end in the same exception; checkLoginName runs
        // only once the name is known to be free.
        if (!StringUtils.isBlank(loginName) && !userInfoDao.isExistsLoginName(loginName)) {
            checkLoginName(loginName);
            UserInfo userInfo = new UserInfo();
            userInfo.setUserCode(userCode);
            userInfo.setLoginName(loginName);
            userInfoDao.updateObject(new String[]{"loginName"}, userInfo);
        } else {
            throw new ObjectException(611, "登录名已存在，请重新输入！");
        }
    }

    @Override
    public void changePhoneNumber(String userCode, String phoneNumber) {
        // A fresh UserInfo carrying only the key and one value is passed with a one-field list, so
        // no other column is touched; changeLoginName and changeEmailNo work the same way.
        if (!StringUtils.isBlank(phoneNumber) && !userInfoDao.isExistsPhoneNumber(phoneNumber)) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserCode(userCode);
            userInfo.setPhoneNumber(phoneNumber);
            userInfoDao.updateObject(new String[]{"phoneNumber"}, userInfo);
        } else {
            throw new ObjectException(611, "手机号已绑定到其他用户，请重新输入您自己的手机号！");
        }
    }

    @Override
    public void changeEmailNo(String userCode, String emailNo) {
        if (!StringUtils.isBlank(emailNo) && !userInfoDao.isExistsEmailNo(emailNo)) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserCode(userCode);
            userInfo.setEmailNo(emailNo);
            userInfoDao.updateObject(new String[]{"emailNo"}, userInfo);
        } else {
            throw new ObjectException(611, "Email账号绑定到其他用户，请重新输入您的Email账号！");
        }
    }

    @Override
    public void changeUserPassword(String userCode, String password) {
        if (StringUtils.isBlank(password)) {
            throw new ObjectException(611,"数据校验不通过，请检查用户密码是否填写正确！");
        }
        UserInfo userInfo = userInfoDao.getObjectById(userCode);
        if (userInfo == null) {
            throw new ObjectException(611, "找不到对应的用户！");
        }
        // Unlike the one-field change methods, this one loads the stored user first, because the
        // encoder is given the whole user object.
        userInfo.setUserPin(PasswordEncoderUtils.encodePassword(userInfo, password));
        userInfoDao.updateObject(new String[]{"userPin"}, userInfo);
    }

    @Override
    public void changeUserType(String userCode, String innerDesc, String userType) {
        // Only these five codes are accepted; a null userType fails as well.
        if (!StringUtils.equalsAny(userType, "U", "M", "O", "P", "C")) {
            throw new ObjectException(611,"请设置正确的用户类型！");
        }
        // innerDesc is written on every call, whatever value it holds.
        DatabaseOptUtils.doExecuteSql(userInfoDao,
                "update USER_INFO set USER_TYPE= ?, INNER_DESC = ? where USER_CODE = ?",
                new Object[]{userType, innerDesc, userCode});
    }

    @Override
    public void changeUserStatus(String userCode, String userStatus) {
        if (!StringUtils.equalsAny(userStatus, "T", "F")) {
            throw new ObjectException(611,"请传入正确的用户状态！");
        }
        DatabaseOptUtils.doExecuteSql(userInfoDao,
                "update USER_INFO set USER_STATUS=? where USER_CODE=?",
                new Object[]{userStatus, userCode});
    }

    @Override
    public void saveUserAccessToken(String userCode, String accessToken) {
        DatabaseOptUtils.doExecuteSql(userInfoDao,
                "update USER_INFO set LAST_ACCESS_TOKEN=? where USER_CODE=?",
                new Object[]{accessToken, userCode});
    }

    @Override
    public List<UserInfo> queryUsers(Map<String, Object> filter, PageDesc pageDesc) {
        return userInfoDao.listObjectsByProperties(filter, pageDesc);
    }

    @Override
    public List<UserInfo> listAllNeedCacheUsers() {
        return userInfoDao.listObjects();
    }

    @Override
    public UserInfo fetchLoginUser(String userId) {
        // Any '@' routes to email, an 11-digit number starting with '1' routes to phone, and
        // anything else routes to login name; "12345678901" is looked up only as a phone number.
        // userId must not be null.
        if (userId.indexOf('@') >= 0) {
            return userInfoDao.getObjectByProperties(CollectionsOpt.createHashMap("emailNo", userId));
        }
        if (isCellPhoneNumber(userId)) {
            return userInfoDao.getObjectByProperties(CollectionsOpt.createHashMap("phoneNumber", userId));
        }
        return userInfoDao.getObjectByProperties(CollectionsOpt.createHashMap("loginName", userId));
    }

    @Override
    public boolean checkUserId(String userId) {
        UserInfo userInfo = fetchLoginUser(userId);
        return userInfo == null;
    }

    @Override
    public UserInfo getUserById(String userCode) {
        return userInfoDao.getObjectById(userCode);
    }
}
