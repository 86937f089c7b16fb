/*
 * Shared base for the controller tests: it starts the sandbox, SMS and AI stub servers as child
 * Java processes unless their ports already answer, then gives subclasses request helpers that
 * attach a session token and parse the JSON answer. Sessions come from the captcha endpoint, and
 * the captcha text and the sent verify codes are read straight from the session repository and the
 * VERIFY_CODE table, so tests pass those checks without a person. register, login and userOfType
 * chain these steps: open a session, fetch a captcha, send a code, register, then log in through a
 * new session.
 */
package com.drarovia.training;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.drarovia.training.config.CodeTrainingApplication;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.session.Session;
import org.springframework.session.SessionRepository;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/**
 * Runs the service as it joins itself (MariaDB, the Redis session store), with the replacement
 * servers under stubs/ started on their ports when nothing answers there. Each client is a session
 * token sent in the X-Auth-Token header.
 */
@SpringBootTest(classes = CodeTrainingApplication.class)
@AutoConfigureMockMvc
public abstract class TrainingTestSupport {

    /**
     * Every user made by register or userOfType gets this password, so login can be called with it
     * afterwards.
     */
    public static final String PASSWORD = "Train-2026pass";
    /**
     * The SMS stub's output goes here instead of a per-port log, so tests can read the codes it
     * prints.
     */
    public static final File SMS_LOG = new File("target/sms-gateway.log");
    /**
     * Counter shared by unique and uniquePhone so two calls within the same clock tick still give
     * different values.
     */
    private static final AtomicInteger SERIAL = new AtomicInteger();

    static {
        // Location of the jar holding fastjson's JSON class; it becomes the -cp of the sandbox
        // launch, the only stub given a class path.
        String fastjson = JSON.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        startStub(5050, "-cp", fastjson, "stubs/sandbox/SandboxServer.java", "5050");
        startStub(5060, "stubs/sms/SmsGateway.java", "5060");
        startStub(5070, "stubs/ai/AiChatServer.java", "5070");
    }

    @Autowired
    protected MockMvc mockMvc;
    @Autowired
    protected JdbcTemplate jdbcTemplate;
    @Autowired
    protected SessionRepository<? extends Session> sessionRepository;

