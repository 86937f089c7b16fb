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

/**
 * Manages course plans, the courses in each plan, the cases in each course and each case's test
 * units.
 */
public interface CourseAssignManager {
    List<CoursePlan> listCoursePlans(String displayStatus, boolean switchToTestMode);
    List<CourseWare> listPlanCourses(String planId);
    List<CaseInfo> listCourseCases(String courseId);

    JSONArray searchCases(String keyword, String courseId, PageDesc pageDesc);

    int countCourseCases(String courseId);
    int countPrivateCourses(String userCode, Date deadLineTime);
    int countPrivateCases(String userCode, Date deadLineTime);

    CoursePlan getCoursePlan(String planId);
    void createCoursePlan(CoursePlan planInfo);
    void updateCoursePlan(CoursePlan planInfo);
    void changePlanStatus(String changeStatus, String planId);
    String addCourse(CourseWare courseWare);
    void updateCourse(CourseWare courseWare);
    void moveCourseTo(String courseId, String planId);
    void moveCourse(String courseId, String planId, Integer sortNo, Integer toSortNo);
    void changeCourseStatus(String changeStatus, String courseId);
    void deleteCourse(String courseId);

    CourseWare getCourseWare(String courseId);

    String addCase(CaseInfo caseInfo);

    List<CaseInfo> pageQueryCases(Map<String, Object> searchParams, PageDesc pageDesc);

    List<CourseWare> pageQueryCourse(Map<String, Object> searchParams, PageDesc pageDesc);

    CaseInfo getCaseInfo(String caseId);

    JSONObject fetchCaseInfo(String caseId, boolean caseAnswer);

    void updateCase(CaseInfo caseInfo);

    /**
     * Unlike moveCase, this variant takes no sort position, only the target course and the
     * inCourse flag.
     */
    void moveCaseTo(String caseId, String courseId, boolean inCourse);

    void moveCase(String caseId, String courseId, Integer sortNo);

    void deleteCase(String caseId);

    void updateTestCase(CaseTestUnit testUnit);

    /**
     * A test unit is addressed by its case id together with cutNo, not by an id of its own.
     */
    CaseTestUnit getTestCase(String caseId, Integer cutNo);

    void deleteTestCase(String caseId, Integer cutNo);

    void moveTestCase(String caseId, Integer sortNo, Integer cutNo);

    void updateTestCaseSum(String caseId, Integer inNum);
}
