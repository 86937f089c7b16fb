/*
 * Reads and maintains the COURSE_WARE rows of a plan: listing, finding the next published course
 * by serial, shifting serials, summing a score from CASE_INFO and moving a course with its cases
 * to another plan. Serial changes follow the case pattern: shift a range, then set the moved row's
 * serial by COURSE_ID.
 */
package com.drarovia.training.repository;

import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.NumberBaseOpt;
import com.drarovia.training.module.CourseWare;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("courseWareDao")
public class CourseWareDao extends BaseDaoImpl<CourseWare, String> {

    /**
     * 根据课程计划编号获取所有的课程
     * @param planId 计划编号
     * @return List
     */
    public List<CourseWare> listPlanCourses(String planId){
        return listObjectsByProperties(CollectionsOpt.createHashMap("planId", planId));
    }


    /**
     * Returns the published ('P') course with the smallest serial above serial: serials 1, 2, 4
     * with serial 2 give the course at 4, and serial 4 gives null.
     */
    public CourseWare fetchNextCourses(String planId, Integer serial){
        List<CourseWare> courseWares = listObjectsByFilter(
                " where PLAN_ID = ? and COURSE_STATUS ='P' and COURSE_SERIAL> ? order by COURSE_SERIAL limit 2",
                new Object[]{planId,serial});
        return courseWares!=null && !courseWares.isEmpty()? courseWares.get(0) : null;
    }

    /**
     * Courses of any status count, not only published ones.
     */
    public boolean isExistSerial(String planId, Integer courseSerial) {
        return NumberBaseOpt.castObjectToInteger(
                DatabaseOptUtils.getScalarObjectQuery(this,
               "select count(1) as hasCourse from COURSE_WARE where PLAN_ID=? and COURSE_SERIAL=?",
                new Object[]{planId, courseSerial})) > 0;
    }


    /**
     * Shifts every course of the plan between the two serials, ends included, so that toSerial is
     * freed. Moving 2 to 4 turns 2,3,4 into 1,2,3, so the moved course's id is read first and its
     * serial set to toSerial afterwards.
     */
    public void moveCourseSerial(String planId, Integer fromSerial, Integer toSerial) {
        if (fromSerial < toSerial) {
            DatabaseOptUtils.doExecuteSql(this,
                    "update COURSE_WARE set COURSE_SERIAL=COURSE_SERIAL-1 where PLAN_ID=? and COURSE_SERIAL>=? and COURSE_SERIAL<=?",
                    new Object[]{planId, fromSerial, toSerial});
        } else {
            DatabaseOptUtils.doExecuteSql(this,
                    "update COURSE_WARE set COURSE_SERIAL=COURSE_SERIAL+1 where PLAN_ID=? and COURSE_SERIAL>=? and COURSE_SERIAL<=?",
                    new Object[]{planId, toSerial, fromSerial});
        }
    }


    public CourseWare getCourseBySerial(String planId, Integer courseSerial) {
        return getObjectByProperties(
                CollectionsOpt.createHashMap("planId", planId, "courseSerial", courseSerial));
    }

    public void updateCourseSerial(String courseId, Integer newSerial) {
        DatabaseOptUtils.doExecuteSql(this,
                "update COURSE_WARE set COURSE_SERIAL=? where COURSE_ID=?",
                new Object[]{newSerial, courseId});
    }


    /**
     * The correlated subquery sums CASE_SCORE over every case of the course whose CASE_TYPE is
     * neither 'C' nor 'R', in any catalog; with no such case, SUM is NULL and TOTAL_SCORE is set
     * to NULL.
     */
    public void updateCourseTotalScore(String courseId) {
        DatabaseOptUtils.doExecuteSql(this,
                "update COURSE_WARE a set a.TOTAL_SCORE=(select sum(b.CASE_SCORE) from CASE_INFO b " +
                        " where ( b.CASE_TYPE <> 'C' and  b.CASE_TYPE <> 'R' ) and  b.COURSE_ID = a.COURSE_ID) where a.COURSE_ID = ?",
                new Object[]{courseId});
    }

    /**
     * The second statement keeps CASE_INFO.PLAN_ID equal to the course's new plan.
     */
    public void moveCourseTo(String courseId, String planId) {
        DatabaseOptUtils.doExecuteSql(this,
                "update COURSE_WARE set PLAN_ID=? where COURSE_ID=?",
                new Object[]{planId, courseId});

        DatabaseOptUtils.doExecuteSql(this,
                "update CASE_INFO set PLAN_ID=? where COURSE_ID=?",
                new Object[]{planId, courseId});
    }


    /**
     * Counts one creator's courses from startDate onward, inclusive, whose PLAN_ID is the literal
     * 'public' or 'private'.
     */
    public int countPrivateCourse(String userCode, Date startDate) {
        return NumberBaseOpt.castObjectToInteger(
                DatabaseOptUtils.getScalarObjectQuery(this,
                        "select count(1) as courseSum  from COURSE_WARE " +
                                " where CREATE_USER = ? and CREATE_TIME >= ?  and ( PLAN_ID = 'public' or PLAN_ID = 'private' )",
                        new Object[]{userCode,startDate}));
    }
}
