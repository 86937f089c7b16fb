/*
 * Manages a user's notifications: it lists them, optionally only the unread ones with status 'U',
 * summarises unread counts, marks a notice read with status 'R', and deletes notices. Each read
 * and delete statement matches on both the user code and the notify id, so it only touches a
 * notice that belongs to that user.
 */
package com.drarovia.training.repository;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.NumberBaseOpt;
import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.module.UserNotify;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class UserNotifyDao extends BaseDaoImpl<UserNotify, JSONObject> {
    /**
     * Both branches are paged through pageDesc; unreadOnly adds readStatus 'U' to the property
     * filter.
     */
    public List<UserNotify> listUserNotify(String userCode, boolean unreadOnly, PageDesc pageDesc){

        if(unreadOnly) {
            return listObjectsByProperties(
                CollectionsOpt.createHashMap("userCode", userCode, "readStatus", "U"),
                pageDesc);
        }
        return listObjectsByProperties(
            CollectionsOpt.createHashMap("userCode", userCode), pageDesc);
    }

    /**
     * Builds one key per notify type holding its unread count, plus a total. For example, 2 unread
     * of type X and 3 of type Y give {X: 2, Y: 3, unreadNotifyCount: 5}.
     */
    public JSONObject statUserNotify(String userCode){
        JSONArray statJson = DatabaseOptUtils.listObjectsBySqlAsJson(this,
            "select a.NOTIFY_TYPE, count(*) as NOTIFY_COUNT " +
                " from USER_NOTIFY a " +
                " where a.USER_CODE = ? and a.READ_STATUS = 'U' " +
                " group by a.NOTIFY_TYPE", new Object[]{userCode});
        int unreadNotifyCount = 0;

        JSONObject statJsonObject = new JSONObject();
        if(statJson!=null && !statJson.isEmpty()) {
            for (Object obj : statJson) {
                if (obj instanceof JSONObject jsonObject) {
                    String notifyType = jsonObject.getString("notifyType");
                    // The count is read as a string and cast, with 0 used when the cast fails.
                    Integer notifyCount = NumberBaseOpt.castObjectToInteger(
                        jsonObject.getString("notifyCount"), 0);
                    statJsonObject.put(notifyType, notifyCount);
                    unreadNotifyCount+=notifyCount;
                }
            }
        }
        // The total key is always present, with a value of 0 when the query returns no rows.
        statJsonObject.put("unreadNotifyCount", unreadNotifyCount);
        return statJsonObject;
    }

    /**
     * READING_TIME comes from the database clock through NOW().
     */
    public void readUserNotify(String userCode, String notifyId) {
        DatabaseOptUtils.doExecuteSql(this,
            "update USER_NOTIFY set READ_STATUS = 'R', READING_TIME = NOW() " +
                " where USER_CODE = ? and NOTIFY_ID = ? ", new Object[]{userCode, notifyId});
    }

    public void deleteUserNotify(String userCode, String notifyId) {
        DatabaseOptUtils.doExecuteSql(this,
            "delete from USER_NOTIFY  " +
                " where USER_CODE = ? and NOTIFY_ID = ? ", new Object[]{userCode, notifyId});
    }
}
