/*
 * Declares course administration as a three-level hierarchy: plans contain courses, courses
 * contain cases, and each case contains test units identified by the case id plus a serial number.
 * At each level the methods list, count, fetch, create, update, move and delete items.
 * Serial-based methods reorder an item inside its current parent, while the moveXTo methods give
 * it a different parent. Paged queries take a PageDesc along with either a map of search
 * parameters or a keyword and tag.
 */
package com.drarovia.training.service;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.module.CaseInfo;
import com.drarovia.training.module.CaseTestUnit;
import com.drarovia.training.module.CoursePlan;
import com.drarovia.training.module.CourseWare;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface CourseAssignManager {
    List<CoursePlan> listCoursePlans(String planType, boolean isPublished);
    List<CourseWare> listPlanCourses(String planId);
    List<CaseInfo> listCourseCases(String courseId);

    JSONArray searchCases(String keyword, String caseTag, PageDesc pageDesc);

    int countCourseCases(String courseId);
    int countPrivateCourses(String userCode, Date startDate);
    int countPrivateCases(String userCode, Date startDate);

    CoursePlan getCoursePlan(String planId);
    void createCoursePlan(CoursePlan planInfo);
    void updateCoursePlan(CoursePlan planInfo);
    void changePlanStatus(String planId, String status);
    String addCourse(CourseWare courseWare);
    void updateCourse(CourseWare courseWare);
    void moveCourseTo(String courseId, String planId);
    /**
     * Reorders a course inside its plan from one serial position to another, whereas moveCourseTo
     * gives the course a different plan.
     */
    void moveCourse(String planId, String courseId, Integer fromSerial, Integer toSerial);
    void changeCourseStatus(String courseId, String status);
    void deleteCourse(String courseId);

    CourseWare getCourseWare(String courseId);

    String addCase(CaseInfo caseInfo);

    List<CaseInfo> pageQueryCases(Map<String, Object> searchParams, PageDesc pageDesc);

    List<CourseWare> pageQueryCourse(Map<String, Object> searchParams, PageDesc pageDesc);

    CaseInfo getCaseInfo(String caseId);

    /**
     * Returns the case as JSON, and removeAnswer asks that answer content be stripped from the
     * result.
     */
    JSONObject fetchCaseInfo(String caseId, boolean removeAnswer);

    void updateCase(CaseInfo caseInfo);

    /**
     * Unlike moveCase, this variant takes no sort position, only the target course and the
     * isCopyTo flag.
     */
    void moveCaseTo(String caseId, String courseId, boolean isCopyTo);

    /**
     * Only the target position is passed here, while moveCourse and moveTestCase take both the
     * start and the target serial.
     */
    void moveCase(String courseId, String caseId, Integer toSerial);

    void deleteCase(String caseId);

    void updateTestCase(CaseTestUnit testUnit);

    /**
     * A test unit is addressed by its case id together with testSerial, not by an id of its own.
     */
    CaseTestUnit getTestCase(String caseId, Integer testSerial);

    void deleteTestCase(String caseId, Integer testSerial);

    void moveTestCase(String caseId, Integer fromSerial, Integer toSerial);

    void updateTestCaseSum(String caseId, Integer testCaseSum);
}
