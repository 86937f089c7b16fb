/*
 * Enables Spring MVC and hands the application context to MvcConfigUtil together with a fastjson
 * HTTP message converter.
 */
package com.drarovia.training.config;

import com.drarovia.training.framework.controller.MvcConfigUtil;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

@Configuration
@EnableWebMvc
@ComponentScan(basePackages = "com.drarovia.training")
public class SpringMvcApplicationConfig implements ApplicationContextAware {

    /*
    * 使用自定义的 fastjson 转换器
    * */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // The container calls this during bean initialization, so MvcConfigUtil receives the
        // context before the refresh completes.
        MvcConfigUtil.setApplicationContext(applicationContext, MvcConfigUtil.fastJsonHttpMessageConverter());
    }

}
