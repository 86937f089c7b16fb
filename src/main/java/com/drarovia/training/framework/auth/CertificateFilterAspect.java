/*
 * Spring AOP aspect that runs before each method annotated with CertificateFilter and checks the
 * annotation's userType against the user in the current HTTP session. A blank userType allows
 * anyone. "A" needs only a logged-in user. "V" needs user type U, P or C with a VIP date that is
 * not null and not yet passed. Failures throw ObjectException with 302 for no login or 403 for too
 * few rights.
 */
package com.drarovia.training.framework.auth;

import com.centit.support.algorithm.DatetimeOpt;
import com.centit.support.common.ObjectException;
import com.drarovia.training.framework.session.SessionDataUtils;
import com.drarovia.training.module.UserInfo;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class CertificateFilterAspect {
    /**
     * 定义切入点，切入点为所有标注了 CertificateFilter 的方法
     */
    @Pointcut("@annotation(com.drarovia.training.framework.auth.CertificateFilter)")
    public void certFilter() {
        // do nothing
    }

    /**
     * Uses the annotation's own message, or the given default when that message is null, empty or
     * whitespace.
     */
    private String makeMessage(CertificateFilter filterInfo, String defaultMessage) {
        return StringUtils.isBlank(filterInfo.message()) ? defaultMessage : filterInfo.message();
    }

    @Before("certFilter() && @annotation(filterInfo)")
    public void doBefore(JoinPoint joinPoint, CertificateFilter filterInfo) {
        if (StringUtils.isBlank(filterInfo.userType())) {
            // 为空则不限制用户
            return;
        }
        // This is null when no request is bound to the current thread, and that case is treated as
        // not logged in.
        ServletRequestAttributes servletRequestAttributes
            = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (servletRequestAttributes == null) {
            throw new ObjectException(302,
                makeMessage(filterInfo, "用户没有登录，找不到用户信息！"));
        }
        HttpServletRequest request = servletRequestAttributes.getRequest();
        UserInfo userInfo = SessionDataUtils.getSessionUser(request);
        if (null == userInfo) {
            throw new ObjectException(302,
                makeMessage(filterInfo, "用户没有登录，找不到用户信息！"));
        }
        if ("A".equals(filterInfo.userType())) {
            return;
        }
        if ("V".equals(filterInfo.userType())) {
            if (!StringUtils.equalsAny(userInfo.getUserType(), "U", "P", "C")
                || userInfo.getVipPeriodDate() == null
                || DatetimeOpt.currentUtilDate().after(userInfo.getVipPeriodDate())) {
                throw new ObjectException(403,
                    makeMessage(filterInfo, "非VIP账号，或者用户VIP已过期！"));
            }
        } else if (!filterInfo.userType().contains(userInfo.getUserType())) {
            // Any other userType is matched as a substring, so with "UC" user types U and C pass
            // and P gets 403.
            throw new ObjectException(403,
                makeMessage(filterInfo, "用户没有对应的权限！"));
        }
    }
}
