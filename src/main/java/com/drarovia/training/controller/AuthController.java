/*
 * Serves captcha images, checks captcha answers, logs users in by password or by a stored access
 * token, and logs out. The captcha flow shares two session attributes: "session_checkcode" holds
 * the expected answer, and AJAX_CHECK_CAPTCHA_RESULT records whether /checkcaptcha has already
 * passed. /captcha must come first and /checkcaptcha is optional; /login then either consumes that
 * flag or checks the code itself. Both login paths store the session id as the user's last access
 * token, end other sessions under the same login name and put the user in the session. /autoLogin
 * accepts that token later, and /logout overwrites it with a random string.
 */
package com.drarovia.training.controller;

import com.centit.support.algorithm.BooleanBaseOpt;
import com.centit.support.algorithm.StringBaseOpt;
import com.centit.support.algorithm.UuidOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.image.CaptchaImageUtil;
import com.centit.support.security.SecurityOptUtils;
import com.drarovia.training.dto.AutoLoginDto;
import com.drarovia.training.dto.LoginDto;
import com.drarovia.training.framework.auth.CertificateFilter;
import com.drarovia.training.framework.auth.PasswordEncoderUtils;
import com.drarovia.training.framework.common.ResponseData;
import com.drarovia.training.framework.controller.BaseController;
import com.drarovia.training.framework.controller.WrapUpContentType;
import com.drarovia.training.framework.controller.WrapUpResponseBody;
import com.drarovia.training.framework.session.CentitSessionRepo;
import com.drarovia.training.framework.session.SessionDataUtils;
import com.drarovia.training.module.UserInfo;
import com.drarovia.training.service.UserInfoManager;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.awt.image.RenderedImage;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Tag(name = "登录、权限、安全控制等接口", description = "框架中用户权限相关的接口，用户登录接口，第三方认证接口，安全接口")
@Controller
@RequestMapping("/auth")
public class AuthController extends BaseController {

    /**
     * Session key for the result of the asynchronous captcha check. captchaImage resets it to
     * false, checkCaptchaImage sets it, and login reads it and clears it again.
     */
    public static String AJAX_CHECK_CAPTCHA_RESULT = "ajaxCheckCaptchaResult";

    @Autowired
    protected CentitSessionRepo centitSessionRepo;

    @Autowired
    protected UserInfoManager userInfoManager;

    @Operation(summary = "获取验证码", description = "获取验证码")
    @RequestMapping(value = "/captcha", method = RequestMethod.GET)
    @WrapUpResponseBody(contentType = WrapUpContentType.IMAGE)
    public RenderedImage captchaImage(HttpServletRequest request, HttpServletResponse response) {
        // Keeps caches from serving an old image whose code no longer matches the one stored in
        // the session.
        response.setHeader("Cache-Control", "no-cache");
        String sType =  request.getParameter("imageType");
        // A new image voids any earlier successful asynchronous check, so the next login must be
        // checked again against the new code.
        request.getSession().setAttribute(AJAX_CHECK_CAPTCHA_RESULT, false);
        // In formula mode the image shows an arithmetic expression, and the session stores its
        // result rather than the text shown.
        if("formula".equals(sType)){
            String code;
            // randChar serves first as the temporary for the swap and then holds the answer.
            int randChar = 0;
            Random random = new Random();
            int firstNumber = random.nextInt(100);
            int secondNumber = random.nextInt(100);
            // Odd draws pick subtraction, so each operation comes up about half the time.
            boolean useSubtraction = (random.nextInt(100)%2==1);
            String value;
            if (useSubtraction){
                // The swap keeps the answer non-negative. For example, draws of 23 and 57 display
                // "57-23" and store "34".
                if (firstNumber < secondNumber){
                    randChar = firstNumber;
                    firstNumber = secondNumber;
                    secondNumber = randChar;
                }
                code = String.valueOf(firstNumber) + "-" + String.valueOf(secondNumber);
                randChar = firstNumber - secondNumber;
                value = String.valueOf(randChar);
            }else {
                // Operands are 0–99, so sums range from 0 to 198. For example, 40 and 99 display
                // "40+99" and store "139".
                code = String.valueOf(firstNumber) + "+" + String.valueOf(secondNumber);
                randChar = firstNumber + secondNumber;
                value = String.valueOf(randChar);
            }
            request.getSession().setAttribute("session_checkcode", value);
            return CaptchaImageUtil.generateCaptchaImage(code);
        }
        // In the default mode the text drawn on the image is itself the expected answer.
        String checkCode = CaptchaImageUtil.getRandomString();
        request.getSession().setAttribute("session_checkcode", checkCode);
        return CaptchaImageUtil.generateCaptchaImage(checkCode);
    }

    @Operation(summary = "校验验证码", description = "异步校验验证码，系统同时支持异步和同步校验验证码")
    @PostMapping("/checkcaptcha")
    @WrapUpResponseBody
    public ResponseData checkCaptchaImage(@RequestBody String checkcode, HttpServletRequest request) {
        String sessionCode = StringBaseOpt.objectToString( request.getSession().getAttribute("session_checkcode"));
        boolean checkResult = CaptchaImageUtil.checkcodeMatch(sessionCode, checkcode);
        // The stored code is replaced after every attempt, pass or fail, so each image's code can
        // be tried only once.
        request.getSession().setAttribute("session_checkcode",
            CaptchaImageUtil.getRandomString(6));
        // Remembers the outcome so that login can skip its own captcha comparison.
        request.getSession().setAttribute(AJAX_CHECK_CAPTCHA_RESULT, checkResult);
        return ResponseData.makeResponseData(checkResult);
    }

