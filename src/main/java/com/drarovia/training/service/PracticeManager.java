/*
 * Declares the learner-side training flow. A user subscribes to course plans, lists and opens the
 * user's courses and cases, completes courses, and submits answers and programs for cases. Saved
 * programs can be renamed, deleted and given run data. Views for display come back as JSON, while
 * single programs and cases are returned as entities. The statistics methods summarise one user's
 * programs and the training activity on one case.
 */
package com.drarovia.training.service;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.dto.ProgramDto;
import com.drarovia.training.framework.common.ResponseData;
import com.drarovia.training.module.CaseInfo;
import com.drarovia.training.module.UserCase;
import com.drarovia.training.module.UserInfo;
import com.drarovia.training.module.UserProgram;

import java.util.List;
import java.util.Map;

public interface PracticeManager {
    JSONArray listUserPlans(String userCode, String planType);

    void subscribeCoursePlan(String userCode, String planId);

    void unsubscribeCoursePlan(String userCode, String planId);

    JSONArray listUserCourses(String userCode);

    /**
     * Each of the three flags narrows the list of completed courses, and the result is paged.
     */
    JSONArray listUserCompletedCourses(String userCode, boolean onlySkip, boolean notFullMark, boolean activity, PageDesc pageDesc);

    JSONObject fetchUserCourseDetail(String userCode, String courseId);

    JSONObject fetchUserCaseInfo(String userCode, String caseId);

    void completeCourse(UserInfo userInfo, String courseId);

    /**
     * Returns a JSON result, while submitCaseProgram reports its outcome as a ResponseData.
     */
    JSONObject submitCaseAnswer(UserCase userCase);

    void addCaseProgram(UserProgram userProgram);

    /**
     * Saved programs are addressed by programId throughout this interface.
     */
    void updateProgramName(String programId, String programName);

    UserProgram getUserProgramById(String programId);

    List<UserProgram> listUserPrograms(String userCode, String caseId);

    /**
     * This overload is paged and returns JSON, while the one above returns entities for a single
     * user and case.
     */
    JSONArray listUserPrograms(String caseId, String qt, String userCode, PageDesc pageDesc);

    ResponseData submitCaseProgram(UserProgram userProgram);

    void deleteCaseProgram(String programId);

    void saveProgramRunData(ProgramDto programDto, JSONObject runData);

    CaseInfo getCaseInfo(String caseId);

    /**
     * The reset is limited to one user and one course.
     */
    void resetTest(String userCode, String courseId);

    Map<String, Object> statUserProgram(String userCode);

    JSONObject statCaseTrainingInfo(String caseId);
}
