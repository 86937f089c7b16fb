/*
 * Serves the /piazza endpoints, where signed-in users build their own question banks (course
 * records with plan id "piazza") and questions, ask for questions to be made public, and users of
 * type "O" approve or reject those requests. Most write handlers read the current user from the
 * session, load the stored record through CourseAssignManager, and check that its plan id is
 * "piazza" and that the user created it. On failure they throw ObjectException with a status code.
 * Questions start in status "S" and move to "A" when the owner applies. The public list shows only
 * status "P" with catalog "U".
 */
package com.drarovia.training.controller;

import com.alibaba.fastjson2.JSONObject;
import com.centit.support.common.ObjectException;
import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.framework.auth.CertificateFilter;
import com.drarovia.training.framework.common.PageQueryResult;
import com.drarovia.training.framework.controller.BaseController;
import com.drarovia.training.framework.controller.WrapUpResponseBody;
import com.drarovia.training.framework.session.SessionDataUtils;
import com.drarovia.training.module.CaseInfo;
import com.drarovia.training.module.CourseWare;
import com.drarovia.training.module.UserFeedback;
import com.drarovia.training.module.UserInfo;
import com.drarovia.training.service.CourseAssignManager;
import com.drarovia.training.service.OperationManager;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 用户自己可以出题的广场，可对用户出的题目进行审核，决定是否公开
 **/
@Tag(name = "题目广场", description = "用户可以自行出题，并且可以申请公开")
@Controller
@RequestMapping(value = "/piazza")
public class CasePiazzaController extends BaseController {

    /**
     * Reads, stores and counts courses and questions, and backs the ownership checks in the
     * handlers and in checkOwnCourse.
     */
    @Autowired
    protected CourseAssignManager courseAssignManager;
    /**
     * Drives the review flow: the status change on apply, the pending list and the audit
     * decisions.
     */
    @Autowired
    protected OperationManager operationManager;

    @Operation(summary = "查询已公开的课件", description = "分页查询已公开的课件")
    @GetMapping("/list")
    @WrapUpResponseBody
    @CertificateFilter
    public PageQueryResult<CaseInfo> listCourseCases(HttpServletRequest request, PageDesc pageDesc) {
        // Request parameters become filters, but the fixed keys put afterwards replace any
        // client-supplied caseStatus or caseCatalog, so only published user-made questions are
        // listed.
        Map<String, Object> filters = collectRequestParameters(request);
        filters.put("caseStatus", "P");
        filters.put("caseCatalog", "U");
        List<CaseInfo> caseInfos = courseAssignManager.pageQueryCases(filters, pageDesc);
        return PageQueryResult.createResult(caseInfos, pageDesc);
    }

    @Operation(summary = "查询用户自己所出的题目", description = "分页查询用户自己所出的题目")
    @GetMapping("/owner")
    @WrapUpResponseBody
    @CertificateFilter
    public PageQueryResult<CaseInfo> listUserOwner(HttpServletRequest request, PageDesc pageDesc) {
        // createUser is put after the client filters, so passing createUser as a parameter cannot
        // list another user's questions.
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        Map<String, Object> filters = collectRequestParameters(request);
        filters.put("caseCatalog", "U");
        filters.put("createUser", currentUser.getUserCode());
        List<CaseInfo> caseInfos = courseAssignManager.pageQueryCases(filters, pageDesc);
        return PageQueryResult.createResult(caseInfos, pageDesc);
    }

    @Operation(summary = "获取题目内容")
    @GetMapping("/case/{caseId}")
    @WrapUpResponseBody
    @CertificateFilter
    @Parameter(name = "caseId", description = "课程题目的主键", required = true)
    public JSONObject getCaseInfo(@PathVariable("caseId") String caseId) {
        // No owner or status check happens here, so any certified user can read any case id.
        return courseAssignManager.fetchCaseInfo(caseId, false);
    }

    @Operation(summary = "新建私有题库，数据结构同课件")
    @PostMapping("/course")
    @WrapUpResponseBody
    @CertificateFilter
    public CourseWare createCourse(@RequestBody CourseWare courseWare, HttpServletRequest request) {
        // Owner and plan id come from the session and a constant, overwriting whatever the body
        // carried, so a new bank always belongs to the caller under plan "piazza".
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        courseWare.setCreateUser(currentUser.getUserCode());
        courseWare.setPlanId("piazza");
        // A missing or blank course type defaults to "T"; for example, a courseType of " " becomes
        // "T".
        if (StringUtils.isBlank(courseWare.getCourseType())) {
            courseWare.setCourseType("T");
        }
        courseAssignManager.addCourse(courseWare);
        return courseWare;
    }

