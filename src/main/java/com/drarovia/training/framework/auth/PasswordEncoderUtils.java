package com.drarovia.training.framework.auth;

import com.centit.support.security.Sha1Encoder;
import com.drarovia.training.module.UserInfo;

import org.apache.commons.lang3.StringUtils;

public abstract class PasswordEncoderUtils {
    /**
     * 加密
     * @param userInfo 用户信息
     * @param password 原生密码
     * @return 进过加密之后的密码
     */
    public static String encodePassword(UserInfo userInfo, String password) {
        return Sha1Encoder.encodeBase64(
            userInfo.getUserCode() + password, true);
    }

    /**
     * 密码验证
     * @param userInfo 用户信息
     * @param password 原生密码
     * @return 校验结果
     */
    public static boolean checkPassword(UserInfo userInfo, String password) {
        return StringUtils.equals(
            userInfo.getUserPin(), encodePassword(userInfo, password));
    }
}
