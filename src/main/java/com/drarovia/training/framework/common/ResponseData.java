/*
 * Builds the uniform response envelope. Every factory starts from the defaults, code 0 and message
 * OK, and overwrites only what it is given, so a success carries no data unless makeResponseData
 * supplies it.
 */
package com.drarovia.training.framework.common;

import lombok.Data;

/**
 * 响应数据：code 为 0 表示成功，message 为提示信息，data 为返回的数据
 */
@Data
public class ResponseData {
    private int code = 0;
    private String message = "OK";
    private Object data;

    public static ResponseData makeSuccessResponse() {
        return new ResponseData();
    }

    public static ResponseData makeErrorMessage(int code, String message) {
        ResponseData responseData = new ResponseData();
        responseData.setCode(code);
        responseData.setMessage(message);
        return responseData;
    }

    public static ResponseData makeErrorMessageWithData(Object data, int code, String message) {
        // Reuses makeErrorMessage, so the code and message are set the same way before the data is
        // attached.
        ResponseData responseData = makeErrorMessage(code, message);
        responseData.setData(data);
        return responseData;
    }

    public static ResponseData makeResponseData(Object data) {
        ResponseData responseData = new ResponseData();
        responseData.setData(data);
        return responseData;
    }
}
