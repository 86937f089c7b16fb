/*
 * Serves the /user HTTP endpoints for self-service account work (registration, password change and
 * reset, phone, email and login-name changes, closing an account) and for manager-only listing,
 * password, type and status changes. Sensitive actions follow a two-step flow: sendVerifyCode
 * checks an image captcha and sends a six-character code by SMS or email, and a later request
 * carries that code, which checkVerifyCode validates against a phone number or email address.
 * checkCurrentSession ties an action to the logged-in session user, and the self-service updates
 * copy their changes back into that session user. Every rejection is an ObjectException with code
 * 611.
 */
package com.drarovia.training.controller;

import com.centit.support.algorithm.StringBaseOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.database.utils.PageDesc;
import com.centit.support.image.CaptchaImageUtil;
import com.centit.support.security.SecurityOptUtils;
import com.drarovia.training.dto.LoginDto;
import com.drarovia.training.dto.UserInfoDto;
import com.drarovia.training.dto.VerifyCodeDto;
import com.drarovia.training.framework.auth.CertificateFilter;
import com.drarovia.training.framework.auth.PasswordEncoderUtils;
import com.drarovia.training.framework.common.PageQueryResult;
import com.drarovia.training.framework.common.ResponseData;
import com.drarovia.training.framework.controller.BaseController;
import com.drarovia.training.framework.controller.WrapUpResponseBody;
import com.drarovia.training.framework.session.SessionDataUtils;
import com.drarovia.training.module.UserInfo;
import com.drarovia.training.service.CodeVerifyManager;
import com.drarovia.training.service.UserInfoManager;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@Tag(name = "用户管理接口",description = "用户信息与管理接口")
@Controller
@RequestMapping("/user")
public class UserController extends BaseController {

    /**
     * Looks up, registers and changes user records; every persistent change in this controller
     * goes through it.
     */
    @Autowired
    protected UserInfoManager userInfoManager;

    /**
     * Creates, sends and checks the SMS and email verification codes keyed by the phone number or
     * email address they were sent to.
     */
    @Autowired
    protected CodeVerifyManager codeVerifyManager;

    /**
     * 密码强度检测
     *
     * @return 如果密码长度小于 minLength 返回 -1 * strongness
     */
    static int checkPasswordStrength(String password, int minLength){
        // Blank input scores -1, so it fails the callers' threshold of 3 the same way a short
        // password does.
        if(StringUtils.isBlank(password)){
            return -1;
        }
        int passwordLen = password.length();
        // Acts as a sign: a password shorter than minLength gets a negative score, so it can never
        // reach a positive threshold however varied its characters are.
        int matchLength = passwordLen >= minLength ? 1 : -1;
        // Each flag is 0 or 1, so the class count is 0 to 4; a repeated class is counted once, and
        // any character outside ASCII digits and letters, including non-Latin letters, counts as
        // "other".
        int hasDigit = 0, hasLowLetter = 0, hasUpLetter = 0, hasOtherLetter = 0;
        for(int i=0; i < passwordLen ; i++){
            char c = password.charAt(i);
            if(c >= '0' && c <= '9')
                hasDigit = 1;
            else  if(c >= 'a' && c <= 'z')
                hasLowLetter = 1;
            else  if(c >= 'A' && c <= 'Z')
                hasUpLetter = 1;
            else
                hasOtherLetter = 1;
        }
        // Example with minLength 6: "Abc123" gives 1 * (1+1+1+0) = 3 and passes the callers' check
        // of 3 or more; "abc1" gives -1 * (1+1) = -2; "abcdefgh" gives 1 * 1 = 1.
        return matchLength * ( hasDigit + hasLowLetter + hasUpLetter + hasOtherLetter);
    }

    @Operation(summary = "验证用户输入的关键字是否可用")
    @GetMapping("/checkId/{userId}")
    @WrapUpResponseBody
    public void checkUserId(@PathVariable String userId) {
        // The manager returns false when the id is already taken; the endpoint returns nothing on
        // success, and the error becomes the response when it is taken.
        if (!userInfoManager.checkUserId(userId)) {
            throw new ObjectException(611,
                "您输入的ID已经被占用，请重新输入！");
        }
    }

