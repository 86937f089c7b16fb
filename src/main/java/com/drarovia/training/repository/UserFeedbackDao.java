/*
 * Maintains user feedback rows: it changes their status, counts replies, and lists case-related
 * feedback for handling. Both update methods stamp LAST_UPDATE_TIME from the application clock
 * through DatetimeOpt. The list method joins CASE_INFO, narrows the results by optional state,
 * case and plan, and pages them newest first.
 */
package com.drarovia.training.repository;

import com.alibaba.fastjson2.JSONArray;
import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.support.algorithm.DatetimeOpt;
import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.module.UserFeedback;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class UserFeedbackDao extends BaseDaoImpl<UserFeedback, String> {
    /**
     * The reply count and the status change in a single statement, so every recorded reply also
     * sets the feedback to the given state.
     */
    public void increaseReplySum(String feedbackId, String state) {
        DatabaseOptUtils.doExecuteSql(this,
            "update USER_FEEDBACK set REPLY_SUM = REPLY_SUM + 1, FEEDBACK_STATUE = ? " +
                " , LAST_UPDATE_TIME = ? " +
                " where FEEDBACK_ID = ?",
            new Object[]{state, DatetimeOpt.currentUtilDate(), feedbackId});
    }

    public void updateFeedBackState(String feedbackId, String state) {
        DatabaseOptUtils.doExecuteSql(this,
            "update USER_FEEDBACK set FEEDBACK_STATUE = ? , LAST_UPDATE_TIME = ? " +
                " where FEEDBACK_ID = ?",
            new Object[]{state, DatetimeOpt.currentUtilDate(), feedbackId});
    }

    /**
     * Covers only FEEDBACK_TYPE 'P' rows whose REL_OBJECT_ID matches a case. Rows without a
     * matching CASE_INFO entry are dropped by the inner join.
     */
    public JSONArray listCaseFeedback(String caseId, String planId, String state, PageDesc pageDesc) {
        String sqlSen = "select a.FEEDBACK_ID, a.USER_CODE, a.FEEDBACK_STATUE, a.FEEDBACK_CONTENT, " +
            " a.NEED_CALL_BACK,a.BACK_PHONE, a.FEEDBACK_TIME, a.LAST_UPDATE_TIME, a.REL_OBJECT_ID, b.CASE_ID, b.CASE_TITLE, b.PLAN_ID, b.COURSE_ID " +
            " from USER_FEEDBACK a join CASE_INFO b on (a.REL_OBJECT_ID = b.CASE_ID) " +
            " where a.FEEDBACK_TYPE = 'P' ";
        List<Object> params = new ArrayList<>();
        // A blank state means no status filter; each appended clause adds its parameter at the
        // same moment so the placeholders stay aligned.
        if(StringUtils.isNotBlank(state)) {
            sqlSen += " and a.FEEDBACK_STATUE = ? ";
            params.add(state);
        }

        if (StringUtils.isNotBlank(caseId)) {
            sqlSen += " and a.REL_OBJECT_ID = ? ";
            params.add(caseId);
        }

        if (StringUtils.isNotBlank(planId)) {
            sqlSen += " and b.PLAN_ID = ? ";
            params.add(planId);
        }

        sqlSen += " order by a.LAST_UPDATE_TIME desc";
        return DatabaseOptUtils.listObjectsBySqlAsJson(this, sqlSen, params.toArray(), pageDesc);
    }

}
