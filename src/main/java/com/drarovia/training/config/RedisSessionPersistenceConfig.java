/*
 * Keeps HTTP sessions in Redis through Spring Session, expiring them after 7200 seconds without
 * activity. A Lettuce connection factory is built from the redis properties, and the indexed
 * session repository that the annotation creates is wrapped as a CentitSessionRepo for the rest of
 * the code. Session attributes are serialized with fastjson, and a SmartHttpSessionResolver built
 * from three session settings is registered for resolving sessions from requests.
 */
package com.drarovia.training.config;

import com.alibaba.fastjson2.support.spring6.data.redis.GenericFastJsonRedisSerializer;
import com.centit.support.security.SecurityOptUtils;
import com.drarovia.training.framework.session.CentitSessionRedisRepo;
import com.drarovia.training.framework.session.CentitSessionRepo;
import com.drarovia.training.framework.session.SmartHttpSessionResolver;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.RedisPassword;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.session.data.redis.RedisIndexedSessionRepository;
import org.springframework.session.data.redis.config.annotation.web.http.EnableRedisIndexedHttpSession;

@Configuration
@EnableRedisIndexedHttpSession(maxInactiveIntervalInSeconds = 7200)
public class RedisSessionPersistenceConfig {
    @Autowired
    private ApplicationProperties applicationProperties;

    @Bean
    public SmartHttpSessionResolver smartHttpSessionStrategy() {
        return new SmartHttpSessionResolver(
                applicationProperties.getSession().isCookieFist(),
                applicationProperties.getSession().getCookiePath(),
                applicationProperties.getSession().isAddAccessToken()
        );
    }
    //------------------------------------------- 以上是 http session 设置

    @Bean
    public RedisConnectionFactory redisConnectionFactory() {
        RedisStandaloneConfiguration configuration = new RedisStandaloneConfiguration(
                applicationProperties.getRedis().getHost(),
                applicationProperties.getRedis().getPort());
        // Selects the Redis logical database index from the properties instead of the default 0.
        configuration.setDatabase(applicationProperties.getRedis().getDatabase());
        // A null or blank password leaves authentication off; a non-blank one is decoded before
        // being wrapped.
        if (StringUtils.isNotBlank(applicationProperties.getRedis().getPassword())){
            configuration.setPassword(
                    RedisPassword.of(SecurityOptUtils.decodeSecurityString(applicationProperties.getRedis().getPassword())));
        }
        return new LettuceConnectionFactory(configuration);
    }

    @Bean
    public CentitSessionRepo centitSessionRepo(
            @Autowired RedisIndexedSessionRepository sessionRepository) {
        return new CentitSessionRedisRepo(sessionRepository);
    }

    /**
     * The bean name matters: Spring Session looks up a serializer under exactly this name, and
     * without it session values fall back to JDK serialization.
     */
    @Bean("springSessionDefaultRedisSerializer")
    public RedisSerializer<Object> redisSerializer() {
        return new GenericFastJsonRedisSerializer();
    }
}