    /**
     * Rejects a missing session user first, then any userCode that differs from the session user's
     * code, so a caller can only act on their own account.
     */
    private void checkCurrentSession(String userCode, HttpServletRequest request){
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        if(currentUser == null)
            throw new ObjectException(611,
                "用户未登录！");
        if(!StringUtils.equals(currentUser.getUserCode(), userCode)){
            throw new ObjectException(611,
                "用户只能操作自己的账户！");
        }
    }


    @Operation(summary = "发送验证码 - 在用户注册 和修改 手机号、email账号时使用")
    @PostMapping("/sendVerifyCode")
    @WrapUpResponseBody
    public ResponseData sendVerifyCode(@RequestBody VerifyCodeDto verifyCode,
                                       HttpServletRequest request) {
        // The captcha answer is stored in the session under "session_checkcode"; objectToString
        // turns the attribute into a string before matching.
        String sessionCode = StringBaseOpt.objectToString(request.getSession().getAttribute("session_checkcode"));
        boolean checkResult = CaptchaImageUtil.checkcodeMatch(sessionCode, verifyCode.getCaptchaCode());
        // The stored answer is replaced with a new random value before the result is acted on, so
        // each captcha image can be tried only once, whether the guess was right or wrong.
        request.getSession().setAttribute("session_checkcode", CaptchaImageUtil.getRandomString(6));
        if(!checkResult)
            throw new ObjectException(611,
                "请输入正确的验证码！");

        // "V" sends the code to the phone or email already stored for the session user, so the
        // caller cannot choose the destination.
        if("V".equals(verifyCode.getVerifyType())){
            checkCurrentSession(verifyCode.getUserCode(), request);
            UserInfo userInfo = userInfoManager.getUserById(verifyCode.getUserCode());
            if("P".equals(verifyCode.getVerifyChannel()) &&
                StringUtils.isNotBlank(userInfo.getPhoneNumber())){
                return codeVerifyManager.sendConfirmationSmsCode(userInfo.getPhoneNumber(),
                    codeVerifyManager.createVerifyCode(6, true));
            } else if("E".equals(verifyCode.getVerifyChannel()) &&
                StringUtils.isNotBlank(userInfo.getEmailNo())){
                return codeVerifyManager.sendConfirmationEmailCode(userInfo.getEmailNo(),
                    codeVerifyManager.createVerifyCode(6, true));
            }
        } else if("C".equals(verifyCode.getVerifyType())){
            checkCurrentSession(verifyCode.getUserCode(), request);
            if("P".equals(verifyCode.getVerifyChannel()) &&
                StringUtils.isNotBlank(verifyCode.getPhoneNumber())){
                return codeVerifyManager.sendConfirmationSmsCode(verifyCode.getPhoneNumber(),
                    codeVerifyManager.createVerifyCode(6, true));
            } else if("E".equals(verifyCode.getVerifyChannel()) &&
                StringUtils.isNotBlank(verifyCode.getEmailNo())){
                return codeVerifyManager.sendConfirmationEmailCode(verifyCode.getEmailNo(),
                    codeVerifyManager.createVerifyCode(6, true));
            }
        } else if("F".equals(verifyCode.getVerifyType())){
            if("P".equals(verifyCode.getVerifyChannel()) &&
                StringUtils.isNotBlank(verifyCode.getPhoneNumber())){
                UserInfo userInfo = userInfoManager.fetchLoginUser(verifyCode.getPhoneNumber());
                if(userInfo == null)
                    throw new ObjectException(611,
                        "没有关联" + verifyCode.getPhoneNumber()+ "的注册用户，请检查！");
                return codeVerifyManager.sendConfirmationSmsCode(verifyCode.getPhoneNumber(),
                    codeVerifyManager.createVerifyCode(6, true));
            } else if("E".equals(verifyCode.getVerifyChannel()) &&
                StringUtils.isNotBlank(verifyCode.getEmailNo())){
                UserInfo userInfo = userInfoManager.fetchLoginUser(verifyCode.getEmailNo());
                if(userInfo == null)
                    throw new ObjectException(611,
                        "没有关联" + verifyCode.getEmailNo()+ "的注册用户，请检查！");
                return codeVerifyManager.sendConfirmationEmailCode(verifyCode.getEmailNo(),
                    codeVerifyManager.createVerifyCode(6, true));
            }
        } else if("R".equals(verifyCode.getVerifyType())) {
            if("P".equals(verifyCode.getVerifyChannel()) &&
                StringUtils.isNotBlank(verifyCode.getPhoneNumber())){
                UserInfo userInfo = userInfoManager.fetchLoginUser(verifyCode.getPhoneNumber());
                if(userInfo != null)
                    throw new ObjectException(611,
                        "已经有关联" + verifyCode.getPhoneNumber()+ "的注册用户，请检查！");
                return codeVerifyManager.sendRegisterSmsCode(verifyCode.getPhoneNumber(),
                    codeVerifyManager.createVerifyCode(6, true));
            } else if("E".equals(verifyCode.getVerifyChannel()) &&
                StringUtils.isNotBlank(verifyCode.getEmailNo())){
                UserInfo userInfo = userInfoManager.fetchLoginUser(verifyCode.getEmailNo());
                if(userInfo != null)
                    throw new ObjectException(611,
                        "已经有关联" + verifyCode.getEmailNo()+ "的注册用户，请检查！");
                return codeVerifyManager.sendRegisterEmailCode(verifyCode.getEmailNo(),
                    codeVerifyManager.createVerifyCode(6, true));
            }
        }
        // Reached for an unknown verify type, a channel other than "P" or "E", or a blank phone or
        // email for the chosen channel, because each matching branch returns.
        throw new ObjectException(611,
            "前端传递的信息不完整，请检查！");
    }

