/*
 * Wraps a result object together with extra properties. On conversion, it flattens the object into
 * a map and merges the extras over it to build the response data.
 */
package com.drarovia.training.framework.controller;

import com.centit.support.algorithm.CollectionsOpt;
import com.drarovia.training.framework.common.ResponseData;
import com.drarovia.training.framework.common.ToResponseData;

import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

/**
 * 为了输出对象时追加属性的类
 *
 * @param <T> 结果对象的类型
 */
@Tag(name = "追加额外属性",  description = "在返回结果对象中添加额外的属性，比如数据字典映射值等等")
public class ObjectAppendProperties<T> implements ToResponseData {
    @Schema(name = "", title = "结果对象")
    private T object;
    @Schema(name = "", title = "额外属性")
    private Map<String, Object> extendProperties;

    public ObjectAppendProperties(T object, Map<String, Object> extendProperties) {
        this.object = object;
        this.extendProperties = extendProperties;
    }

    /**
     * Static factory equivalent to the constructor, so the type parameter is inferred from the
     * arguments.
     */
    public static <D> ObjectAppendProperties<D> create(D object, Map<String, Object> extendProperties) {
        return new ObjectAppendProperties<>(object, extendProperties);
    }

    /**
     * 添加额外属性
     * @return 封装之后的响应结果
     */
    @Override
    public ResponseData toResponseData() {
        // With no object, the extras map alone, even if null or empty, becomes the response
        // payload.
        if (object == null) {
            return ResponseData.makeResponseData(extendProperties);
        }
        Map<String, Object> objectMap = CollectionsOpt.objectToMap(object);
        // The extras are put last, so a key already in the object's map takes the extra's value;
        // null or empty extras leave the map untouched.
        if (extendProperties != null && extendProperties.size() > 0) {
            objectMap.putAll(extendProperties);
        }
        return ResponseData.makeResponseData(objectMap);
    }
}
