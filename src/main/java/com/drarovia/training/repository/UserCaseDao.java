/*
 * Reads and updates each user's progress on individual cases in USER_CASE, usually by joining
 * CASE_INFO to filter by course or by parent case. Scores flow upward: updateCaseScore records one
 * attempt on a case, and updateCompoundCaseScore then rolls up the scores of a parent's
 * 'S'-catalog child cases into the parent's own row. The two stat methods return grouped counts as
 * JSON rows for reporting, and resetUserCaseByCourseId puts a user's whole course back to status
 * 'A'.
 */
package com.drarovia.training.repository;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.NumberBaseOpt;
import com.drarovia.training.module.UserCase;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class UserCaseDao extends BaseDaoImpl<UserCase, JSONObject> {
    /**
     * The key is a composite of userCode and caseId, which is why the DAO's id type is a
     * JSONObject map rather than a single string.
     */
    public UserCase getUserCase(String userCode, String caseId) {
        return getObjectById(
            CollectionsOpt.createHashMap("userCode", userCode, "caseId", caseId));
    }

    /**
     * The "a" argument is the alias of the USER_CASE entity table, so the filter text can join
     * CASE_INFO as b and match the course through the case rather than through USER_CASE itself.
     */
    public List<UserCase> listUserCourseCase(String userCode, String courseId) {
        return listObjectsByFilter(
            " join CASE_INFO b on a.CASE_ID = b.CASE_ID where a.USER_CODE = ? and b.COURSE_ID = ?",
            new Object[]{userCode, courseId}, "a");
    }

    /**
     * Returns the user's row for the case itself plus rows for cases whose PRE_CASE_ID points at
     * it, which is one level of children only.
     */
    public List<UserCase> listUserCaseWithSub(String userCode, String caseId) {
        return listObjectsByFilter(
            " join CASE_INFO b on a.CASE_ID = b.CASE_ID where a.USER_CODE = ? and ( b.CASE_ID = ? or b.PRE_CASE_ID = ? )",
            new Object[]{userCode, caseId, caseId}, "a");
    }

    /**
     * The sum is taken before the update so the parent's total reflects its children's current
     * scores. For example, child scores of 30 and 50 set the parent row to 80 with status 'C'.
     */
    public void updateCompoundCaseScore(String userCode, String preCaseId) {
        // 先计算分数
        Object obj = DatabaseOptUtils.getScalarObjectQuery(this,
            "select sum(a.USER_SCORE) as totalScore " +
                " from USER_CASE a join CASE_INFO b on a.CASE_ID = b.CASE_ID " +
                " where a.USER_CODE = ? and b.CASE_CATALOG='S' and b.PRE_CASE_ID = ?",
            new Object[]{userCode, preCaseId});
        // With no matching child rows, sum() yields no value and the cast falls back to 0, so the
        // parent is still marked 'C' with a score of 0.
        int totalScore = NumberBaseOpt.castObjectToInteger(obj, 0);
        // 再更新复合案例的分数和状态
        DatabaseOptUtils.doExecuteSql(this,
            "update USER_CASE set USER_SCORE = ?, TRAIN_STATUS='C' " +
                " where USER_CODE = ? and CASE_ID = ?",
            new Object[]{totalScore, userCode, preCaseId});
    }

    /**
     * caseScore and caseStatus are written exactly as passed, and LAST_UPDATE_TIME comes from the
     * database clock rather than the JVM.
     */
    public void updateCaseScore(String userCode, String caseId,
                                String caseStatus,
                                Integer caseScore,
                                boolean passed ) {
        // Both branches add one to TRY_TIMES; only a passed attempt also adds one to PASS_TIMES.
        String sqlSen = passed ?
            "update USER_CASE set USER_SCORE = ?, TRAIN_STATUS = ?, " +
                " PASS_TIMES = PASS_TIMES + 1 , TRY_TIMES = TRY_TIMES +1," +
                " LAST_UPDATE_TIME = NOW() " +
                " where USER_CODE = ? and CASE_ID = ?" :
            "update USER_CASE set USER_SCORE = ?, TRAIN_STATUS = ?, " +
                " TRY_TIMES = TRY_TIMES +1," +
                " LAST_UPDATE_TIME = NOW() " +
                " where USER_CODE = ? and CASE_ID = ?";

        // Both SQL variants take their placeholders in the same order, so one parameter array
        // serves either branch.
        DatabaseOptUtils.doExecuteSql(this,sqlSen,
            new Object[]{caseScore, caseStatus, userCode, caseId});
    }

    /**
     * This filters on USER_CASE's own COURSE_ID column, whereas listUserCourseCase reaches the
     * course through CASE_INFO. Status 'A' is also the value that statCaseScoreInfo leaves out.
     */
    public void resetUserCaseByCourseId(String userCode, String courseId) {
        DatabaseOptUtils.doExecuteSql(this,
            "update USER_CASE set TRAIN_STATUS = 'A', USER_SCORE= 0, " +
                " CASE_RECORD = null, TRY_TIMES = 0, PASS_TIMES = 0 " +
                " where USER_CODE = ? and COURSE_ID = ?",
            new Object[]{userCode, courseId});
    }

    /**
     * Each row is a histogram bucket, and score_sum holds the number of users at that score. For
     * example, three users at 80 and one at 60 produce the rows (80, 3) and (60, 1).
     */
    public JSONArray statCaseScoreInfo(String caseId) {
        String sqlStat = "select USER_SCORE , count(*) as score_sum " +
            " from user_case " +
            " where case_id = ? and TRAIN_STATUS <> 'A'" +
            " group by USER_SCORE";
        return DatabaseOptUtils.listObjectsBySqlAsJson(this, sqlStat, new Object[]{caseId});
    }

    /**
     * This counts submissions in user_program for one case, grouped by PROGRAM_STATUS, with no
     * user filter and no status exclusion.
     */
    public JSONArray statProgramInfo(String caseId) {
        String sqlStat = "select PROGRAM_STATUS , count(*) as submit_sum " +
            " from user_program" +
            " where case_id = ? " +
            " group by PROGRAM_STATUS";
        return DatabaseOptUtils.listObjectsBySqlAsJson(this, sqlStat, new Object[]{caseId});
    }
}
