/*
 * Base for controllers. Subclasses inherit a logger named after their own class, a helper that
 * flattens request parameters into a map, and an exception handler whose result goes through the
 * WrapUpResponseBody wrapping.
 */
package com.drarovia.training.framework.controller;

import com.centit.support.common.ObjectException;
import com.drarovia.training.framework.common.ResponseData;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * 所有控制器的基类：收集请求参数，并把异常转换为 json 格式的响应
 */
public abstract class BaseController {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 收集请求中的所有参数，单个值为 String，多个值为 String[]；返回的 map 可以修改
     */
    public static Map<String, Object> collectRequestParameters(HttpServletRequest request) {
        Map<String, String[]> parameterMap = request.getParameterMap();
        // Sized at twice the entry count plus one, so the map does not need to grow under the
        // default load factor.
        Map<String, Object> parameters = new HashMap<>(parameterMap.size() * 2 + 1);
        for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
            String[] values = entry.getValue();
            // A parameter given once maps to its String, e.g. a=1 gives "1", while a=1&a=2 keeps
            // the whole String array.
            parameters.put(entry.getKey(), values.length == 1 ? values[0] : values);
        }
        return parameters;
    }

    /**
     * ObjectException 用它自己的错误码和信息返回，其他异常返回 500；http 状态仍为 200
     */
    @ExceptionHandler
    @WrapUpResponseBody
    public ResponseData handleException(Exception ex) {
        if (ex instanceof ObjectException objectException) {
            return ResponseData.makeErrorMessage(objectException.getExceptionCode(), objectException.getMessage());
        }
        // Only exceptions other than ObjectException reach this point, and only these are logged
        // with their stack trace.
        logger.error(ex.getMessage(), ex);
        return ResponseData.makeErrorMessage(500, ex.getMessage());
    }
}
