package com.drarovia.training.framework.common;

/**
 * 响应数据：code 为 0 表示成功，message 为提示信息，data 为返回的数据
 */
public class ResponseData {
    private int code;
    private String message;
    private Object data;

    public ResponseData() {
        this.code = 0;
        this.message = "OK";
    }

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
        ResponseData responseData = makeErrorMessage(code, message);
        responseData.setData(data);
        return responseData;
    }

    public static ResponseData makeResponseData(Object data) {
        ResponseData responseData = new ResponseData();
        responseData.setData(data);
        return responseData;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
