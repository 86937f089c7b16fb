/*
 * Request helper: the names are tried in the given order and the first non-blank value wins, so
 * with names a and b a blank a falls back to b.
 */
package com.drarovia.training.framework.common;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public abstract class WebOptUtils {
    /**
     * 按顺序取第一个不为空的请求参数，都为空时返回 null
     */
    public static String getRequestFirstOneParameter(HttpServletRequest request, String... names) {
        for (String name : names) {
            String value = request.getParameter(name);
            if (StringUtils.isNotBlank(value)) {
                return value;
            }
        }
        return null;
    }
}