    @Operation(summary = "修改课件内容")
    @PutMapping("/course")
    @WrapUpResponseBody
    @CertificateFilter
    public void updateCourse(@RequestBody CourseWare courseWare, HttpServletRequest request) {
        // The check uses the stored record, not the body, so a body that claims planId "piazza"
        // cannot unlock a course the caller did not create.
        CourseWare dbCourseWare = courseAssignManager.getCourseWare(courseWare.getCourseId());
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        if ("piazza".equals(dbCourseWare.getPlanId()) && StringUtils.equals(currentUser.getUserCode(), dbCourseWare.getCreateUser())) {
            // Owner and plan id are forced again, so the update cannot hand the bank to another
            // user or move it out of the piazza plan.
            courseWare.setCreateUser(currentUser.getUserCode());
            courseWare.setPlanId("piazza");
            courseAssignManager.updateCourse(courseWare);
        } else {
            throw new ObjectException(403, "用户只能修改自己创建的题库。");
        }
    }

    @Operation(summary = "删除课件内容")
    @DeleteMapping("/course/{courseId}")
    @WrapUpResponseBody
    @CertificateFilter
    public void deleteCourse(@PathVariable("courseId") String courseId, HttpServletRequest request) {
        CourseWare dbCourseWare = courseAssignManager.getCourseWare(courseId);
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        if ("piazza".equals(dbCourseWare.getPlanId()) && StringUtils.equals(currentUser.getUserCode(), dbCourseWare.getCreateUser())) {
            // A bank is deleted only when countCourseCases reports zero questions. With even one
            // question the call fails with 403 and nothing is removed.
            if(courseAssignManager.countCourseCases(courseId) == 0){
                courseAssignManager.deleteCourse(courseId);
            } else {
                throw new ObjectException(403, "用户只能删除没有题目的空题库。");
            }
        } else {
            throw new ObjectException(403, "用户只能删除自己创建的题库。");
        }
    }

    @Operation(summary = "新建课件题目内容")
    @PostMapping("/case")
    @WrapUpResponseBody
    @CertificateFilter
    public CaseInfo createCaseInfo(@RequestBody CaseInfo caseInfo, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        caseInfo.setCreateUser(currentUser.getUserCode());
        caseInfo.setPlanId("piazza");
        // checkOwnCourse runs before a blank course id is replaced, so a question with no course
        // skips the ownership check and is then filed under the shared course id "piazza".
        checkOwnCourse(caseInfo.getCourseId(), currentUser);
        if(StringUtils.isBlank(caseInfo.getCourseId())) {
            caseInfo.setCourseId("piazza");
        }

        // Type, catalog and status are forced whatever the body sent: every new question is
        // user-made ("U") and starts unpublished in status "S".
        caseInfo.setCaseType("P");
        caseInfo.setCaseCatalog("U");
        caseInfo.setCaseStatus("S");
        courseAssignManager.addCase(caseInfo);
        return caseInfo;
    }

    @Operation(summary = "修改题目内容")
    @PutMapping("/case")
    @WrapUpResponseBody
    @CertificateFilter
    public void updateCaseInfo(@RequestBody CaseInfo caseInfo, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // An unknown case id gives 604 before any ownership test.
        CaseInfo dbCaseInfo = courseAssignManager.getCaseInfo(caseInfo.getCaseId());
        if (dbCaseInfo == null) {
            throw new ObjectException(604, "未找对应的题目，caseId：" + caseInfo.getCaseId());
        }
        if ("piazza".equals(dbCaseInfo.getPlanId()) && StringUtils.equals(dbCaseInfo.getCreateUser(), currentUser.getUserCode())) {
            // Besides owning the question, the caller must own any target course named in the
            // body.
            checkOwnCourse(caseInfo.getCourseId(), currentUser);
            caseInfo.setPlanId("piazza");
            caseInfo.setCreateUser(currentUser.getUserCode());
            // Any edit resets the catalog to "U" and the status to "S", so a question that was
            // published ("P") or pending ("A") drops back to unpublished and must be applied for
            // again.
            caseInfo.setCaseCatalog("U");
            caseInfo.setCaseStatus("S");
            courseAssignManager.updateCase(caseInfo);
        } else {
            throw new ObjectException(403, "只能修改自己的题目！");
        }
    }

    @Operation(summary = "变更（移动）题目题库信息")
    @PutMapping("/case/move")
    @WrapUpResponseBody
    @CertificateFilter
    public void updateCaseInfoCourse(@RequestBody CaseInfo caseInfo, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        CaseInfo dbCaseInfo = courseAssignManager.getCaseInfo(caseInfo.getCaseId());
        if (dbCaseInfo == null) {
            throw new ObjectException(604, "未找对应的题目，caseId：" + caseInfo.getCaseId());
        }
        if ("piazza".equals(dbCaseInfo.getPlanId()) && StringUtils.equals(dbCaseInfo.getCreateUser(), currentUser.getUserCode())) {
            checkOwnCourse(caseInfo.getCourseId(), currentUser);
            caseInfo.setPlanId("piazza");
            caseInfo.setCreateUser(currentUser.getUserCode());
            // Unlike a normal edit, a move keeps the stored catalog and status, so a published
            // question stays published after changing banks.
            caseInfo.setCaseCatalog(dbCaseInfo.getCaseCatalog());
            caseInfo.setCaseStatus(dbCaseInfo.getCaseStatus());
            courseAssignManager.updateCase(caseInfo);
        } else {
            throw new ObjectException(403, "只能修改自己的题目！");
        }
    }

