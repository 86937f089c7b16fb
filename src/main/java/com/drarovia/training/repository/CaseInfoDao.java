/*
 * Reads and maintains CASE_INFO rows, which this code splits by CASE_CATALOG. 'C' rows are
 * numbered within a course, 'S' rows are numbered under the parent named in PRE_CASE_ID, and 'U'
 * rows are counted per creator. Counts run a scalar SQL query and cast the result to int. The
 * serial methods shift a whole range of CASE_SERIAL values in one UPDATE and are paired with
 * updateCaseSerial, which sets a single row's serial by CASE_ID.
 */
package com.drarovia.training.repository;

import com.alibaba.fastjson2.JSONArray;
import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.NumberBaseOpt;
import com.drarovia.training.module.CaseInfo;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class CaseInfoDao extends BaseDaoImpl<CaseInfo, String> {

    /**
     * 根据课程编号获取所有的主案例
     * @param courseId 课程编号
     * @param includeSubCase 是否包括子案例
     * @return 主案例
     */
    public List<CaseInfo> listCourseCases(String courseId, boolean includeSubCase){
        // When includeSubCase is true, only courseId is matched, so rows of every catalog in the
        // course come back; otherwise the extra caseCatalog 'C' property keeps only the
        // course-level rows.
        if(includeSubCase) {
            return listObjectsByProperties(CollectionsOpt.createHashMap("courseId", courseId));
        }
        return listObjectsByProperties(
                CollectionsOpt.createHashMap("courseId", courseId,
                 "caseCatalog", "C"));
    }

    /**
     * 统计一门课程的主任务数量
     * @param courseId 课程编号
     * @return 课程的任务数量
     */
    public int countCourseCases(String courseId) {
        // count(1) always returns one row, so a course with no 'C' rows gives 0.
        return NumberBaseOpt.castObjectToInteger(
            DatabaseOptUtils.getScalarObjectQuery(this,
            "select count(1) as caseSum from CASE_INFO where COURSE_ID = ? and CASE_CATALOG = 'C' ",
                new Object[]{courseId}));
    }

    /**
     * 统计一个人从开始时间起创建的自定义任务数量
     * @param userCode 创建人
     * @param startDate 开始时间
     * @return 自定义任务数量
     */
    public int countPrivateCase(String userCode,Date startDate) {
        // The start bound is inclusive, so a 'U' row created exactly at startDate is counted.
        return NumberBaseOpt.castObjectToInteger(
                DatabaseOptUtils.getScalarObjectQuery(this,
                        "select count(1) as caseSum from CASE_INFO " +
                                "where CREATE_USER = ? and CREATE_TIME >= ? and CASE_CATALOG = 'U' ",
                        new Object[]{userCode,startDate}));
    }

    /**
     * 统计复合性任务包含的子任务数量
     * @param preCaseId 复合性任务编号
     * @return int 子任务数量
     */
    public int countSubCases(String preCaseId) {
        // Only 'S' rows under the parent are counted, while listSubCases and
        // listSubCasesWithLazyColumns match on PRE_CASE_ID alone.
        return  NumberBaseOpt.castObjectToInteger(
                DatabaseOptUtils.getScalarObjectQuery(this,
                        "select count(1) as caseSum from CASE_INFO where PRE_CASE_ID = ? and CASE_CATALOG = 'S' ",
                        new Object[]{preCaseId}));
    }

    /**
     * 列举一个任务包含的子任务
     * @param preCaseId 复合性任务编号
     * @param removeAnswer 删除答案
     * @param removeTips 删除程序模板
     * @return 子任务
     */
    public JSONArray listSubCases(String preCaseId, boolean removeAnswer, boolean removeTips) {
        // The column list is built in pieces, and each optional fragment ends in ", " so the fixed
        // tail still forms a valid list. With removeAnswer true and removeTips false,
        // STANDARD_ANSWER is left out and PROGRAM_TEMPLATE stays; rows come back as JSON in
        // CASE_SERIAL order.
        String sql = "select CASE_ID, CASE_CATALOG, CASE_TYPE, CASE_STATUS, COURSE_ID, PLAN_ID, " +
                "CASE_TITLE, CASE_CONTENT, CASE_SERIAL, CASE_SCORE, ";
        if(!removeAnswer){
            sql+=  "STANDARD_ANSWER, ";
        }
        if(!removeTips){
            sql+=  "PROGRAM_TEMPLATE, ";
        }
        sql+=  "CASE_GRADE, PRE_CASE_ID, OPTIONS_SUM, TEST_SUM, FAVOR_SCORE, PASSED_USER, TIME_LIMIT, " +
                "SPACE_LIMIT, COMPARISON_MODE, JUDGING_CODE,CASE_TAGS, " +
                "CREATE_USER, CREATE_TIME  from CASE_INFO where PRE_CASE_ID = ? order by CASE_SERIAL";
        return DatabaseOptUtils.listObjectsBySqlAsJson(this, sql, new Object[]{preCaseId});
    }

    /**
     * Loads every column of each row under the parent as CaseInfo objects, with no catalog filter
     * and no ORDER BY.
     */
    public List<CaseInfo> listSubCasesWithLazyColumns(String preCaseId){
        return listObjectsBySql("select a.* from CASE_INFO a where a.PRE_CASE_ID = ?",
                new Object[]{preCaseId});
    }


    /**
     * Only a 'C' row holding the serial counts; 'S' or 'U' rows with the same serial do not.
     */
    public boolean isExistSerial(String courseId, Integer courseSerial) {
        return NumberBaseOpt.castObjectToInteger(
            DatabaseOptUtils.getScalarObjectQuery(this,
            "select count(1) as hasCase from CASE_INFO where COURSE_ID=? and CASE_CATALOG='C' and CASE_SERIAL=?",
            new Object[]{courseId, courseSerial})) > 0;
    }

    /**
     * Shifts the course-level rows between the two serials, both ends included, so that toSerial
     * is freed. Moving 2 to 5 turns 2,3,4,5 into 1,2,3,4; moving 5 to 2 turns 2,3,4,5 into
     * 3,4,5,6. The row at fromSerial is shifted too, so its CASE_ID has to be read before the
     * shift and its serial set to toSerial afterwards with updateCaseSerial. Equal serials take
     * the second branch and add one to that single row. A null serial fails when unboxed for the
     * comparison.
     */
    public void moveCaseSerial(String courseId, Integer fromSerial, Integer toSerial) {
        if (fromSerial < toSerial) {
            DatabaseOptUtils.doExecuteSql(this,
            "update CASE_INFO set CASE_SERIAL=CASE_SERIAL-1 where COURSE_ID = ? and CASE_CATALOG = 'C' and CASE_SERIAL >= ? and CASE_SERIAL <= ?",
                new Object[]{courseId, fromSerial, toSerial});
        } else {
            DatabaseOptUtils.doExecuteSql(this,
            "update CASE_INFO set CASE_SERIAL=CASE_SERIAL+1 where COURSE_ID = ? and CASE_CATALOG = 'C' and CASE_SERIAL >= ? and CASE_SERIAL <= ?",
                new Object[]{courseId, toSerial, fromSerial});
        }
    }

    /**
     * Closes the gap left at fromSerial: every 'C' row above it moves down one, so serials 1,3,4
     * left after removing 2 become 1,2,3.
     */
    public void removeCaseSerial(String courseId,Integer fromSerial){
        DatabaseOptUtils.doExecuteSql(this,
                "update CASE_INFO set CASE_SERIAL = CASE_SERIAL - 1 where COURSE_ID = ? and CASE_CATALOG = 'C' and CASE_SERIAL > ? ",
                new Object[]{courseId, fromSerial});
    }

    /**
     * Same range shift as moveCaseSerial, scoped to the 'S' rows of one parent; the moved row is
     * again read before the shift and set afterwards.
     */
    public void moveSubCaseSerial(String preCaseId, Integer fromSerial, Integer toSerial) {
        if (fromSerial < toSerial) {
            DatabaseOptUtils.doExecuteSql(this,
                "update CASE_INFO set CASE_SERIAL = CASE_SERIAL - 1 where PRE_CASE_ID = ? and CASE_CATALOG = 'S' and CASE_SERIAL >= ? and CASE_SERIAL <= ?",
                new Object[]{preCaseId, fromSerial, toSerial});
        } else {
            DatabaseOptUtils.doExecuteSql(this,
                "update CASE_INFO set CASE_SERIAL = CASE_SERIAL + 1 where PRE_CASE_ID = ? and CASE_CATALOG = 'S' and CASE_SERIAL >= ? and CASE_SERIAL <= ?",
                new Object[]{preCaseId, toSerial, fromSerial});
        }
    }

    /**
     * Same gap closing as removeCaseSerial, for the 'S' rows of one parent.
     */
    public void removeSubCaseSerial(String preCaseId,Integer fromSerial){
        DatabaseOptUtils.doExecuteSql(this,
                "update CASE_INFO set CASE_SERIAL = CASE_SERIAL - 1 where PRE_CASE_ID = ? and CASE_CATALOG = 'S' and CASE_SERIAL > ? ",
                new Object[]{preCaseId,  fromSerial});
    }

    /**
     * Matches rows by PRE_CASE_ID in any catalog, so the parent row is not matched here by its own
     * CASE_ID.
     */
    public void moveSubCaseCourse(String preCaseId, String newCourseId,String planId){
        DatabaseOptUtils.doExecuteSql(this,
                "update CASE_INFO set COURSE_ID = ?, PLAN_ID = ?  where PRE_CASE_ID = ? ",
                new Object[]{ newCourseId, planId, preCaseId});
    }

    public CaseInfo getCaseBySerial(String courseId, Integer caseSerial) {
        return getObjectByProperties(
                CollectionsOpt.createHashMap("courseId", courseId, "caseSerial", caseSerial));
    }

    public void updateCaseSerial(String caseId, Integer newSerial) {
        DatabaseOptUtils.doExecuteSql(this,
                "update CASE_INFO set CASE_SERIAL = ? where CASE_ID = ?",
                new Object[]{newSerial, caseId});
    }

    public void updateCaseTestSum(String caseId, Integer testSum) {
        DatabaseOptUtils.doExecuteSql(this,
                "update CASE_INFO set TEST_SUM = ? where CASE_ID = ?",
                new Object[]{testSum, caseId});
    }

    public void updateCaseStatus(String caseId, String status) {
        DatabaseOptUtils.doExecuteSql(this,
                "update CASE_INFO set CASE_STATUS = ? where CASE_ID = ?",
                new Object[]{status, caseId});
    }

    /**
     * Sums the scores of every row under the parent, whatever its catalog. Scores 10, 20 and 30
     * give 10+20+30=60. With no children the SQL sum is NULL and 0 is stored.
     */
    public void updateCompoundCaseScore(String preCaseId) {
        // The sum is read first and written by a second statement onto the row whose CASE_ID is
        // preCaseId, so the stored total reflects the child scores only as of this call.
        Object obj = DatabaseOptUtils.getScalarObjectQuery(this,
                "select sum(b.CASE_SCORE) from CASE_INFO b " +
                        "where b.PRE_CASE_ID = ? ",
                new Object[]{preCaseId});
        DatabaseOptUtils.doExecuteSql(this,
                "update CASE_INFO a set a.CASE_SCORE = ?  where a.CASE_ID = ?",
                new Object[]{NumberBaseOpt.castObjectToInteger(obj, 0), preCaseId});
    }

}
