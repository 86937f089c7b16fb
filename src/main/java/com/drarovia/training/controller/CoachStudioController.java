/*
 * Lets coaches browse published cases and courseware and manage their own private courseware and
 * cases, delegating storage to CourseAssignManager. Listing endpoints merge request parameters
 * with filter values fixed in code. Write endpoints load the stored record first and proceed only
 * when its planId is "private" and its createUser equals the session user's code; they then
 * overwrite ownership fields on the incoming object, so the client cannot reassign them. Creating
 * is capped per user by a count over the past month, and checkOwnCourse keeps cases inside private
 * courses made by the same user.
 */
package com.drarovia.training.controller;

import com.alibaba.fastjson2.JSONObject;
import com.centit.support.algorithm.DatetimeOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.dictionary.ConstValueRepo;
import com.drarovia.training.framework.auth.CertificateFilter;
import com.drarovia.training.framework.common.PageQueryResult;
import com.drarovia.training.framework.controller.BaseController;
import com.drarovia.training.framework.controller.WrapUpResponseBody;
import com.drarovia.training.framework.session.SessionDataUtils;
import com.drarovia.training.module.CaseInfo;
import com.drarovia.training.module.CourseWare;
import com.drarovia.training.module.UserInfo;
import com.drarovia.training.service.CourseAssignManager;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Date;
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

@Tag(name = "教练工作室", description = "专门给老师（userType='C')准备的功能")
@Controller
@RequestMapping("/studio")
public class CoachStudioController extends BaseController {

    @Autowired
    protected CourseAssignManager courseAssignManager;

    @Operation(summary = "查询已公开的题目", description = "分页查询已公开的题目")
    @GetMapping("/list/case")
    @WrapUpResponseBody
    @CertificateFilter
    public PageQueryResult<CaseInfo> listCourseCases(HttpServletRequest request, PageDesc pageDesc) {
        // Fixed values are put after the request parameters are collected, so they replace any
        // same-named parameters the client sends.
        Map<String, Object> filters = collectRequestParameters(request);
        filters.put("caseStatus", "P");
        filters.put("caseCatalog", "U");
        List<CaseInfo> caseInfos = courseAssignManager.pageQueryCases(filters, pageDesc);
        return PageQueryResult.createResult(caseInfos, pageDesc);
    }

    @Operation(summary = "查询用户公开的课件", description = "分页查询查询用户公开的课件")
    @GetMapping("/list/course")
    @WrapUpResponseBody
    @CertificateFilter
    public PageQueryResult<CourseWare> listUserCourse(HttpServletRequest request, PageDesc pageDesc) {
        Map<String, Object> filters = collectRequestParameters(request);
        // Only private courseware whose courseStatus is "P" is listed, whatever planId or
        // courseStatus the request carries.
        filters.put("planId", "private");
        filters.put("courseStatus", "P");
        List<CourseWare> courseWares = courseAssignManager.pageQueryCourse(filters, pageDesc);
        return PageQueryResult.createResult(courseWares, pageDesc);
    }

    @Operation(summary = "查询用户自己所出的课件", description = "分页查询用户自己所出的课件")
    @GetMapping("/owned/course")
    @WrapUpResponseBody
    @CertificateFilter
    public PageQueryResult<CourseWare> listUserOwnedCourse(HttpServletRequest request, PageDesc pageDesc) {
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        Map<String, Object> filters = collectRequestParameters(request);
        filters.put("planId", "private");
        // The creator filter comes from the session, not the request, so a user lists only their
        // own courseware.
        filters.put("createUser", currentUser.getUserCode());
        List<CourseWare> courseWares = courseAssignManager.pageQueryCourse(filters, pageDesc);
        return PageQueryResult.createResult(courseWares, pageDesc);
    }

    @Operation(summary = "获取题目内容")
    @GetMapping("/case/{caseId}")
    @WrapUpResponseBody
    @CertificateFilter
    @Parameter(name = "caseId", description = "课程题目的主键", required = true)
    public JSONObject getCaseInfo(@PathVariable("caseId") String caseId) {
        return courseAssignManager.fetchCaseInfo(caseId, false);
    }

