/*
 * Fans a system notification out to users by inserting one USER_NOTIFY row for each matching user.
 */
package com.drarovia.training.repository;

import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.drarovia.training.module.SystemNotify;

import org.springframework.stereotype.Repository;

@Repository
public class SystemNotifyDao extends BaseDaoImpl<SystemNotify, String> {

    public void publishNotify(SystemNotify systemNotify){
        // Insert-select: every user_info row whose USER_TYPE equals the notify user type gets its
        // own unread ('U') copy stamped with the database's NOW(); no matching users inserts
        // nothing.
        DatabaseOptUtils.doExecuteSql(this,
        "insert into USER_NOTIFY (USER_CODE, NOTIFY_ID, NOTIFY_TYPE, READ_STATUS, NOTICE_TIME, NOTIFY_SUBJECT, NOTIFY_CONTENT ) " +
            " select a.user_code, ?, ?, 'U', NOW(), ?, ? " +
                " from user_info a where a.USER_TYPE  = ?",
        new Object[]{
                systemNotify.getNotifyId(),
                systemNotify.getNotifyType(),
                systemNotify.getNotifySubject(),
                systemNotify.getNotifyContent(),
                systemNotify.getNotifyUserType()
        });
    }

}
