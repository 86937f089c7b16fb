/*
 * Static helpers that keep the logged-in UserInfo in the HTTP session under the "userInfo"
 * attribute: set it after login, read it back, remove it, or require it. Reads treat a null
 * request, or an attribute of another type, as no user.
 */
package com.drarovia.training.framework.session;

import com.centit.support.common.ObjectException;
import com.drarovia.training.module.UserInfo;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.session.FindByIndexNameSessionRepository;

public abstract class SessionDataUtils {
    public static final String AJAX_CHECK_CAPTCHA_RESULT = "ajaxCheckCaptchaResult";

    public static void setSessionUser(HttpServletRequest request, UserInfo userInfo) {
        // Also stores the login name under Spring Session's principal index name, so sessions can
        // be looked up by user.
        request.getSession().setAttribute("userInfo", userInfo);
        request.getSession().setAttribute(FindByIndexNameSessionRepository.PRINCIPAL_NAME_INDEX_NAME,
            userInfo.getLoginName());
    }

    public static UserInfo getSessionUser(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        Object user = request.getSession().getAttribute("userInfo");
        if (user instanceof UserInfo userInfo) {
            return userInfo;
        } else {
            return null;
        }
    }

    public static void clearSessionData(HttpServletRequest request) {
        if (request == null) {
            return;
        }
        request.getSession().removeAttribute("userInfo");
    }

    /**
     * For callers that need a user: throws ObjectException 302 instead of returning null.
     */
    public static UserInfo assertGetSessionUser(HttpServletRequest request) {
        UserInfo userInfo = getSessionUser(request);
        if (userInfo == null) {
            throw new ObjectException(302,
                "用户未登录！");
        }
        return userInfo;
    }
}
