/*
 * Runtime-visible marker for a class or method whose response body should be wrapped; contentType
 * picks the kind of wrapping and defaults to DATA.
 */
package com.drarovia.training.framework.controller;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 包装响应内容
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface WrapUpResponseBody {
    WrapUpContentType contentType() default WrapUpContentType.DATA;
}