    /**
     * Picks the address the code was sent to: with useDBInfo the phone or email stored for
     * userCode in the database, otherwise the one in the request. A verify channel other than "P"
     * or "E" is always rejected.
     */
    private void checkVerifyCode(UserInfoDto userInfo, boolean useDBInfo) {
        if("P".equals(userInfo.getVerifyChannel())) {
            String phoneNumber = null;
            if(useDBInfo){
                UserInfo currentUser = userInfoManager.getUserById(userInfo.getUserCode());
                phoneNumber = currentUser.getPhoneNumber();
            } else{
                phoneNumber = userInfo.getPhoneNumber();
            }
            if(!codeVerifyManager.checkVerifyCode(phoneNumber, userInfo.getVerifyCode()))
                throw new ObjectException(611,
                    "验证码校验失败，请检查！");
        }else if("E".equals(userInfo.getVerifyChannel())) {
            String emailNo = null;
            if(useDBInfo){
                UserInfo currentUser = userInfoManager.getUserById(userInfo.getUserCode());
                emailNo = currentUser.getEmailNo();
            } else{
                emailNo = userInfo.getEmailNo();
            }
            if(!codeVerifyManager.checkVerifyCode(emailNo, userInfo.getVerifyCode()))
                throw new ObjectException(611,
                    "验证码校验失败，请检查！");
        }else {
            throw new ObjectException(611,
                "表单信息不完整，请检查！");
        }
    }

    @Operation(summary = "用户注册",description = "输入用户信息完成注册")
    @PostMapping("/register")
    @WrapUpResponseBody
    public String registerUser(@RequestBody UserInfoDto userInfo){

        // Login name and password arrive encoded, so they are decoded before the strength check
        // and before storage.
        userInfo.setLoginName(SecurityOptUtils.decodeSecurityString(userInfo.getLoginName()));
        userInfo.setPassword(SecurityOptUtils.decodeSecurityString(userInfo.getPassword()));

        // At least 6 characters and at least three of the four classes (digit, lower case, upper
        // case, other), because a score of 3 or more requires both.
        if(checkPasswordStrength(userInfo.getPassword(), 6) < 3){
            throw new ObjectException(611,
                "密码强度太低，请输入符合要求的密码！");
        }

        // Checked against the phone or email in the request, so the code must have been sent to
        // that same address, as the "R" branch of sendVerifyCode does.
        checkVerifyCode(userInfo, false);

        return userInfoManager.registerUser(userInfo);
    }

    @Operation(summary = "查询用户",description = "通过自定义参数查询")
    @GetMapping
    @WrapUpResponseBody
    @CertificateFilter(userType = "OM")
    public PageQueryResult<UserInfo> list(PageDesc pageDesc, HttpServletRequest request){
        // All request parameters become query filters; PageDesc is bound from the same request and
        // passed along to page the result.
        Map<String, Object> filters = BaseController.collectRequestParameters(request);
        List<UserInfo> users = userInfoManager. queryUsers(filters, pageDesc);
        return PageQueryResult.createResult(users, pageDesc);
    }