    /**
     * Opens and at once closes a TCP connection to the local port; any exception, refused or
     * otherwise, counts as not answering.
     */
    private static boolean answers(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Skipped when the port already answers, so a stub already running is reused instead of
     * started twice.
     */
    private static void startStub(int port, String... args) {
        if (answers(port)) {
            return;
        }
        try {
            String[] command = new String[args.length + 1];
            // The child runs on the same JDK as the tests, found through java.home, rather than
            // whatever java is on the path.
            command[0] = System.getProperty("java.home") + "/bin/java";
            System.arraycopy(args, 0, command, 1, args.length);
            File log = port == 5060 ? SMS_LOG : new File("target/stub-" + port + ".log");
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(log).start();
            // The child is destroyed when the test JVM exits, so stubs started here do not outlive
            // the run.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Polls every 100 ms for up to 600 tries, about 60 seconds; if the port still does not
            // answer the loop just ends and nothing is thrown here.
            for (int i = 0; i < 600 && !answers(port); i++) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
            // args[args.length - 2] is the source file in each launch above, since the port is
            // always the last argument.
            throw new IllegalStateException("cannot start " + args[args.length - 2], e);
        }
    }

    /** A name no run has used before, for login names, phones and titles. */
    protected static String unique(String prefix) {
        // Example: prefix "doc", a clock ending in 45678901 and serial 3 give "doc456789013"; the
        // modulo keeps only the last eight digits of the milliseconds.
        return prefix + System.currentTimeMillis() % 100000000 + SERIAL.incrementAndGet();
    }

    protected static String uniquePhone() {
        // Always eleven digits: microseconds plus the serial, cut to eight digits and zero-padded,
        // so 123463 becomes "13900123463".
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + SERIAL.incrementAndGet()) % 100000000);
    }

    /**
     * A null token sends no header, which is how anonymous calls and the first request of a new
     * session are made.
     */
    protected MockHttpServletResponse perform(String token, MockHttpServletRequestBuilder request) throws Exception {
        if (token != null) {
            request.header("X-Auth-Token", token);
        }
        return mockMvc.perform(request).andReturn().getResponse();
    }

    /** The JSON answer of a request. */
    protected JSONObject call(String token, MockHttpServletRequestBuilder request) throws Exception {
        // The body is decoded as UTF-8 so the Chinese messages the service returns compare
        // correctly.
        return JSON.parseObject(perform(token, request).getContentAsString(StandardCharsets.UTF_8));
    }

    protected JSONObject getJson(String token, String url, Object... uriVars) throws Exception {
        return call(token, get(url, uriVars));
    }

    protected JSONObject postJson(String token, String url, Object body) throws Exception {
        // A String body is sent as written and anything else is serialized, so a test can post raw
        // JSON text.
        return call(token, post(url).contentType(MediaType.APPLICATION_JSON)
            .content(body instanceof String s ? s : JSON.toJSONString(body)));
    }

    protected JSONObject putJson(String token, String url, Object body) throws Exception {
        return call(token, put(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)));
    }

    protected int putCode(String token, String url, Object body) throws Exception {
        return putJson(token, url, body).getIntValue("code");
    }

    protected int deleteCode(String token, String url) throws Exception {
        return call(token, delete(url)).getIntValue("code");
    }

    /** The objList of a paged answer. */
    protected JSONArray list(String token, String url) throws Exception {
        // Paged answers wrap their rows as data.objList.
        return getJson(token, url).getJSONObject("data").getJSONArray("objList");
    }

    /** Opens a session by asking for a captcha; answers the session token. */
    protected String openSession() throws Exception {
        // The captcha request is what creates the session; its token comes back in the
        // X-Auth-Token response header.
        return perform(null, get("/auth/captcha")).getHeader("X-Auth-Token");
    }

    /** Asks for a new captcha in the session and answers the text stored there. */
    protected String captcha(String token) throws Exception {
        // Each request replaces the captcha held by the session, so the text must be read after
        // this call and used before the next one.
        perform(token, get("/auth/captcha"));
        return sessionRepository.findById(token).getAttribute("session_checkcode");
    }

    protected String sentCode(String verifyId) {
        // The row is keyed by the phone number or e-mail address the code went to; queryForObject
        // throws when no row matches.
        return jdbcTemplate.queryForObject("select RAND_CODE from VERIFY_CODE where VERIFY_ID = ?",
            String.class, verifyId);
    }

    /** Registers a user by phone, through the captcha and the SMS code; answers the user code. */
    protected String register(String loginName, String phone) throws Exception {
        // The captcha is fetched into this session, so the send-code request must carry the same
        // token.
        String token = openSession();
        JSONObject sent = postJson(token, "/user/sendVerifyCode", JSONObject.of("verifyType", "R",
            "verifyChannel", "P", "phoneNumber", phone, "captchaCode", captcha(token)));
        // A failed step throws with the whole answer, so setup failures show the service's message
        // instead of a later assertion.
        if (sent.getIntValue("code") != 0) {
            throw new IllegalStateException(sent.toString());
        }
        JSONObject registered = postJson(token, "/user/register", JSONObject.of("userName", loginName,
            "loginName", loginName, "password", PASSWORD, "verifyChannel", "P",
            "phoneNumber", phone, "verifyCode", sentCode(phone)));
        if (registered.getIntValue("code") != 0) {
            throw new IllegalStateException(registered.toString());
        }
        return registered.getString("data");
    }

    /** Logs in with the captcha; answers the session token. */
    protected String login(String loginName, String password) throws Exception {
        String token = openSession();
        JSONObject user = postJson(token, "/auth/login", JSONObject.of("username", loginName,
            "password", password, "checkcode", captcha(token)));
        if (user.getIntValue("code") != 0) {
            throw new IllegalStateException(user.toString());
        }
        return token;
    }

    /** A new user of the given type ("U", "P", "C", "O" or "M"), logged in; answers the token. */
    protected String userOfType(String userType) throws Exception {
        String loginName = unique("u");
        register(loginName, uniquePhone());
        // Registration creates the user with type U, so the wanted type is written to USER_INFO
        // directly, before the login that follows.
        jdbcTemplate.update("update USER_INFO set USER_TYPE = ? where LOGIN_NAME = ?", userType, loginName);
        return login(loginName, PASSWORD);
    }

    protected String userCodeOf(String token) throws Exception {
        // Reads the caller's own user code from the current-user answer.
        return getJson(token, "/auth/currentUser").getJSONObject("data").getString("userCode");
    }
}
