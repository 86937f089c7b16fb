package com.drarovia.training;

import com.alibaba.fastjson2.JSONObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AuthControllerTest extends TrainingTestSupport {

    @Test
    void heartbeatAndLogin() throws Exception {
        assertEquals("Heartbeat is OK!", getJson(null, "/auth/heartbeat").getString("message"));
        String token = userOfType("U");
        JSONObject user = getJson(token, "/auth/currentUser");
        assertEquals("U", user.getJSONObject("data").getString("userType"));
    }
}
