package com.drarovia.training.framework.auth;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 登录用户权限过滤器，过滤不同的用户
 * 默认用户登录即可访问
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CertificateFilter {
    // 控制用户类型 多种类型用英文逗号隔开，例如：P,U 表示 P 类型和 U 类型用户都可访问
    // A:表示所有登录用户都可访问， V:在有效期内的 U 或 P 类型用户
    String userType() default "A";
    // message 用户提示信息
    String message() default "";

}