    @Operation(summary = "用户登录", description = "输入登录名、手机号或者邮箱 和 密码登录")
    @RequestMapping(value = "/login", method = RequestMethod.POST)
    @WrapUpResponseBody
    public UserInfo login(@RequestBody LoginDto loginInfo, HttpServletRequest request) {
        // A missing attribute counts as false, so the synchronous check runs.
        boolean ajaxCheckResult = BooleanBaseOpt.castObjectToBoolean(
            request.getSession().getAttribute(AJAX_CHECK_CAPTCHA_RESULT), false);
        if (!ajaxCheckResult) {  //没有异步校验的情况下，同步校验，否则可以跳过
            String sessionCheckCode = StringBaseOpt.castObjectToString(
                request.getSession().getAttribute("session_checkcode"));
            // The code is removed before the comparison, so a failed login needs a fresh image
            // before it can be retried.
            request.getSession().removeAttribute("session_checkcode");
            if (!CaptchaImageUtil.checkcodeMatch(sessionCheckCode, loginInfo.getCheckcode())) {
                throw new ObjectException(101, "验证码不正确！");
            }
        } else {
            // Clearing the flag means one successful asynchronous check admits only one login
            // attempt.
            request.getSession().setAttribute(AJAX_CHECK_CAPTCHA_RESULT, false);
        }
        // Both credentials arrive encoded and are decoded before the user lookup and the password
        // check.
        loginInfo.setUsername(SecurityOptUtils.decodeSecurityString(loginInfo.getUsername()));
        loginInfo.setPassword(SecurityOptUtils.decodeSecurityString(loginInfo.getPassword()));
        UserInfo userInfo = userInfoManager.fetchLoginUser(loginInfo.getUsername());
        if (userInfo == null) {
            throw new ObjectException(611, "用户不存在！");
        }
        // Users whose status is "F" are rejected before their password is even checked.
        if ("F".equals(userInfo.getUserStatus())) {
            throw new ObjectException(101, "该用户已被注销！");
        }
        if (!PasswordEncoderUtils.checkPassword(userInfo, loginInfo.getPassword())) {
            throw new ObjectException(101, "用户名和密码不匹配！");
        }
        // The session id becomes the access token; autoLogin later compares a client's token
        // against this value.
        userInfo.setLastAccessToken(request.getSession().getId());
        // Ends other sessions held under this login name; the current session id is passed along
        // with the name.
        centitSessionRepo.kickSessionByName(userInfo.getLoginName(), request.getSession().getId());
        SessionDataUtils.setSessionUser(request, userInfo);
        // Persists the token so that a later autoLogin request can verify it against the stored
        // user.
        userInfoManager.saveUserAccessToken(userInfo.getUserCode(), userInfo.getLastAccessToken());
        userInfo.desensitize();
        return userInfo;
    }

    @Operation(summary = "移动设备自动登录", description = "根据token自动登录")
    @RequestMapping(value = "/autoLogin", method = RequestMethod.POST)
    @WrapUpResponseBody
    public UserInfo autoLogin(@RequestBody AutoLoginDto loginInfo, HttpServletRequest request) {
        UserInfo userInfo = userInfoManager.getUserById(loginInfo.getUserCode());
        if (userInfo == null) {
            throw new ObjectException(611, "用户不存在！");
        }
        // A blank stored token is rejected even if the request also sends a blank one, so a token
        // is required.
        if(StringUtils.isBlank(userInfo.getLastAccessToken())
                || !StringUtils.equals(userInfo.getLastAccessToken(), loginInfo.getLastAccessToken())){
            throw new ObjectException(101, "用户token失效，请重新登录！");
        }
        // The token is rotated, so the one just presented stops matching after this call.
        userInfo.setLastAccessToken(request.getSession().getId());
        centitSessionRepo.kickSessionByName(userInfo.getLoginName(), request.getSession().getId());
        SessionDataUtils.setSessionUser(request, userInfo);
        userInfoManager.saveUserAccessToken(userInfo.getUserCode(), userInfo.getLastAccessToken());
        userInfo.desensitize();
        return userInfo;
    }

    @Operation(summary = "获取当前用户信息", description = "session中的用户信息")
    @RequestMapping(value = "/currentUser", method = RequestMethod.GET)
    @WrapUpResponseBody
    @CertificateFilter
    public UserInfo currentUser(HttpServletRequest request) {
        UserInfo userInfo = SessionDataUtils.assertGetSessionUser(request);
        userInfo.desensitize();
        return userInfo;
    }

    @Operation(summary = "用户登出", description = "用户登出、返回到首页")
    @RequestMapping(value = "/logout", method = RequestMethod.POST)
    @WrapUpResponseBody
    public void logout(HttpServletRequest request) {
        // The user is read before the session data is cleared, because clearing removes it.
        UserInfo userInfo = SessionDataUtils.getSessionUser(request);
        SessionDataUtils.clearSessionData(request);
        if (userInfo != null) {
            // Storing a random 32-character value makes any token handed out earlier fail in
            // autoLogin.
            userInfoManager.saveUserAccessToken(userInfo.getUserCode(), UuidOpt.randomString(32));
        }
    }

    @Operation(summary = "系统心跳", description = "系统心跳，有回复说明系统没有死机")
    @RequestMapping(value = "/heartbeat", method = RequestMethod.GET)
    @WrapUpResponseBody
    public ResponseData heartbeat() {
        // Any reply at all shows the service is up; code 0 with this text is the heartbeat answer.
        return ResponseData.makeErrorMessage(0, "Heartbeat is OK!");
    }
}
