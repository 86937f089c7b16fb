/*
 * Combines Spring Session's cookie resolver and x-auth-token header resolver into one
 * HttpSessionIdResolver. Reading gathers ids from both sources into one list with the preferred
 * source first. Writing and expiring always go through the cookie, and through the header too only
 * when addAccessToken is set. The settings are fixed in the constructor and no other state is
 * kept.
 */
package com.drarovia.training.framework.session;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;

import org.springframework.session.web.http.CookieHttpSessionIdResolver;
import org.springframework.session.web.http.DefaultCookieSerializer;
import org.springframework.session.web.http.HeaderHttpSessionIdResolver;
import org.springframework.session.web.http.HttpSessionIdResolver;

/**
 * session id 从 cookie 或者 x-auth-token 头中获取，cookieFirst 决定先看哪一个；
 * addAccessToken 为 true 时 session id 同时通过 x-auth-token 头返回
 */
public class SmartHttpSessionResolver implements HttpSessionIdResolver {
    private final boolean cookieFirst;
    private final boolean addAccessToken;
    private final CookieHttpSessionIdResolver cookieResolver;
    private final HeaderHttpSessionIdResolver tokenResolver;

    public SmartHttpSessionResolver(boolean cookieFirst, String cookiePath, boolean addAccessToken) {
        this.cookieFirst = cookieFirst;
        this.addAccessToken = addAccessToken;
        DefaultCookieSerializer cookieSerializer = new DefaultCookieSerializer();
        // Writing and expiring the cookie both go through this serializer, so the configured path
        // applies to both.
        cookieSerializer.setCookiePath(cookiePath);
        this.cookieResolver = new CookieHttpSessionIdResolver();
        this.cookieResolver.setCookieSerializer(cookieSerializer);
        // xAuthToken reads and writes the X-Auth-Token header.
        this.tokenResolver = HeaderHttpSessionIdResolver.xAuthToken();
    }

    @Override
    public List<String> resolveSessionIds(HttpServletRequest request) {
        // Both sources are always consulted, so a request carrying a cookie and a header gives two
        // ids, and the order decides which one is tried first.
        List<String> sessionIds = new ArrayList<>();
        if (cookieFirst) {
            sessionIds.addAll(cookieResolver.resolveSessionIds(request));
            sessionIds.addAll(tokenResolver.resolveSessionIds(request));
        } else {
            sessionIds.addAll(tokenResolver.resolveSessionIds(request));
            sessionIds.addAll(cookieResolver.resolveSessionIds(request));
        }
        return sessionIds;
    }

    @Override
    public void setSessionId(HttpServletRequest request, HttpServletResponse response, String sessionId) {
        cookieResolver.setSessionId(request, response, sessionId);
        // Without addAccessToken, only the cookie carries a new session id back to the client.
        if (addAccessToken) {
            tokenResolver.setSessionId(request, response, sessionId);
        }
    }

    @Override
    public void expireSession(HttpServletRequest request, HttpServletResponse response) {
        cookieResolver.expireSession(request, response);
        // Expiring follows the same rule as writing, so the header is cleared only when it is also
        // the one that gets written.
        if (addAccessToken) {
            tokenResolver.expireSession(request, response);
        }
    }
}
