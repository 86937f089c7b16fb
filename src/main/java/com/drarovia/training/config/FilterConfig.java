package com.drarovia.training.config;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.filter.FormContentFilter;
import org.springframework.web.filter.HiddenHttpMethodFilter;

@Configuration
public class FilterConfig {
    /*
    * Spring 中 web 应用中的 过滤器（filter） 配置
    * filter 主要用来处理通过 httpservlet 传送的请求 和 响应
    * */

    /**
     * servlet3.0 字符编码过滤器: 主要用来解决乱码问题
     */
    @Bean("encodingFilter")
    public FilterRegistrationBean<CharacterEncodingFilter> encodingFilter(){
        FilterRegistrationBean<CharacterEncodingFilter> encodingFilter = new FilterRegistrationBean<>();
        encodingFilter.setFilter(new CharacterEncodingFilter());
        // Async support keeps the filter in the chain for requests that complete asynchronously.
        encodingFilter.setAsyncSupported(true);

        // 设置哪些请求需要被 拦截
        encodingFilter.addUrlPatterns("/*");
        // 设置一个 初始化参数map
        Map<String, String> initParam = new HashMap<>();
        // 设置编码格式
        initParam.put("encoding", "UTF-8");
        // forceEncoding applies UTF-8 even when a request already declares a charset, and to
        // responses too.
        initParam.put("forceEncoding", "true");

        // These init parameters are bound onto the filter's properties when the container
        // initialises it.
        encodingFilter.setInitParameters(initParam);
        return encodingFilter;
    }

    /**
     * hidden http method filter
     * 主要用来 允许通过 post 将数据 传输到 put / delete
     * 或者在 spring 中表现为 将 普通的post请求映射为 put / delete 对应的 controller接口
     */
    @Bean("hiddenHttpMethodFilter")
    public FilterRegistrationBean<HiddenHttpMethodFilter> hiddenHttpMethodFilter(){
        FilterRegistrationBean<HiddenHttpMethodFilter> hiddenHttpMethodFilter = new FilterRegistrationBean<>();
        // The filter reads the "_method" parameter of a form POST and dispatches the request as
        // PUT, DELETE or PATCH.
        hiddenHttpMethodFilter.setFilter(new HiddenHttpMethodFilter());
        hiddenHttpMethodFilter.setAsyncSupported(true);
        hiddenHttpMethodFilter.addUrlPatterns("/*");
        return hiddenHttpMethodFilter;
    }

    /**
     * put / delete 方式post 的request body 中的参数变成 键值对
     */
    @Bean("httpPutFormContentFilter")
    public FilterRegistrationBean<FormContentFilter> httpPutFormContentFilter(){
        FilterRegistrationBean<FormContentFilter> putFormContentFilter = new FilterRegistrationBean<>();
        // Form-encoded bodies of PUT, PATCH and DELETE requests are parsed into ordinary request
        // parameters, which the servlet API itself only does for POST.
        putFormContentFilter.setFilter(new FormContentFilter());
        putFormContentFilter.setAsyncSupported(true);
        putFormContentFilter.addUrlPatterns("/*");

        return putFormContentFilter;
    }

}
