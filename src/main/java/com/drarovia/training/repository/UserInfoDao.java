/*
 * Checks whether a phone number, login name or email is already taken, updates a user's VIP
 * period, and lists users of a given type. Each existence check returns false for blank input
 * without querying, and otherwise reports whether at least one row has that exact value.
 */
package com.drarovia.training.repository;

import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.support.algorithm.CollectionsOpt;
import com.drarovia.training.module.UserInfo;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository("userInfoDao")
public class UserInfoDao extends BaseDaoImpl<UserInfo, String> {

    public boolean isExistsPhoneNumber(String phoneNumber) {
        if ( StringUtils.isBlank(phoneNumber) ) {
            return false;
        }
        return this.countObjectByProperties(
            CollectionsOpt.createHashMap("phoneNumber", phoneNumber)) > 0;
    }

    public boolean isExistsLoginName(String loginName) {
        if ( StringUtils.isBlank(loginName) ) {
            return false;
        }
        return this.countObjectByProperties(
            CollectionsOpt.createHashMap("loginName", loginName)) > 0;
    }

    public boolean isExistsEmailNo(String emailNo) {
        if ( StringUtils.isBlank(emailNo) ) {
            return false;
        }
        return this.countObjectByProperties(
            CollectionsOpt.createHashMap("emailNo", emailNo)) > 0;
    }

    /**
     * Updates only vipPeriodDate and leaves the user's other fields as they are in the table.
     */
    public void updateVipPeriod(UserInfo userInfo) {
        updateObject(new String[]{"vipPeriodDate"}, userInfo);
    }

    public List<UserInfo> listUsersByType(String userType) {
       return listObjectsByProperties(CollectionsOpt.createHashMap(
           "userType", userType));
    }
}
