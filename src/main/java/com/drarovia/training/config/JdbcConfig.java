/*
 * Builds the HikariCP connection pool from the jdbc section of ApplicationProperties and adds
 * Spring's JDBC transaction support on top of it. dataSource() applies the configured driver and
 * URL, the decoded credentials and fixed pool limits, and picks a connection test query. The
 * transaction manager and the exception-translation post-processor are created lazily and reach
 * the pool through the container rather than by calling dataSource() directly.
 */
package com.drarovia.training.config;

import com.centit.support.database.utils.DBType;
import com.centit.support.security.SecurityOptUtils;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.dao.annotation.PersistenceExceptionTranslationPostProcessor;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/*
* 数据库连接池的相关配置, 使用 hikariCP 作为连接池
* */
@Configuration
@EnableTransactionManagement(proxyTargetClass = true) // 开启 事务管理功能，并且不使用 接口代理
public class JdbcConfig   {
    protected Logger logger = LoggerFactory.getLogger(JdbcConfig.class);

    @Autowired
    private ApplicationProperties applicationProperties;

    @Bean(destroyMethod = "close")
    public HikariDataSource dataSource() {
        ApplicationProperties.JdbcConfig jdbcConfig = applicationProperties.getJdbc();

        HikariDataSource ds = new HikariDataSource();
        ds.setDriverClassName(jdbcConfig.getDriver());
        // Only the username and password go through SecurityOptUtils.decodeSecurityString; the
        // driver and URL are used as configured.
        ds.setUsername(SecurityOptUtils.decodeSecurityString(jdbcConfig.getUsername()));
        ds.setPassword(SecurityOptUtils.decodeSecurityString(jdbcConfig.getPassword()));
        ds.setJdbcUrl(jdbcConfig.getUrl());
        //最大等待连接中的最大时长,超时回抛出异常，单位毫秒。
        ds.setConnectionTimeout(30000);
        //连接池中允许的最大连接数。
        ds.setMaximumPoolSize(100);
        // 一个connection的生命时长（毫秒），超时而且没被使用则被释放（retired）
        ds.setMaxLifetime(80000000);
        // HikariCP retires idle connections only while the pool holds more than minimumIdle, so
        // this timeout affects connections above 5; the validation timeout must stay below
        // connectionTimeout.
        ds.setIdleTimeout(6000000);
        ds.setValidationTimeout(5000);
        ds.setMinimumIdle(5);

        // An explicit validation query wins; otherwise the database type is inferred from the JDBC
        // URL and its default test query is used.
        if (StringUtils.isNotBlank(jdbcConfig.getValidationQuery())) {
            ds.setConnectionTestQuery(jdbcConfig.getValidationQuery());
        } else {
            String vsql = DBType.getDBValidationQuery(DBType.mapDBType(jdbcConfig.getUrl()));
            ds.setConnectionTestQuery(vsql);
        }

        return ds;
    }

    /**
     * Takes whatever DataSource bean the container supplies by type, which here is the pool built
     * above.
     */
    @Lazy
    @Bean
    public DataSourceTransactionManager transactionManager(
                @Autowired  DataSource dataSource) {
        DataSourceTransactionManager transactionManager = new DataSourceTransactionManager();
        transactionManager.setDataSource(dataSource);
        return transactionManager;
    }
    @Lazy
    @Bean
    public PersistenceExceptionTranslationPostProcessor persistenceExceptionTranslationPostProcessor(){
        return new PersistenceExceptionTranslationPostProcessor();
    }
}
