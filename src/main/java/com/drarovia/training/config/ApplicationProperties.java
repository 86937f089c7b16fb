package com.drarovia.training.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The service's own settings, bound from application.yml. Secrets (user names, passwords, keys)
 * may be stored encoded and are decoded by SecurityOptUtils where they are used.
 */
@Data
@Component
@ConfigurationProperties
public class ApplicationProperties {

    private JdbcConfig jdbc = new JdbcConfig();
    private RedisConfig redis = new RedisConfig();
    private SessionConfig session = new SessionConfig();
    private AppConfig app = new AppConfig();
    private AliyunServiceConfig aliyunService = new AliyunServiceConfig();
    private EmailServiceConfig emailService = new EmailServiceConfig();
    private AiServiceConfig aiService = new AiServiceConfig();

    @Data
    public static class JdbcConfig {
        private String driver;
        private String url;
        private String username;
        private String password;
        // 为空时根据 url 推断数据库类型
        private String validationQuery;
    }

    @Data
    public static class RedisConfig {
        private String host;
        private int port = 6379;
        private int database;
        private String password;
    }

    @Data
    public static class SessionConfig {
        // session id 优先从 cookie 中获取
        private boolean cookieFist = true;
        private String cookiePath = "/";
        // 在响应头中返回 access token
        private boolean addAccessToken;
    }

    @Data
    public static class AppConfig {
        // 上传、运行和临时文件的根目录
        private String home;
        private String ojServerUrl;
        private String ojCompiler;
        // 可执行文件的扩展名，不带点
        private String exeExtName;
        // 本地 C++ 编译器
        private String builder;
    }

    @Data
    public static class AliyunServiceConfig {
        private String accessKey;
        private String accessSecret;
        // 短信网关的域名，及访问协议 HTTP 或 HTTPS
        private String endpoint;
        private String protocol;
    }

    @Data
    public static class EmailServiceConfig {
        private String smtpHost;
        private int smtpPort;
        private String smtpUser;
        private String smtpPassword;
    }

    @Data
    public static class AiServiceConfig {
        private String aiModel;
        private String serverUrl;
        private String authorization;
    }
}
