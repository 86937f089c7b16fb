/*
 * Declares account management. It covers registration from a DTO, which returns a string result;
 * changes to profile, login name, contact details and password, each keyed by user code; type,
 * status and access-token updates; and lookups by login name, by id or by a paged filter.
 */
package com.drarovia.training.service;

import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.dto.UserInfoDto;
import com.drarovia.training.module.UserInfo;

import java.util.List;
import java.util.Map;

public interface UserInfoManager {
    String registerUser(UserInfoDto userInfoDto);

    void blankOut(String userCode);

    void updateUserInfo(UserInfo userInfo);

    void changeLoginName(String userCode, String loginName);

    void changePhoneNumber(String userCode, String phoneNumber);
    void changeEmailNo(String userCode, String emailNo);

    /**
     * Takes the new password in plain text and stores it encoded.
     */
    void changeUserPassword(String userCode, String password);

    void changeUserType(String userCode, String innerDesc, String userType);
    void changeUserStatus(String userCode, String userStatus);

    void saveUserAccessToken(String userCode, String accessToken);

    List<UserInfo> queryUsers(Map<String, Object> filter, PageDesc pageDesc);
    List<UserInfo> listAllNeedCacheUsers();

    /**
     * Looks a user up by login name, while getUserById takes the user code.
     */
    UserInfo fetchLoginUser(String loginName);
    boolean checkUserId(String userId);

    UserInfo getUserById(String userCode);

}
