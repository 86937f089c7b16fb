/*
 * Tracks which course plans each user has joined in USER_PLAN and what state each joined plan is
 * in. Lookups join COURSE_PLAN so they can work by plan type: the user's active plan of a type,
 * the latest START_TIME of a plan they joined with JOIN_PLAN_TYPE 'U', their highest PLAN_LEVEL,
 * and how many status 'P' plans of the type they have not yet joined. Status changes stamp
 * LAST_UPDATE_TIME from the application clock.
 */
package com.drarovia.training.repository;

import com.alibaba.fastjson2.JSONObject;
import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.DatetimeOpt;
import com.centit.support.algorithm.NumberBaseOpt;
import com.drarovia.training.module.UserPlan;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class UserPlanDao extends BaseDaoImpl<UserPlan, JSONObject> {

    public UserPlan getUserPlan(String userId, String planId) {
        return getObjectById(
            CollectionsOpt.createHashMap("userCode", userId,"planId", planId));
    }

    /**
     * Several active ('A') plans of the type may match. The query has no ORDER BY, so the first
     * row returned is the one used, and the method returns null when nothing matches.
     */
    public UserPlan getUserCurrentPlan(String userId, String planType) {
        List<UserPlan> userPlanList = listObjectsByFilter(
            " join COURSE_PLAN b on a.PLAN_ID = b.PLAN_ID " +
                " where a.USER_CODE = ? and a.USER_PLAN_STATUS = 'A' and b.PLAN_TYPE = ? ",
            new Object[]{userId, planType}, "a");
        if (userPlanList == null || userPlanList.isEmpty()) {
            return null;
        }
        return userPlanList.get(0);
    }

    public void updateUserPlanStatus(String userId, String planId, String status) {
        DatabaseOptUtils.doExecuteSql(this,
            "update USER_PLAN set USER_PLAN_STATUS = ?, LAST_UPDATE_TIME = ? " +
                "where USER_CODE = ? and PLAN_ID = ?",
            new Object[]{status, DatetimeOpt.currentUtilDate(), userId, planId});
    }

    /**
     * Considers only plans the user joined with JOIN_PLAN_TYPE 'U' and returns the latest
     * START_TIME among them.
     */
    public Date fetchLastChangePlanTime(String userId, String planType) {
        Object obj = DatabaseOptUtils.getScalarObjectQuery(this,
            "select max(a.START_TIME) as startTime from USER_PLAN a " +
                " join COURSE_PLAN b on a.PLAN_ID = b.PLAN_ID " +
                " where a.USER_CODE = ? and a.JOIN_PLAN_TYPE = 'U' and b.PLAN_TYPE = ? " ,
            new Object[]{userId, planType});
        return DatetimeOpt.castObjectToDate(obj);
    }

    /**
     * Returns the highest PLAN_LEVEL among the plans of this type the user has joined, or -1 when
     * the user has none.
     */
    public Integer fetchUserPlanLevel(String userCode, String planType) {
        Object obj = DatabaseOptUtils.getScalarObjectQuery(this,
            "select max(a.PLAN_LEVEL) as PLAN_LEVEL from COURSE_PLAN a join USER_PLAN b " +
                " on a.PLAN_ID = b.PLAN_ID where a.PLAN_TYPE = ? and b.USER_CODE=?",
            new Object[]{planType, userCode});

        return NumberBaseOpt.castObjectToInteger(obj,-1);
    }

    /**
     * Counts COURSE_PLAN rows of the type with PLAN_STATUS 'P' that have no USER_PLAN row for this
     * user, in any status; returns 0 when the query yields no value.
     */
    public Integer countUnsubscribePlan(String userCode, String planType) {
        Object obj = DatabaseOptUtils.getScalarObjectQuery(this,
            "select count(1) as PLAN_SUM from COURSE_PLAN a " +
                " where a.PLAN_TYPE = ? and a.PLAN_STATUS = 'P' " +
                " and not exists (select * from USER_PLAN b where b.PLAN_ID = a.PLAN_ID and b.USER_CODE = ? )",
            new Object[]{planType, userCode});
        return NumberBaseOpt.castObjectToInteger(obj,0);

    }

}
