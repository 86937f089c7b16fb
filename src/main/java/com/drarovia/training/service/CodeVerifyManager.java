/*
 * Declares verification-code handling: creating a random code, checking a code against the one
 * recorded for an id, and sending a code by SMS or email for registration or for confirmation,
 * with each send returning a ResponseData.
 */
package com.drarovia.training.service;

import com.drarovia.training.framework.common.ResponseData;

public interface CodeVerifyManager {

    String createVerifyCode(int length, boolean numberOnly);

    boolean checkVerifyCode(String id, String code);

    ResponseData sendRegisterSmsCode(String phoneNumber, String code);

    ResponseData sendConfirmationSmsCode(String phoneNumber, String code);

    ResponseData sendRegisterEmailCode(String email, String code);

    ResponseData sendConfirmationEmailCode(String email, String code);
}
