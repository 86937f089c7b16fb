/*
 * Keeps one process-wide cache of users keyed by user code, filled from a static manager that must
 * be set before the first lookup triggers loading.
 */
package com.drarovia.training.dictionary;

import com.centit.support.common.CachedObject;
import com.centit.support.common.ListAppendMap;
import com.drarovia.training.module.UserInfo;
import com.drarovia.training.service.UserInfoManager;

public abstract class DictionaryCache {

    private static UserInfoManager userInfoManager = null;

    /**
     * A null argument is ignored, so any manager set earlier stays in place.
     */
    public static void setUserInfoManager(UserInfoManager userInfoManager) {
        if (userInfoManager != null) {
            DictionaryCache.userInfoManager = userInfoManager;
        }
    }

    /**
     * The loader lambda reads userInfoManager only when the cache loads, not at class
     * initialization, so setting it afterwards still works.
     */
    public static CachedObject<ListAppendMap<UserInfo>> userInfoRepo = new CachedObject<>(
        () -> new ListAppendMap<>(userInfoManager.listAllNeedCacheUsers(), UserInfo::getUserCode),
        15 * 60L);

    public static UserInfo getUserInfo(String userCode) {
        return userInfoRepo.getCachedTarget().getAppendMap().get(userCode);
    }
}