    @Operation(summary = "修改登录密码",description = "修改用户密码，必须通过旧密码验证")
    @PutMapping("/changePassword")
    @WrapUpResponseBody
    @CertificateFilter
    public void changePassword(@RequestBody LoginDto loginDto, HttpServletRequest request){

        loginDto.setPassword(SecurityOptUtils.decodeSecurityString(loginDto.getPassword()));
        loginDto.setNewPassword(SecurityOptUtils.decodeSecurityString(loginDto.getNewPassword()));

        // The old password is checked against the database record rather than the session copy,
        // whose stored password may differ.
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        UserInfo dbUser = userInfoManager.getUserById(currentUser.getUserCode());

        if(!PasswordEncoderUtils.checkPassword(dbUser, loginDto.getPassword())){
            throw new ObjectException(611,
                "用户名和密码不匹配！");
        }

        // The old password is verified before the new one's strength, so a wrong old password is
        // reported first.
        if(checkPasswordStrength(loginDto.getNewPassword(), 6) < 3){
            throw new ObjectException(611,
                "新的密码强度太低，请输入符合要求的密码！");
        }

        userInfoManager.changeUserPassword(dbUser.getUserCode(), loginDto.getNewPassword());
    }

    @Operation(summary = "后台修改用户登录密码",description = "后台管理员修改用户密码")
    @PutMapping("/changeUserPassword")
    @WrapUpResponseBody
    @CertificateFilter(userType = "M")
    public void changeUserPassword(@RequestBody LoginDto loginDto){

        // The manager names the target account by login name, and only the new password is taken;
        // no old password is needed.
        loginDto.setUsername(SecurityOptUtils.decodeSecurityString(loginDto.getUsername()));
        loginDto.setNewPassword(SecurityOptUtils.decodeSecurityString(loginDto.getNewPassword()));

        if(checkPasswordStrength(loginDto.getNewPassword(), 6) < 3){
            throw new ObjectException(611,
                "新的密码强度太低，请输入符合要求的密码！");
        }

        // Looked up after the strength check, so a weak password is rejected even for an unknown
        // user.
        UserInfo dbUser = userInfoManager.fetchLoginUser(loginDto.getUsername());
        if(dbUser == null){
            throw new ObjectException(611,
                "用户不存在！");
        }
        userInfoManager.changeUserPassword(dbUser.getUserCode(), loginDto.getNewPassword());
    }

    @Operation(summary = "修改用户信息", description = "修改用户名、性别、生日等等")
    @PutMapping("/update")
    @WrapUpResponseBody
    @CertificateFilter
    public void updateUserInfo(@RequestBody UserInfo userInfo, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // The user code always comes from the session, overwriting any value in the body, so this
        // endpoint can only update the caller's own record.
        userInfo.setUserCode(currentUser.getUserCode());
        userInfoManager.updateUserInfo(userInfo);
        // Keeps the session copy in step with the database so later requests see the new profile
        // values without logging in again.
        currentUser.copyNormalInfo(userInfo);
        SessionDataUtils.setSessionUser(request, currentUser);
    }

    @Operation(summary = "修改用户类型")
    @PutMapping("/changeUserType")
    @WrapUpResponseBody
    @CertificateFilter(userType = "M")
    public void changeUserType(@RequestBody UserInfo userInfo) {
        // A manager-only change; both innerDesc and userType are taken straight from the body for
        // the given userCode.
        userInfoManager.changeUserType(userInfo.getUserCode(), userInfo.getInnerDesc(), userInfo.getUserType());
    }

    @Operation(summary = "修改用户状态")
    @PutMapping("/changeUserStatus")
    @WrapUpResponseBody
    @CertificateFilter(userType = "M")
    public void changeUserStatus(@RequestBody UserInfo userInfo) {
        userInfoManager.changeUserStatus(userInfo.getUserCode(), userInfo.getUserStatus());
    }