    @Operation(summary = "新建私有题库，数据结构同课件")
    @PostMapping("/course")
    @WrapUpResponseBody
    @CertificateFilter
    public CourseWare createCourse(@RequestBody CourseWare courseWare, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // The quota window is a rolling month ending now, not the current calendar month.
        Date startDate = DatetimeOpt.addMonths(DatetimeOpt.currentUtilDate(), -1);
        // The check uses >=, so with the limit minus one items already made, one more is allowed
        // and the next is refused.
        if(courseAssignManager.countPrivateCourses(currentUser.getUserCode(), startDate) >= ConstValueRepo.MAX_PRIVATE_COURSE_SUM_PRE_MONTH) {
            throw new ObjectException(611, "用户每个月最多创建50条课件。");
        }
        courseWare.setCreateUser(currentUser.getUserCode());
        // Any other planId, including null, falls back to "private".
        if(!StringUtils.equalsAny(courseWare.getPlanId(), "public", "private")) {
            courseWare.setPlanId("private");
        }
        // A blank course type defaults to "T".
        if(StringUtils.isBlank(courseWare.getCourseType())) {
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
        // Ownership is judged from the stored record, not from the request body, so sending one's
        // own createUser in the body grants nothing.
        CourseWare dbCourseWare = courseAssignManager.getCourseWare(courseWare.getCourseId());
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        if("private".equals(dbCourseWare.getPlanId()) && StringUtils.equals(currentUser.getUserCode(), dbCourseWare.getCreateUser())) {
            // Ownership and plan are forced back onto the incoming object, so an update cannot
            // hand the course to another user or change its plan.
            courseWare.setCreateUser(currentUser.getUserCode());
            courseWare.setPlanId("private");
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
        if("private".equals(dbCourseWare.getPlanId()) && StringUtils.equals(currentUser.getUserCode(), dbCourseWare.getCreateUser())) {
            // Only courses with zero cases can be deleted, so no case is left pointing at a
            // removed course.
            if (courseAssignManager.countCourseCases(courseId) == 0) {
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
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        Date startDate = DatetimeOpt.addMonths(DatetimeOpt.currentUtilDate(), -1);
        if(courseAssignManager.countPrivateCases(currentUser.getUserCode(), startDate) >= ConstValueRepo.MAX_PRIVATE_CASE_SUM_PRE_MONTH) {
            throw new ObjectException(611, "用户每个月最多创建300条题目。");
        }
        // The target course is checked before any field is set; a blank courseId skips this check.
        checkOwnCourse(caseInfo.getCourseId(), currentUser);
        caseInfo.setCreateUser(currentUser.getUserCode());
        // New cases always get caseType "P" and, further down, caseStatus "S", whatever the client
        // sent.
        caseInfo.setCaseType("P");
        // The catalog can only end up "S" or "U". "S" needs a parent preCaseId, and any other
        // value, null included, becomes "U".
        if(!"S".equals(caseInfo.getCaseCatalog())) {
            caseInfo.setCaseCatalog("U");
        } else  if(StringUtils.isBlank(caseInfo.getPreCaseId())) {
            throw new ObjectException(611, "创建子题目时请指定父题目ID。");
        }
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
        CaseInfo dbCaseInfo = courseAssignManager.getCaseInfo(caseInfo.getCaseId());
        if(dbCaseInfo == null) {
            throw new ObjectException(604, "未找对应的题目，caseId：" + caseInfo.getCaseId());
        }
        if("private".equals(dbCaseInfo.getPlanId()) && StringUtils.equals(dbCaseInfo.getCreateUser(), currentUser.getUserCode())) {
            // The courseId from the request is checked, so an edit may also move the case into
            // another course the user owns.
            checkOwnCourse(caseInfo.getCourseId(), currentUser);
            caseInfo.setPlanId("private");
            caseInfo.setCreateUser(currentUser.getUserCode());
            // The catalog comes from the stored case, so an edit cannot switch a case between "U"
            // and "S".
            caseInfo.setCaseCatalog(dbCaseInfo.getCaseCatalog());
            // A content edit resets the status to "S", the same value a newly created case gets.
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
        if(dbCaseInfo == null) {
            throw new ObjectException(604, "未找对应的题目，caseId：" + caseInfo.getCaseId());
        }
        if("private".equals(dbCaseInfo.getPlanId()) && StringUtils.equals(dbCaseInfo.getCreateUser(), currentUser.getUserCode())) {
            checkOwnCourse(caseInfo.getCourseId(), currentUser);
            caseInfo.setPlanId("private");
            caseInfo.setCreateUser(currentUser.getUserCode());
            caseInfo.setCaseCatalog(dbCaseInfo.getCaseCatalog());
            // Unlike updateCaseInfo, a move keeps the stored status, so relocating a case does not
            // reset it.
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
        if(caseInfo == null) {
            throw new ObjectException(604, "未找对应的题目，caseId：" + caseId);
        }
        // Only "U" cases whose status is not "P" can be deleted. This runs before the ownership
        // check, so a non-owner may get 611 here instead of 403.
        if(!"U".equals(caseInfo.getCaseCatalog()) || "P".equals(caseInfo.getCaseStatus())) {
            throw new ObjectException(611, "只能删除未公开发布的题目！");
        }
        if("private".equals(caseInfo.getPlanId()) && StringUtils.equals(caseInfo.getCreateUser(), currentUser.getUserCode())) {
            courseAssignManager.deleteCase(caseId);
        } else {
            throw new ObjectException(403, "只能删除自己的题目！");
        }
    }

    /**
     * 题目只能放入用户自己创建的私有题库；没有指定题库时不检查
     */
    private void checkOwnCourse(String courseId, UserInfo currentUser) {
        // Cases without a course are allowed and need no ownership check.
        if(StringUtils.isBlank(courseId)) {
            return;
        }
        CourseWare courseWare = courseAssignManager.getCourseWare(courseId);
        // A missing course gets the same 403 as one owned by someone else or one that is not
        // private.
        if(courseWare == null || !"private".equals(courseWare.getPlanId())
                || !StringUtils.equals(currentUser.getUserCode(), courseWare.getCreateUser())) {
            throw new ObjectException(403, "题目只能放入自己创建的题库。");
        }
    }
}
