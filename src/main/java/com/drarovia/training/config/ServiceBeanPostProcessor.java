/*
 * Runs static setup once the Spring context has refreshed, when every injected bean is ready. It
 * applies fastjson's global settings, builds the constant-value repository, gives DictionaryCache
 * the user manager and sets the file store root. Because ContextRefreshedEvent fires on every
 * refresh, this setup repeats each time.
 */
package com.drarovia.training.config;

import com.centit.support.json.JSONOpt;
import com.drarovia.training.dictionary.ConstValueRepo;
import com.drarovia.training.dictionary.DictionaryCache;
import com.drarovia.training.sandbox.SandboxRun;
import com.drarovia.training.service.UserInfoManager;
import com.drarovia.training.utils.OsFileStoreUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class ServiceBeanPostProcessor implements ApplicationListener<ContextRefreshedEvent> {
    @Autowired
    private ApplicationProperties applicationProperties;
    @Autowired
    private UserInfoManager userInfoManager;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        JSONOpt.fastjsonGlobalConfig();
        ConstValueRepo.createRepo();
        // 更新 数据目录的 缓存 用户管理实现类
        DictionaryCache.setUserInfoManager(userInfoManager);

        OsFileStoreUtils.setFileStoreRoot(applicationProperties.getApp().getHome(), false);
        // 如果 有属性中配置 ojserver 再更新
        if (StringUtils.isNotBlank(applicationProperties.getApp().getOjServerUrl())) {
            SandboxRun.setSandboxBaseUrl(applicationProperties.getApp().getOjServerUrl());
        }
        // The sandbox URL and compile command are overridden only when their property is
        // non-blank; otherwise SandboxRun keeps its existing values.
        if (StringUtils.isNotBlank(applicationProperties.getApp().getOjCompiler())) {
            SandboxRun.setCompileCmd(applicationProperties.getApp().getOjCompiler());
        }
    }

}
