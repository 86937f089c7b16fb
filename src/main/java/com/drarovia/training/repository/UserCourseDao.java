/*
 * Keeps one USER_COURSE row per user and course, holding that user's progress and score. The
 * course score is derived from USER_CASE: updateCourseScore sums the user's case scores for the
 * course and writes the total here. Other methods find the user's course in a plan with completion
 * status 'A', find the highest course serial the user has reached in a plan, and build per-case
 * training statistics for a course.
 */
package com.drarovia.training.repository;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.NumberBaseOpt;
import com.drarovia.training.module.UserCourse;

import org.springframework.stereotype.Repository;

@Repository
public class UserCourseDao extends BaseDaoImpl<UserCourse, JSONObject> {
    /**
     * Lookup by the composite key userCode plus courseId; the parameter named userId is placed
     * under the userCode key.
     */
    public UserCourse getUserCourse(String userId, String courseId) {
        return getObjectById(
            CollectionsOpt. createHashMap("userCode", userId, "courseId", courseId));
    }

    /**
     * Matches on user, plan and completionStatus 'A' together and returns a single object.
     */
    public UserCourse fetchUserCourse(String userCode, String planId) {
        return getObjectByProperties(
            CollectionsOpt.createHashMap("userCode", userCode, "planId", planId, "completionStatus", "A"));
    }

    /**
     * Takes the highest COURSE_SERIAL among the plan's courseware that has a USER_COURSE row for
     * this user in the same plan, so planId is bound twice. It returns -1 when the user has no
     * such course.
     */
    public Integer fetchUserCourseSerial(String userCode, String planId) {
        Object obj = DatabaseOptUtils.getScalarObjectQuery(this,
            "select max(a.COURSE_SERIAL) as COURSE_SERIAL " +
                " from COURSE_WARE a join USER_COURSE b " +
                " on a.COURSE_ID = b.COURSE_ID " +
                " where a.PLAN_ID = ? and b.PLAN_ID = ? and b.USER_CODE = ?",
            new Object[]{planId, planId, userCode});
        return NumberBaseOpt.castObjectToInteger(obj, -1);
    }

    /**
     * Sums USER_SCORE over the course's cases except those with CASE_TYPE 'C'; for example, cases
     * scored 40, 35 and a type 'C' case at 20 give 75. Note this filter uses CASE_TYPE, not the
     * CASE_CATALOG column that UserCaseDao uses.
     */
    public void updateCourseScore(String userId, String courseId) {
        // 先计算分数
        Object obj = DatabaseOptUtils.getScalarObjectQuery(this,
            "select sum(a.USER_SCORE) as totalScore from " +
                " USER_CASE a join CASE_INFO b on a.CASE_ID = b.CASE_ID " +
                " where a.USER_CODE = ? and b.CASE_TYPE <> 'C' and b.COURSE_ID = ?",
            new Object[]{userId, courseId});
        // With no matching rows the sum yields no value and this falls back to 0, so the course
        // score is reset to 0 rather than left unchanged.
        int totalScore = NumberBaseOpt.castObjectToInteger(obj, 0);
        // 再更新用户课程进度
        DatabaseOptUtils.doExecuteSql(this,
            "update USER_COURSE set COURSE_SCORE = ? " +
                " where USER_CODE = ? and COURSE_ID = ?",
            new Object[]{totalScore, userId, courseId});
    }

    /**
     * Per case, submit_users counts USER_CASE rows for the course, passed_users counts those with
     * pass_times above 0, and avg_score averages USER_SCORE. The left join keeps cases that have
     * no case_info row, leaving their title and score null.
     */
    public JSONArray statCourseTrainingInfo(String courseId) {
        String sqlStat = "select a.*, b.case_title, b.case_Score " +
            " from ( select uc.case_id, count(*) as submit_users, " +
            " sum(case when uc.pass_times > 0 then 1 else 0 end) as passed_users, " +
            " avg(uc.USER_SCORE) as avg_score " +
            " from " +
            "  user_case uc " +
            "  where uc.course_id = ? " +
            " group by uc.case_id) a " +
            " left join case_info b on(a.case_id = b.case_id) " +
            " order by b.CASE_SERIAL";
        return DatabaseOptUtils.listObjectsBySqlAsJson(this, sqlStat,
            new Object[]{courseId});
    }
}
