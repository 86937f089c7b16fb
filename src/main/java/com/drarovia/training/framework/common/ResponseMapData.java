/*
 * Response whose data is always a map, kept in its own field: getData and setData are overridden
 * to use that map, and addResponseData and getResponseData work on single keys of it.
 */
package com.drarovia.training.framework.common;

import com.alibaba.fastjson2.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 以 map 作为 data 的响应数据；setData 传入的 map 就是响应数据的 map
 */
public class ResponseMapData extends ResponseData {
    private Map<String, Object> responseData;

    public ResponseMapData() {
        super();
        this.responseData = new HashMap<>();
    }

    public static ResponseMapData makeResponseData(Map<String, Object> map) {
        ResponseMapData responseData = new ResponseMapData();
        responseData.setData(map);
        return responseData;
    }

    public void addResponseData(String key, Object value) {
        responseData.put(key, value);
    }

    public Object getResponseData(String key) {
        return responseData.get(key);
    }

    @Override
    public Object getData() {
        return responseData;
    }

    /**
     * map 直接作为响应数据；其他对象按属性转换为 map
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setData(Object data) {
        if (data instanceof Map) {
            // The given map itself is stored, not copied, so later changes by the caller show up
            // in the response.
            this.responseData = (Map<String, Object>) data;
        } else {
            // A non-map object becomes a JSONObject of its properties, e.g. a bean with code and
            // name gives the keys code and name; null gives an empty map.
            this.responseData = data == null ? new HashMap<>() : JSONObject.from(data);
        }
    }
}