    @Operation(summary = "删除课件的题目内容")
    @DeleteMapping("/case/{caseId}")
    @WrapUpResponseBody
    @CertificateFilter
    public void deleteCaseInfo(@PathVariable("caseId") String caseId, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        CaseInfo caseInfo = courseAssignManager.getCaseInfo(caseId);
        if (caseInfo == null) {
            throw new ObjectException(604, "未找对应的题目，caseId：" + caseId);
        } else if (!"U".equals(caseInfo.getCaseCatalog()) || "P".equals(caseInfo.getCaseStatus())) {
            throw new ObjectException(611, "只能删除未公开发布的题目！");
        } else if ("piazza".equals(caseInfo.getPlanId()) && StringUtils.equals(caseInfo.getCreateUser(), currentUser.getUserCode())) {
            courseAssignManager.deleteCase(caseId);
        } else {
            throw new ObjectException(403, "只能删除自己的题目！");
        }
    }

    @Operation(summary = "题目申请公开")
    @PostMapping("/apply")
    @WrapUpResponseBody
    @CertificateFilter
    public void publicCase(@RequestBody CaseInfo caseInfo, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        CaseInfo dbCaseInfo = courseAssignManager.getCaseInfo(caseInfo.getCaseId());
        // Only the creator may apply; a missing case and someone else's case both give 611.
        if (dbCaseInfo == null || !StringUtils.equals(currentUser.getUserCode(), dbCaseInfo.getCreateUser())) {
            throw new ObjectException(611, "只能公开自己的题目！");
        }
        // Moves the question to status "A"; the approve and reject endpoints below then pass "P"
        // or "R" to auditCase.
        operationManager.updateCaseStatus(caseInfo.getCaseId(), "A");
    }

    @Operation(summary = "查询待审核的题目")
    @GetMapping("/review")
    @WrapUpResponseBody
    @CertificateFilter
    public PageQueryResult<CaseInfo> listReviewCase(HttpServletRequest request, PageDesc pageDesc) {
        // All request parameters go straight to OperationManager as filters, and which cases count
        // as pending is decided there.
        List<CaseInfo> caseInfoList = operationManager.listReviewCase(collectRequestParameters(request), pageDesc);
        return PageQueryResult.createResult(caseInfoList, pageDesc);
    }

    /**
     * Only users of type "O" pass the certificate filter on this endpoint and on the reject
     * endpoint below; the other endpoints name no user type.
     */
    @Operation(summary = "公开审核通过")
    @PostMapping("/audit")
    @WrapUpResponseBody
    @CertificateFilter(userType = "O")
    public void auditCase(@RequestBody UserFeedback userFeedback, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // The reviewer's user code from the session replaces any value in the body, so the
        // feedback is recorded under the signed-in reviewer.
        userFeedback.setUserCode(currentUser.getUserCode());
        // "P" is the outcome handed to auditCase, and "P" is the status that the public list
        // filters on.
        operationManager.auditCase(userFeedback, "P");
    }

    @Operation(summary = "公开审核不通过")
    @PostMapping("/reject")
    @WrapUpResponseBody
    @CertificateFilter(userType = "O")
    public void rejectCase(@RequestBody UserFeedback userFeedback, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        userFeedback.setUserCode(currentUser.getUserCode());
        // Same flow as approval, but with the outcome "R".
        operationManager.auditCase(userFeedback, "R");
    }

    /**
     * 题目只能放入用户自己创建的题库；没有指定题库时不检查
     */
    private void checkOwnCourse(String courseId, UserInfo currentUser) {
        // A blank course id returns without a check, which lets createCaseInfo fall back to the
        // shared "piazza" course.
        if (StringUtils.isBlank(courseId)) {
            return;
        }
        CourseWare courseWare = courseAssignManager.getCourseWare(courseId);
        // A missing course, a course outside plan "piazza" and a course created by someone else
        // all give the same 403, so the caller cannot tell which condition failed.
        if (courseWare == null || !"piazza".equals(courseWare.getPlanId())
                || !StringUtils.equals(currentUser.getUserCode(), courseWare.getCreateUser())) {
            throw new ObjectException(403, "题目只能放入自己创建的题库。");
        }
    }
}
