/*
 * Checked exception for sandbox failures that also turns itself into a response: toResponseData
 * gives code 500 and the exception message, and the wrap-up handler uses that when a handler
 * returns it.
 */
package com.drarovia.training.sandbox;

import com.drarovia.training.framework.common.ResponseMapData;
import com.drarovia.training.framework.common.ToResponseData;

/**
 * 调用沙箱（OJ）服务失败：连不上、或服务返回了错误
 */
public class SystemError extends Exception implements ToResponseData {

    public static final int SANDBOX_ERROR = 500;

    public SystemError(String message) {
        super(message);
    }

    public SystemError(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public ResponseMapData toResponseData() {
        ResponseMapData responseData = new ResponseMapData();
        responseData.setCode(SANDBOX_ERROR);
        responseData.setMessage(getMessage());
        return responseData;
    }
}
