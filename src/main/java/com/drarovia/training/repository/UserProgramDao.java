/*
 * Runs per-user queries and updates on the USER_PROGRAM table. It counts and lists a user's
 * submissions for one case, renames or deletes programs, and keeps a program's stored size in step
 * with its code before an update. One method also reads USER_COURSE joined with COURSE_WARE and
 * merges both result rows into a single statistics map.
 */
package com.drarovia.training.repository;

import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.NumberBaseOpt;
import com.drarovia.training.module.UserProgram;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class UserProgramDao extends BaseDaoImpl<UserProgram, String> {

    /**
     * 用户在某一道考题上的提交次数
     *
     * @param userCode 用户
     * @param caseId 题目Id
     * @return 提交次数
     */
    public int countUserCaseProgram(String userCode, String caseId) {
        // count(1) always returns exactly one row, and its scalar value is cast to int with 0 as
        // the default.
        Object obj = DatabaseOptUtils.getScalarObjectQuery(this, "select count(1) as programSum from USER_PROGRAM up where up.USER_CODE = ? and up.CASE_ID = ?", new Object[]{userCode, caseId});
        return NumberBaseOpt.castObjectToInteger(obj, 0);
    }

    /**
     * 更新程序名称
     *
     * @param programId   程序id
     * @param programName 程序名称
     */
    public void updateProgramName(String programId, String programName) {
        // Only PROGRAM_NAME is written; an unknown programId matches no row and nothing changes.
        DatabaseOptUtils.doExecuteSql(this, "update USER_PROGRAM up set up.PROGRAM_NAME = ? where up.PROGRAM_ID = ?", new Object[]{programName, programId});
    }

    public List<UserProgram> listUserCaseProgram(String userCode, String caseId) {
        // The map keys are entity property names, not column names, and both must match. So it
        // returns the same rows that countUserCaseProgram counts.
        return listObjectsByProperties(CollectionsOpt.createHashMap("userCode", userCode, "caseId", caseId));
    }


    public void deleteUserProgramByCourseId(String userCode, String courseId) {
        // Removes every program of this user in the given course in one statement.
        DatabaseOptUtils.doExecuteSql(this, "delete from USER_PROGRAM where user_code = ? and COURSE_ID = ?", new Object[]{userCode, courseId});
    }

    /**
     * 统计用户程序相关信息
     *
     * @param userCode 用户代码
     * @return 用户程序相关统计
     */
    public Map<String, Object> statUserProgram(String userCode) {
        //用户的做题情况
        String sql = "select count(distinct case_id) as case_sum, " +
                " count(distinct case when PASS_CASE_SUM>0 then case_id else null end ) as passed_case_sum, " +
                " sum(TEST_CASE_SUM) as submit_times, sum(PASS_CASE_SUM) as passed_times" +
                " from user_program up where up.user_code = ?";

        // Distinct counts turn several submissions into one case. Rows (A, pass 0), (A, pass 2)
        // and (B, pass 0) give case_sum 2 and passed_case_sum 1, while the two sums add the raw
        // test and pass counts over all rows.
        Map<String, Object> programStat = DatabaseOptUtils.getObjectBySqlAsJson(this, sql, new Object[]{userCode});

        //用户的课程完成情况
        sql = "select sum(case when ci.COURSE_TYPE='T' and uc.COMPLETION_STATUS ='C' then 1 else 0 end ) as passed_course_sum, " +
                " sum(case when ci.COURSE_TYPE='T' and uc.COMPLETION_STATUS !='C' then 1 else 0 end ) as skip_course_sum, " +
                " sum(case when ci.COURSE_TYPE='Q' and uc.COURSE_SCORE >= ci.BY_STANDARD then 1 else 0 end ) as passed_test_sum, " +
                " sum(case when ci.COURSE_TYPE='Q' and uc.COURSE_SCORE < ci.BY_STANDARD then 1 else 0 end ) as failed_test_sum" +
                " from USER_COURSE uc join COURSE_WARE ci on uc.COURSE_ID = ci.COURSE_ID " +
                " where uc.USER_CODE = ?";

        // Each course is split by type: 'T' by completion status and 'Q' by score against
        // BY_STANDARD. A row whose status or score is null fails both tests of its pair under SQL
        // comparison rules, so it is counted in neither.
        Map<String, Object> courseStat = DatabaseOptUtils.getObjectBySqlAsJson(this, sql, new Object[]{userCode});

        // The two queries use different aliases, so the merge yields one map holding all eight
        // figures.
        return CollectionsOpt.unionTwoMap(programStat, courseStat);
    }

    public void updateUserProgram(UserProgram userProgram) {
        // StringUtils.length gives 0 for null code. Setting the size first keeps it equal to the
        // code being saved.
        userProgram.setProgramSize(StringUtils.length(userProgram.getProgramCode()));
        updateObject(userProgram);
    }

}
