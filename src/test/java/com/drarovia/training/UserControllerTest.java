/*
 * Exercises the account endpoints end to end with real verify codes: SMS codes are read from the
 * log the SMS stub writes, and e-mail codes from messages caught by a GreenMail SMTP server. Each
 * test opens its own sessions and makes fresh names and phones with unique and uniquePhone.
 * Several tests change the database directly through jdbcTemplate to reach states the API cannot
 * set, such as a past VIP date or an old send time. Within a test the steps run in order and
 * depend on what earlier steps changed, such as a login name or a password.
 */
package com.drarovia.training;

import com.alibaba.fastjson2.JSONObject;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UserControllerTest extends TrainingTestSupport {

    private static final String NEW_PASSWORD = "Train-2027pass";

    /**
     * GreenMail's SMTP test setup receives the mail the service sends; lastMail reads the codes
     * from what it caught.
     */
    @RegisterExtension
    static final GreenMailExtension GREEN_MAIL = new GreenMailExtension(ServerSetupTest.SMTP)
        .withConfiguration(GreenMailConfiguration.aConfig().withUser("training@localhost", "training"));


    /**
     * Fails the test, with the searched text as the message, when the pattern is absent; otherwise
     * answers the first capture group, so every regex given here needs one.
     */
    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(matcher.find(), text);
        return matcher.group(1);
    }

    /**
     * Takes the last log line for the phone, since one phone may be sent several codes in a test;
     * the space after the number keeps a longer number that begins with it from matching, and
     * orElseThrow fails when no line names the phone.
     */
    private static String smsCode(String phone) throws Exception {
        String line = Files.readAllLines(SMS_LOG.toPath()).stream()
            .filter(l -> l.contains("phone=" + phone + " ")).reduce((a, b) -> b).orElseThrow();
        return find(line, "\"code\":\"(\\d+)\"");
    }

    /**
     * The newest mail sent to the address; an empty array throws, which fails the caller when no
     * mail arrived.
     */
    private static MimeMessage lastMail(String email) {
        MimeMessage[] mails = GREEN_MAIL.getReceivedMessagesForDomain(email);
        return mails[mails.length - 1];
    }

    /** Sends a verify code to a phone or an e-mail address; answers the code received there. */
    private String sendCode(String token, String verifyType, String userCode, String target) throws Exception {
        boolean mail = target.contains("@");
        JSONObject sent = postJson(token, "/user/sendVerifyCode", JSONObject.of("verifyType", verifyType,
            "verifyChannel", mail ? "E" : "P", "userCode", userCode, mail ? "emailNo" : "phoneNumber", target,
            "captchaCode", captcha(token)));
        assertEquals(0, sent.getIntValue("code"), sent.toString());
        // The mail body is read as plain text and the digits after the fixed lead-in are taken as
        // the code.
        return mail ? find((String) lastMail(target).getContent(), "verify code is :(\\d+)") : smsCode(target);
    }

    /**
     * Always the phone channel; callers pass the real code, or a dummy one when the request should
     * fail on an earlier check.
     */
    private JSONObject registerForm(String loginName, String password, String phone, String code) {
        return JSONObject.of("userName", loginName, "loginName", loginName, "password", password,
            "verifyChannel", "P", "phoneNumber", phone, "verifyCode", code);
    }

    /**
     * Takes the first row of the paged search, which the callers' unique login names make the
     * wanted user.
     */
    private JSONObject queryUser(String token, String loginName) throws Exception {
        return getJson(token, "/user?loginName=" + loginName).getJSONObject("data")
            .getJSONArray("objList").getJSONObject(0);
    }

    @Test
    void sendVerifyCodeBySmsAndEmail() throws Exception {
        String token = openSession();
        String phone = uniquePhone();
        // the code sent is the one kept for the check
        assertEquals(sendCode(token, "R", null, phone), sentCode(phone));
        String email = unique("m") + "@example.com";
        // As with the phone, the code in the mail equals the one kept in VERIFY_CODE, here keyed
        // by the address.
        assertEquals(sendCode(token, "R", null, email), sentCode(email));
        assertEquals("编程爱好者组册验证码", lastMail(email).getSubject());

        // A wrong captcha is refused with 611 before anything is sent.
        assertEquals(611, postJson(token, "/user/sendVerifyCode", JSONObject.of("verifyType", "R",
            "verifyChannel", "P", "phoneNumber", uniquePhone(), "captchaCode", "wrong")).getIntValue("code"));
        // a forgotten-password code goes only to a phone some user has
        JSONObject noUser = postJson(token, "/user/sendVerifyCode", JSONObject.of("verifyType", "F",
            "verifyChannel", "P", "phoneNumber", uniquePhone(), "captchaCode", captcha(token)));
        assertEquals(611, noUser.getIntValue("code"));
        assertTrue(noUser.getString("message").startsWith("没有关联"));
    }

    @Test
    void checkIdAndRegisterByEmail() throws Exception {
        String loginName = unique("r");
        String email = loginName + "@example.com";
        // checkId answers 0 for a free name and 611 once it is taken, both by the login name and
        // by the e-mail address.
        assertEquals(0, getJson(null, "/user/checkId/" + loginName).getIntValue("code"));
        String token = openSession();
        JSONObject form = JSONObject.of("userName", "Reg", "loginName", loginName, "password", PASSWORD,
            "verifyChannel", "E", "emailNo", email, "verifyCode", sendCode(token, "R", null, email));
        String userCode = postJson(token, "/user/register", form).getString("data");

        assertEquals(611, getJson(null, "/user/checkId/" + loginName).getIntValue("code"));
        assertEquals(611, getJson(null, "/user/checkId/" + email).getIntValue("code"));
        // Logging in with the e-mail address works in place of the login name.
        JSONObject user = getJson(login(email, PASSWORD), "/auth/currentUser").getJSONObject("data");
        assertEquals(userCode, user.getString("userCode"));
        assertEquals("Reg", user.getString("userName"));
        assertEquals("U", user.getString("userType"));
        assertEquals("T", user.getString("userStatus"));

        // the login name is taken now
        String other = unique("m") + "@example.com";
        // Only the e-mail address and its code change, so the refusal can come only from the
        // reused login name.
        form.put("emailNo", other);
        form.put("verifyCode", sendCode(token, "R", null, other));
        JSONObject again = postJson(token, "/user/register", form);
        assertEquals(611, again.getIntValue("code"));
        assertEquals("登录名已存在，请重新输入！", again.getString("message"));
    }

    @Test
    void ownAccountChanges() throws Exception {
        String loginName = unique("o");
        String userCode = register(loginName, uniquePhone());
        String token = login(loginName, PASSWORD);
        assertEquals(0, putJson(token, "/user/changePassword", JSONObject.of("password", PASSWORD,
            "newPassword", NEW_PASSWORD)).getIntValue("code"));
        assertEquals(0, putJson(token, "/user/update", JSONObject.of("userName", "Nick", "userSex", "F",
            "qqNo", "12345")).getIntValue("code"));

        String phone = uniquePhone();
        // A change code (type C) goes to the new phone; the login-name change then uses a type V
        // code sent to that newly recorded phone.
        assertEquals(0, putJson(token, "/user/changePhone", JSONObject.of("userCode", userCode,
            "verifyChannel", "P", "phoneNumber", phone, "verifyCode", sendCode(token, "C", userCode, phone)))
            .getIntValue("code"));
        // the code for a new login name goes to the phone on record
        String newName = unique("n");
        assertEquals(0, putJson(token, "/user/changeLoginName", JSONObject.of("userCode", userCode,
            "verifyChannel", "P", "loginName", newName, "verifyCode", sendCode(token, "V", userCode, phone)))
            .getIntValue("code"));
        String email = newName + "@example.com";
        assertEquals(0, putJson(token, "/user/changeEmail", JSONObject.of("userCode", userCode,
            "verifyChannel", "E", "emailNo", email, "verifyCode", sendCode(token, "C", userCode, email)))
            .getIntValue("code"));
        JSONObject user = getJson(token, "/auth/currentUser").getJSONObject("data");
        assertEquals(newName, user.getString("loginName"));
        assertEquals("Nick", user.getString("userName"));
        assertEquals("12345", user.getString("qqNo"));

        // forgotten password, reset through the e-mail address
        String other = openSession();
        // The reset runs in a fresh, anonymous session with no user code, and restores the first
        // password that changePassword replaced.
        assertEquals(0, putJson(other, "/user/resetPassword", JSONObject.of("verifyChannel", "E",
            "emailNo", email, "password", PASSWORD, "verifyCode", sendCode(other, "F", null, email)))
            .getIntValue("code"));
        // Logging in by the new phone checks the phone change and the reset together.
        assertEquals(userCode, userCodeOf(login(phone, PASSWORD)));
        token = login(newName, PASSWORD);

        // blank out: refused while the VIP date lasts
        JSONObject blankOut = JSONObject.of("userCode", userCode, "verifyChannel", "P",
            "verifyCode", sendCode(token, "V", userCode, phone));
        // Registration gives a VIP date in the future, so the first attempt is refused; moving the
        // date one minute into the past lets the same request, with the same code, succeed.
        assertEquals(611, postJson(token, "/user/blankOut", blankOut).getIntValue("code"));
        jdbcTemplate.update("update USER_INFO set VIP_PERIOD_DATE = ? where USER_CODE = ?",
            new Timestamp(System.currentTimeMillis() - 60000), userCode);
        assertEquals(0, postJson(token, "/user/blankOut", blankOut).getIntValue("code"));
        String session = openSession();
        // After blanking out, the login is refused with code 101.
        assertEquals(101, postJson(session, "/auth/login", JSONObject.of("username", newName,
            "password", PASSWORD, "checkcode", captcha(session))).getIntValue("code"));
    }

    @Test
    void userAdministration() throws Exception {
        String manager = userOfType("M");
        String loginName = unique("s");
        String userCode = register(loginName, uniquePhone());
        assertEquals(userCode, queryUser(manager, loginName).getString("userCode"));

        // The manager changes another user's password by login name, without giving the old one.
        assertEquals(0, putJson(manager, "/user/changeUserPassword", JSONObject.of("username", loginName,
            "newPassword", NEW_PASSWORD)).getIntValue("code"));
        assertEquals(userCode, userCodeOf(login(loginName, NEW_PASSWORD)));
        assertEquals(0, putJson(manager, "/user/changeUserType", JSONObject.of("userCode", userCode,
            "userType", "P", "innerDesc", "expert")).getIntValue("code"));
        assertEquals(0, putJson(manager, "/user/changeUserStatus", JSONObject.of("userCode", userCode,
            "userStatus", "F")).getIntValue("code"));
        JSONObject user = queryUser(manager, loginName);
        assertEquals("P", user.getString("userType"));
        assertEquals("expert", user.getString("innerDesc"));
        assertEquals("F", user.getString("userStatus"));
        // Status F blocks login, with the refusal message checked here.
        String session = openSession();
        JSONObject refused = postJson(session, "/auth/login", JSONObject.of("username", loginName,
            "password", NEW_PASSWORD, "checkcode", captcha(session)));
        assertEquals("该用户已被注销！", refused.getString("message"));

        // no other type or status is taken
        assertEquals(611, putJson(manager, "/user/changeUserType", JSONObject.of("userCode", userCode,
            "userType", "X")).getIntValue("code"));
        assertEquals(611, putJson(manager, "/user/changeUserStatus", JSONObject.of("userCode", userCode,
            "userStatus", "X")).getIntValue("code"));
    }

    @Test
    void passwordStrength() throws Exception {
        // fewer than three kinds of characters, or fewer than six characters, are refused
        for (String weak : new String[]{"abcdefgh", "abcd1234", "Ab1!"}) {
            // abcdefgh has one kind of character, abcd1234 two, and Ab1! four kinds but only four
            // characters; the dummy verify code "0" is never reached, as the strength message
            // comes back first.
            JSONObject answer = postJson(null, "/user/register", registerForm(unique("w"), weak, uniquePhone(), "0"));
            assertEquals("密码强度太低，请输入符合要求的密码！", answer.getString("message"), weak);
        }
        String token = userOfType("U");
        JSONObject weak = putJson(token, "/user/changePassword", JSONObject.of("password", PASSWORD,
            "newPassword", "ABCD1234"));
        assertEquals("新的密码强度太低，请输入符合要求的密码！", weak.getString("message"));
        String phone = uniquePhone();
        register(unique("r"), phone);
        String other = openSession();
        assertEquals("新的密码强度太低，请输入符合要求的密码！", putJson(other, "/user/resetPassword",
            JSONObject.of("verifyChannel", "P", "phoneNumber", phone, "password", "abcdefgh",
                "verifyCode", sendCode(other, "F", null, phone))).getString("message"));
        // Abc123 is the smallest accepted case, three kinds in exactly six characters; after it
        // the original password no longer matches.
        assertEquals(0, putJson(token, "/user/changePassword", JSONObject.of("password", PASSWORD,
            "newPassword", "Abc123")).getIntValue("code"));
        // the old password no longer matches
        assertEquals(611, putJson(token, "/user/changePassword", JSONObject.of("password", PASSWORD,
            "newPassword", NEW_PASSWORD)).getIntValue("code"));
    }

    @Test
    void verifyCodeWindow() throws Exception {
        String token = openSession();
        String phone = uniquePhone();
        String loginName = unique("k");
        String code = sendCode(token, "R", null, phone);
        String setSendTime = "update VERIFY_CODE set SEND_TIME = ? where VERIFY_ID = ?";
        // With the send time 11 minutes back a correct code fails, and at 9 minutes back it
        // passes, so the accepted window ends somewhere between the two.
        jdbcTemplate.update(setSendTime, new Timestamp(System.currentTimeMillis() - 11 * 60000), phone);
        JSONObject late = postJson(token, "/user/register", registerForm(loginName, PASSWORD, phone, code));
        assertEquals("验证码校验失败，请检查！", late.getString("message"));

        jdbcTemplate.update(setSendTime, new Timestamp(System.currentTimeMillis() - 9 * 60000), phone);
        // A wrong code is refused without using up the right one, which still registers
        // afterwards.
        assertEquals(611, postJson(token, "/user/register",
            registerForm(loginName, PASSWORD, phone, code + "0")).getIntValue("code"));
        assertEquals(0, postJson(token, "/user/register",
            registerForm(loginName, PASSWORD, phone, code)).getIntValue("code"));
    }

    @Test
    void trialPeriodAtRegistration() throws Exception {
        String loginName = unique("t");
        register(loginName, uniquePhone());
        String token = login(loginName, PASSWORD);
        // a month from today, but at least to 2026-12-31; a month that passes that date, starting
        // before it, runs a month past it instead
        LocalDate today = LocalDate.now();
        LocalDate trialEnd = LocalDate.of(2026, 12, 31);
        // isBefore is strict: when today plus a month lands exactly on trialEnd the first test
        // fails and, today being earlier, the expected date is trialEnd plus a month.
        LocalDate vipDate = today.plusMonths(1).isBefore(trialEnd) ? trialEnd
            : today.isBefore(trialEnd) ? trialEnd.plusMonths(1) : today.plusMonths(1);
        JSONObject user = getJson(token, "/auth/currentUser").getJSONObject("data");
        assertEquals(vipDate.toString(), user.getString("vipPeriodDate").substring(0, 10));

        // The first order record is the registration gift; its purchasePeriod is the day count
        // between today and the VIP date minus one, so dates 30 days apart give "29 天".
        JSONObject record = getJson(token, "/order/user").getJSONObject("data")
            .getJSONArray("objList").getJSONObject(0);
        assertEquals(vipDate.toString(), record.getString("newVipDate").substring(0, 10));
        assertEquals(today.toString(), record.getString("oldVipDate").substring(0, 10));
        assertEquals((ChronoUnit.DAYS.between(today, vipDate) - 1) + " 天", record.getString("purchasePeriod"));
        assertTrue(record.getBooleanValue("isPresent"));
        assertEquals("注册时赠送", record.getString("remarks"));
    }
}
