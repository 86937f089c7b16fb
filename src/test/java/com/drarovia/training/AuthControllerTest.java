/*
 * Exercises the /auth endpoints through the request helpers inherited from TrainingTestSupport:
 * captcha images and their one-time checks, password and token-based login, logout, the
 * current-user view, the heartbeat, and access by user type letters and VIP dates. Each test
 * creates its own users and sessions, so tests share only the database and the session repository.
 * A session token comes from the X-Auth-Token header or from a helper, and each later request
 * passes it. The captcha code is read straight from the stored session, so a check can pass
 * without reading the image.
 */
package com.drarovia.training;

import com.alibaba.fastjson2.JSONObject;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

class AuthControllerTest extends TrainingTestSupport {

    /**
     * Sends the code as a plain-text body rather than JSON and returns the boolean the server puts
     * under data.
     */
    private boolean checkCaptcha(String token, String code) throws Exception {
        return call(token, post("/auth/checkcaptcha").contentType(MediaType.TEXT_PLAIN).content(code))
            .getBooleanValue("data");
    }

    /**
     * The test below passes a null checkcode here to show that, after a passed captcha check,
     * login needs no code.
     */
    private JSONObject loginAnswer(String token, String username, String password, String checkcode) throws Exception {
        return postJson(token, "/auth/login", JSONObject.of("username", username, "password", password,
            "checkcode", checkcode));
    }

    @Test
    void captchaImageAndCheck() throws Exception {
        // Called with no token, so this request opens the session and the token is taken from the
        // response header below.
        MockHttpServletResponse image = perform(null, get("/auth/captcha"));
        assertTrue(image.getContentType().startsWith(MediaType.IMAGE_PNG_VALUE));
        assertNotNull(ImageIO.read(new ByteArrayInputStream(image.getContentAsByteArray())));
        String token = image.getHeader("X-Auth-Token");
        // The expected code is read from the session attribute, since the image itself is only
        // checked to be a readable PNG.
        String code = sessionRepository.findById(token).getAttribute("session_checkcode");
        assertTrue(checkCaptcha(token, code));
        // a code is good for one check only
        assertFalse(checkCaptcha(token, code));

        // the formula image asks for the sum or difference of two numbers under 100
        image = perform(token, get("/auth/captcha").param("imageType", "formula"));
        assertNotNull(ImageIO.read(new ByteArrayInputStream(image.getContentAsByteArray())));
        // Reusing the same token replaces the earlier code in that session; the bound of 198 below
        // is the largest sum, 99 + 99.
        int answer = Integer.parseInt(sessionRepository.findById(token).getAttribute("session_checkcode"));
        assertTrue(answer >= 0 && answer <= 198);
        assertTrue(checkCaptcha(token, String.valueOf(answer)));

        // after a passed check the next login needs no code
        String loginName = unique("c");
        register(loginName, uniquePhone());
        assertEquals(loginName, loginAnswer(token, loginName, PASSWORD, null)
            .getJSONObject("data").getString("loginName"));
    }

    @Test
    void loginCurrentUserAutoLoginLogoutAndHeartbeat() throws Exception {
        String loginName = unique("a");
        String phone = uniquePhone();
        String userCode = register(loginName, phone);
        String token = openSession();
        // The phone number serves as the username here, with a fresh captcha, and the answer still
        // names the registered login name.
        JSONObject user = loginAnswer(token, phone, PASSWORD, captcha(token)).getJSONObject("data");
        assertEquals(userCode, user.getString("userCode"));
        assertEquals(loginName, user.getString("loginName"));
        // The phone comes back different from the one sent and the PIN is absent, so neither is
        // echoed as stored.
        assertNotEquals(phone, user.getString("phoneNumber"));
        assertNull(user.get("userPin"));
        // lastAccessToken is the session token itself, which the autoLogin below presents from a
        // second session.
        assertEquals(token, user.getString("lastAccessToken"));
        assertEquals(loginName, getJson(token, "/auth/currentUser").getJSONObject("data").getString("loginName"));

        // another device logs in by the saved token; the earlier session is closed
        String device = openSession();
        JSONObject auto = postJson(device, "/auth/autoLogin", JSONObject.of("userCode", userCode,
            "lastAccessToken", token)).getJSONObject("data");
        assertEquals(device, auto.getString("lastAccessToken"));
        assertEquals(userCode, userCodeOf(device));
        // The first session now answers 302, the code these tests get when not logged in, so a
        // token login closes the earlier session.
        assertEquals(302, getJson(token, "/auth/currentUser").getIntValue("code"));

        // logout ends the session and voids the saved token
        call(device, post("/auth/logout"));
        assertEquals(302, getJson(device, "/auth/currentUser").getIntValue("code"));
        // A fresh session cannot log in by the device token once it has logged out: the answer is
        // 101.
        assertEquals(101, postJson(openSession(), "/auth/autoLogin", JSONObject.of("userCode", userCode,
            "lastAccessToken", device)).getIntValue("code"));

        // Sent with no token, so the heartbeat needs no session.
        assertEquals("Heartbeat is OK!", getJson(null, "/auth/heartbeat").getString("message"));
    }

    @Test
    void loginRefusals() throws Exception {
        String loginName = unique("f");
        String userCode = register(loginName, uniquePhone());
        String token = openSession();
        // A wrong captcha answers 101, the same code as a wrong password below, while an unknown
        // user answers 611.
        assertEquals(101, loginAnswer(token, loginName, PASSWORD, "wrong").getIntValue("code"));
        // Each attempt fetches a new captcha because a code is good for one check only.
        assertEquals(611, loginAnswer(token, unique("nobody"), PASSWORD, captcha(token)).getIntValue("code"));
        JSONObject badPassword = loginAnswer(token, loginName, PASSWORD + "x", captcha(token));
        assertEquals(101, badPassword.getIntValue("code"));
        assertEquals("用户名和密码不匹配！", badPassword.getString("message"));
        // None of the refused attempts logged the session in.
        assertEquals(302, getJson(token, "/auth/currentUser").getIntValue("code"));
        // a user who never logged in has no saved token to log in by
        assertEquals(101, postJson(token, "/auth/autoLogin", JSONObject.of("userCode", userCode)).getIntValue("code"));
    }

    @Test
    void accessCheck() throws Exception {
        // not logged in
        assertEquals(302, getJson(openSession(), "/auth/currentUser").getIntValue("code"));
        // listed type letters: "OM" lets a manager in and keeps a plain user out
        String user = userOfType("U");
        // userOfType returns a session token, since getJson takes its result as the token
        // argument.
        String manager = userOfType("M");
        assertEquals(403, getJson(user, "/user").getIntValue("code"));
        assertEquals(0, getJson(manager, "/user").getIntValue("code"));
        // "V": a user with the trial VIP passes, a manager does not, nor a user whose VIP date is past
        assertEquals(0, getJson(user, "/operation/userExps/none").getIntValue("code"));
        assertEquals(403, getJson(manager, "/operation/userExps/none").getIntValue("code"));
        String loginName = unique("v");
        register(loginName, uniquePhone());
        // Moves the VIP end one minute (60000 ms) into the past in the database, then logs in
        // afresh so the access check sees the expired date.
        jdbcTemplate.update("update USER_INFO set VIP_PERIOD_DATE = ? where LOGIN_NAME = ?",
            new Timestamp(System.currentTimeMillis() - 60000), loginName);
        assertEquals(403, getJson(login(loginName, PASSWORD), "/operation/userExps/none").getIntValue("code"));
    }
}