    @Operation(summary = "修改用户手机号码")
    @PutMapping("/changePhone")
    @WrapUpResponseBody
    @CertificateFilter
    public void changePhoneNumber(@RequestBody UserInfoDto userInfo, HttpServletRequest request) {
        // The code is checked against the new number in the request, so it must have been sent
        // there (the "C" branch of sendVerifyCode) before the change is stored.
        checkCurrentSession(userInfo.getUserCode(), request);
        checkVerifyCode(userInfo, false);
        userInfoManager.changePhoneNumber(userInfo.getUserCode(), userInfo.getPhoneNumber());
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        currentUser.setPhoneNumber(userInfo.getPhoneNumber());
        SessionDataUtils.setSessionUser(request, currentUser);
    }

    @Operation(summary = "修改用户登录名")
    @PutMapping("/changeLoginName")
    @WrapUpResponseBody
    @CertificateFilter
    public void changeLoginName(@RequestBody UserInfoDto userInfo, HttpServletRequest request) {
        checkCurrentSession(userInfo.getUserCode(), request);
        // Unlike phone and email changes, the code is checked against the contact already stored
        // for the user, since the login name is not an address a code can be sent to.
        checkVerifyCode(userInfo, true);
        userInfoManager.changeLoginName(userInfo.getUserCode(), userInfo.getLoginName());
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        currentUser.setLoginName(userInfo.getLoginName());
        SessionDataUtils.setSessionUser(request, currentUser);
    }

    @Operation(summary = "修改用户Email")
    @PutMapping("/changeEmail")
    @WrapUpResponseBody
    @CertificateFilter
    public void changeEmailNo(@RequestBody UserInfoDto userInfo, HttpServletRequest request) {
        checkCurrentSession(userInfo.getUserCode(), request);
        // As with the phone, the code proves control of the new email address before it is saved
        // and copied into the session.
        checkVerifyCode(userInfo, false);
        userInfoManager.changeEmailNo(userInfo.getUserCode(), userInfo.getEmailNo());
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        currentUser.setEmailNo(userInfo.getEmailNo());
        SessionDataUtils.setSessionUser(request, currentUser);
    }

    @Operation(summary = "用户忘记密码，根据手机号或者email重置")
    @PutMapping("/resetPassword")
    @WrapUpResponseBody
    public void forgotPassword(@RequestBody UserInfoDto userInfoDto) {
        // Runs without a session; channel "P" finds the user by phone, and every other value falls
        // back to email, where checkVerifyCode later rejects a channel other than "E".
        UserInfo userInfo;
        if("P".equals(userInfoDto.getVerifyChannel())){
            userInfo = userInfoManager.fetchLoginUser(userInfoDto.getPhoneNumber());
            if(userInfo == null)
                throw new ObjectException(611,
                    "没有对应 " + userInfoDto.getPhoneNumber() + " 的用户！");
        } else{
            userInfo = userInfoManager.fetchLoginUser(userInfoDto.getEmailNo());
            if(userInfo == null)
                throw new ObjectException(611,
                    "没有对应 " + userInfoDto.getEmailNo() + " 的用户！");
        }
        // The account is resolved first, so an unknown phone or email is reported before a weak
        // password.
        userInfoDto.setPassword(SecurityOptUtils.decodeSecurityString(userInfoDto.getPassword()));
        if(checkPasswordStrength(userInfoDto.getPassword(), 6) < 3){
            throw new ObjectException(611,
                "新的密码强度太低，请输入符合要求的密码！");
        }
        userInfoDto.setUserCode(userInfo.getUserCode());
        // The code is checked against the phone or email from the request that was used to find
        // the user, matching the "F" branch of sendVerifyCode.
        checkVerifyCode(userInfoDto, false);

        userInfoManager.changeUserPassword(userInfo.getUserCode(), userInfoDto.getPassword());
    }

    @Operation(summary = "用户注销账户")
    @PostMapping("/blankOut")
    @WrapUpResponseBody
    @CertificateFilter
    public void blankOut(@RequestBody UserInfoDto userInfo, HttpServletRequest request) {
        checkCurrentSession(userInfo.getUserCode(), request);
        // Closing the account needs both the session match and a code sent to the contact stored
        // in the database.
        checkVerifyCode(userInfo, true);
        userInfoManager.blankOut(userInfo.getUserCode());
    }
}
