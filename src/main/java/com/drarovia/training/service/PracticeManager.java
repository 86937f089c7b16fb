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

/**
 * The learner's side of training: subscribed plans, courses, case answers and submitted programs.
 */
public interface PracticeManager {
    JSONArray listUserPlans(String appId, String displayStatus);

    void subscribeCoursePlan(String userCode, String authStatus);

    void unsubscribeCoursePlan(String userCode, String authStatus);

    JSONArray listUserCourses(String appId);

    JSONArray listUserCompletedCourses(String appId, boolean caseAnswer, boolean picProgram, boolean editableVideo, PageDesc pageDesc);

    JSONObject fetchUserCourseDetail(String userCode, String appId);

    JSONObject fetchUserCaseInfo(String appId, String userCode);

    void completeCourse(UserInfo userInfo, String appId);

    JSONObject submitCaseAnswer(UserCase userCase);

    void addCaseProgram(UserProgram userProgram);

    /**
     * Saved programs are addressed by jobId throughout this interface.
     */
    void updateProgramName(String programName, String jobId);

    UserProgram getUserProgramById(String jobId);

    List<UserProgram> listUserPrograms(String userCode, String appId);

    /**
     * This overload is paged and returns JSON, while the one above returns entities for a single
     * user and app.
     */
    JSONArray listUserPrograms(String subjectId, String authStatus, String userCode, PageDesc pageDesc);

    ResponseData submitCaseProgram(UserProgram userProgram);

    void deleteCaseProgram(String jobId);

    void saveProgramRunData(ProgramDto programDto, JSONObject runData);

    CaseInfo getCaseInfo(String inUnit);

    void restTest(String appId, String userCode);

    Map<String, Object> statUserProgram(String userCode);

    JSONObject statCaseTrainingInfo(String userCode);
}
