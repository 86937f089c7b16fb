package com.drarovia.training.service;

import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.dto.UserInfoDto;
import com.drarovia.training.module.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * Most changes below are keyed by userCode.
 */
public interface UserInfoManager {
    String registerUser(UserInfoDto userInfoDto);

    void blankOut(String docId);

    void updateUserInfo(UserInfo userInfo);

    void changeLoginName(String userCode, String loginName);

    void changePhoneNumber(String userCode, String phoneNumber);
    void changeEmailNo(String userCode, String emailNo);

    /**
     * This one is keyed by loginName instead, and takes the password value as given.
     */
    void changeUserPassword(String loginName, String encryptPassword);

    void changeUserType(String userType, String userCode, String optUser);
    void changeUserStatus(String changeStatus, String userCode);

    void saverUserAccessToken(String accessId, String accessToken);

    List<UserInfo> queryUsers(Map<String, Object> conditionCache, PageDesc pageDesc);
    List<UserInfo> listAllNeedCacheUsers();

    UserInfo fetchLoginUser(String loginName);
    boolean checkUserId(String userCode);

    UserInfo getUserById(String userCode);

}
