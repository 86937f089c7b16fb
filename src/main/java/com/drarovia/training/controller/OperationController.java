/*
 * Exposes HTTP endpoints under /operation for three groups of records: user experiences with
 * ratings and a publish-and-review flow, system and per-user notifications, and user feedback with
 * replies. Every handler hands its work to the one shared OperationManager. Most handlers first
 * read the current user from the request session, then either stamp that user code onto the
 * incoming object or use it as a query filter. Owner actions on experiences load the stored record
 * first and throw error 611 on a mismatch. Status changes use fixed codes. List endpoints pass the
 * same PageDesc to the manager and to the PageQueryResult builder.
 */
package com.drarovia.training.controller;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.support.algorithm.BooleanBaseOpt;
import com.centit.support.algorithm.DatetimeOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.framework.auth.CertificateFilter;
import com.drarovia.training.framework.common.PageQueryResult;
import com.drarovia.training.framework.controller.BaseController;
import com.drarovia.training.framework.controller.WrapUpResponseBody;
import com.drarovia.training.framework.session.SessionDataUtils;
import com.drarovia.training.module.ExperienceRating;
import com.drarovia.training.module.SystemNotify;
import com.drarovia.training.module.UserExperience;
import com.drarovia.training.module.UserFeedback;
import com.drarovia.training.module.UserInfo;
import com.drarovia.training.module.UserNotify;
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
 * The userType of each method's CertificateFilter sets who may call it. Values used here are "V",
 * "P", "OM" and "OPM", and some methods give no userType at all.
 */
@Tag(name = "运维接口", description = "运维接口，管理用户通知、反馈，心得")
@Controller
@RequestMapping("/operation")
public class OperationController extends BaseController {
    /**
     * The only collaborator and the only field, so the controller keeps no request state between
     * calls.
     */
    @Autowired
    protected OperationManager operationManager;

    @Operation(summary = "获取单个心得")
    @GetMapping("/exp/{expId}")
    @WrapUpResponseBody
    @CertificateFilter
    public UserExperience getUserExperience(@PathVariable("expId") String expId) {
        // Looks the record up by id alone and runs no owner check here, so any caller who passes
        // the filter can fetch any experience.
        return operationManager.getUserExperienceById(expId);
    }


    @Operation(summary = "查询题目公开心得")
    @GetMapping("/publicExp/{caseId}")
    @Parameter(name = "caseId", description = "题目ID", required = true)
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public JSONArray listExpByCase(@PathVariable("caseId") String caseId, HttpServletRequest request) {
        // Queries with the reference type fixed to "C" and passes the viewer's user code as a
        // third argument, leaving the manager to shape the list for that viewer.
        UserInfo userInfo = SessionDataUtils.assertGetSessionUser(request);
        return operationManager.listPublicExperienceByRef(caseId, "C", userInfo.getUserCode());
    }


    @Operation(summary = "查询用户题目心得, 不包括已公开的心得（题解）")
    @GetMapping("/userExps/{caseId}")
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public List<UserExperience> listUserExps(@PathVariable("caseId") String caseId, HttpServletRequest request) {
        // The case comes from the path and the owner from the session, so callers only get their
        // own experiences for that case.
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        return operationManager.listUserCaseExperience(currentUser.getUserCode(), caseId);
    }


    @Operation(summary = "查询待审核用户心得， 三个参数 String caseId, String planId, String status")
    @GetMapping("/reviewExps")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public PageQueryResult<Object> listReviewExps(String caseId, String planId, String status, PageDesc pageDesc) {
        // All three filters are optional query parameters. The manager returns a JSONArray rather
        // than entities, so createJSONArrayResult wraps it instead of createResult.
        JSONArray jsonArray = operationManager.listCaseExperience(caseId, planId, status, pageDesc);
        return PageQueryResult.createJSONArrayResult(jsonArray, pageDesc);
    }


    @Operation(summary = "新建心得")
    @PostMapping("/exp")
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public UserExperience createExperience(@RequestBody UserExperience userExperience, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // The owner is always overwritten from the session, so a body cannot create an experience
        // under another user's code.
        userExperience.setUserCode(currentUser.getUserCode());
        // A null, empty or whitespace-only type falls back to "S". Any non-blank type is kept
        // exactly as sent.
        if (StringUtils.isBlank(userExperience.getExperienceType())) {
            userExperience.setExperienceType("S");
        }
        operationManager.saveNewExperience(userExperience);
        // Returns the same instance given to saveNewExperience, so any field the manager sets on
        // it while saving shows up in the response.
        return userExperience;
    }


    @Operation(summary = "修改心得")
    @PutMapping("/exp")
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public void updateExperience(@RequestBody UserExperience userExperience, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // The stored record, not the body, decides ownership, and a userCode sent in the body
        // plays no part in the check. A missing record and a record owned by someone else both end
        // in the same 611 error.
        UserExperience storedExperience = operationManager.getUserExperienceById(userExperience.getExperienceId());
        if (storedExperience == null
                || !StringUtils.equals(currentUser.getUserCode(), storedExperience.getUserCode())) {
            throw new ObjectException(611, "只能修改自己的心得！");
        }
        // After the check, the submitted body goes to the manager as received.
        operationManager.updateExperience(userExperience);
    }


    @Operation(summary = "删除心得")
    @DeleteMapping("/exp/{expId}")
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public void deleteExperience(@PathVariable String expId, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // Sends both the session user code and the id, so any owner check for deletion happens
        // inside the manager.
        operationManager.deleteExperience(currentUser.getUserCode(), expId);
    }


    @Operation(summary = "评价心得")
    @PostMapping("/ratingExp")
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public void ratingExperience(@RequestBody ExperienceRating experienceRating, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // The rater is always the session user, which replaces any userCode in the body.
        experienceRating.setUserCode(currentUser.getUserCode());
        operationManager.ratingExperience(experienceRating);
    }


    @Operation(summary = "心得申请公开")
    @PostMapping("/exp/apply")
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public void publicExperience(@RequestBody UserExperience userExperience, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // Only experienceId is read from the body. Unlike withdraw, this check accepts the record
        // in any current status.
        UserExperience storedExperience = operationManager.getUserExperienceById(userExperience.getExperienceId());
        if (storedExperience == null
                || !StringUtils.equals(currentUser.getUserCode(), storedExperience.getUserCode())) {
            throw new ObjectException(611, "只能公开自己的心得！");
        }
        // Sets the status to "A"; withdraw below only acts on records in this status.
        operationManager.updateExperienceStatus(userExperience.getExperienceId(), "A");
    }


    @Operation(summary = "撤回心得申请公开")
    @PostMapping("/exp/withdraw")
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public void withdrawExperience(@RequestBody UserExperience userExperience, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        UserExperience storedExperience = operationManager.getUserExperienceById(userExperience.getExperienceId());
        // Three conditions must all hold: the record exists, the caller owns it, and its stored
        // status is "A". For example, a stored status of "D" fails the third test and throws 611.
        if (storedExperience == null
                || !StringUtils.equals(currentUser.getUserCode(), storedExperience.getUserCode())
                || !StringUtils.equals(storedExperience.getExperienceStatus(), "A")) {
            throw new ObjectException(611, "只能撤回自己申请公开中的心得！");
        }
        // A successful withdraw moves the status from "A" to "D".
        operationManager.updateExperienceStatus(userExperience.getExperienceId(), "D");
    }



    @Operation(summary = "心得公开审核通过")
    @PostMapping("/exp/audit")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void auditExperience(@RequestBody UserExperience userExperience, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // The reviewer and review time are set on the server and replace any body values. Audit
        // and reject differ only in the code sent, "P" here and "R" below.
        userExperience.setReviewer(currentUser.getUserCode());
        userExperience.setReviewTime(DatetimeOpt.currentUtilDate());
        operationManager.auditExperience(userExperience, "P");
    }


    @Operation(summary = "心得公开审核不通过")
    @PostMapping("/exp/reject")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void rejectExperience(@RequestBody UserExperience userExperience, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        userExperience.setReviewer(currentUser.getUserCode());
        userExperience.setReviewTime(DatetimeOpt.currentUtilDate());
        // Same stamping as audit. Only the code "R" differs.
        operationManager.auditExperience(userExperience, "R");
    }

    @Operation(summary = "查看系统通知")
    @GetMapping("/notify")
    @WrapUpResponseBody
    @CertificateFilter(userType = "OM")
    public PageQueryResult<SystemNotify> listSystemNotify(PageDesc pageDesc, HttpServletRequest request) {
        // The inherited helper builds the filters from the request parameters and passes them on
        // unchanged, with no parameter forced here.
        Map<String, Object> filters = collectRequestParameters(request);
        List<SystemNotify> objects = operationManager.listSystemNotify(filters, pageDesc);
        return PageQueryResult.createResult(objects, pageDesc);
    }


    @Operation(summary = "新建通知")
    @PostMapping("/notify")
    @WrapUpResponseBody
    @CertificateFilter(userType = "OM")
    public SystemNotify saveNewNotify(@RequestBody SystemNotify systemNotify, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // The editor is stamped from the session on create and publish, but updateNotify below
        // sets no editor.
        systemNotify.setEditUserCode(currentUser.getUserCode());
        operationManager.saveNewNotify(systemNotify);
        return systemNotify;
    }


    @Operation(summary = "修改通知")
    @PutMapping("/notify")
    @WrapUpResponseBody
    @CertificateFilter(userType = "OM")
    public void updateNotify(@RequestBody SystemNotify systemNotify) {
        // The body goes to the manager with no stamping and no checks in this controller.
        operationManager.updateNotify(systemNotify);
    }


    @Operation(summary = "删除通知")
    @DeleteMapping("/notify/{notifyId}")
    @WrapUpResponseBody
    @CertificateFilter(userType = "OM")
    public void deleteNotify(@PathVariable String notifyId) {
        operationManager.deleteNotify(notifyId);
    }

    @Operation(summary = "发布通知")
    @PutMapping("/notify/publish")
    @WrapUpResponseBody
    @CertificateFilter(userType = "OM")
    public void publicNotify(@RequestBody SystemNotify systemNotify, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        systemNotify.setEditUserCode(currentUser.getUserCode());
        // Publishing needs a non-blank notifyUserType and throws 611 before the manager is called.
        // The editor code is set first, but nothing uses it if the check throws.
        if (StringUtils.isBlank(systemNotify.getNotifyUserType())) {
            throw new ObjectException(611, "通知的用户类型为空，不能发布!");
        }
        operationManager.publicNotify(systemNotify);
    }

    @Operation(summary = "查看用户通知")
    @GetMapping("/userNotify")
    @WrapUpResponseBody
    @CertificateFilter
    public PageQueryResult<UserNotify> listUserNotify(String unreadOnly,
                                                      PageDesc pageDesc,
                                                      HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        // unreadOnly arrives as a string and is converted with a default of false, so leaving the
        // parameter out lists all of the user's notifications.
        List<UserNotify> notifies = operationManager.listUserNotify(currentUser.getUserCode(),
                BooleanBaseOpt.castObjectToBoolean(unreadOnly, false),
                pageDesc);
        return PageQueryResult.createResult(notifies, pageDesc);
    }



    @Operation(summary = "查看用户通知统计信息，统计总数用于提示")
    @GetMapping("/statUserNotify")
    @WrapUpResponseBody
    @CertificateFilter
    public JSONObject statUserNotify(HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // With no session user, returns a new object holding unreadNotifyCount 0 and skips the
        // manager entirely.
        if(currentUser == null) {
            JSONObject noNotify = new JSONObject();
            noNotify.put("unreadNotifyCount", 0);
            return noNotify;
        } else {
            return operationManager.statUserNotify(currentUser.getUserCode());
        }
    }

    @Operation(summary = "阅读通知")
    @PostMapping("/readUserNotify/{notifyId}")
    @WrapUpResponseBody
    @CertificateFilter
    public void readUserNotify(@PathVariable String notifyId, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        // Scoped by the session user's code, so the notifyId is resolved together with that user
        // in the manager.
        operationManager.readUserNotify(currentUser.getUserCode(), notifyId);
    }


    @Operation(summary = "阅读通知")
    @DeleteMapping("/deleteUserNotify/{notifyId}")
    @WrapUpResponseBody
    @CertificateFilter
    public void deleteUserNotify(@PathVariable String notifyId, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        // Same scoping as readUserNotify: the caller's user code and the notifyId go together.
        operationManager.deleteUserNotify(currentUser.getUserCode(), notifyId);
    }


    @Operation(summary = "获取单个反馈")
    @GetMapping("/feedback/{feedbackId}")
    @WrapUpResponseBody
    @CertificateFilter
    public UserFeedback getFeedback(@PathVariable("feedbackId") String feedbackId) {
        // Looks the feedback up by id alone and applies no user filter here.
        return operationManager.getFeedbackById(feedbackId);
    }


    @Operation(summary = "查看系统反馈信息 feedbackType =  S ")
    @GetMapping("/feedback")
    @WrapUpResponseBody
    @CertificateFilter(userType = "OM")
    public PageQueryResult<UserFeedback> listFeedback(PageDesc pageDesc, HttpServletRequest request) {
        Map<String, Object> filters = collectRequestParameters(request);
        // Runs after the request parameters are collected, so a caller-supplied feedbackType is
        // always replaced with "S".
        filters.put("feedbackType", "S");
        List<UserFeedback> objects = operationManager.listFeedback(filters, pageDesc);
        return PageQueryResult.createResult(objects, pageDesc);
    }


    @Operation(summary = "查询待回复的题目相关反馈信息，三个参数 String caseId, String planId, String state ")
    @GetMapping("/caseFeedback")
    @WrapUpResponseBody
    @CertificateFilter(userType = "OPM")
    public PageQueryResult<Object> listCaseFeedback(String caseId, String planId, String state, PageDesc pageDesc) {
        // Follows the same pattern as listReviewExps: optional filters, a JSONArray result, and
        // JSON-array paging.
        JSONArray jsonArray = operationManager.listCaseFeedback(caseId, planId, state, pageDesc);
        return PageQueryResult.createJSONArrayResult(jsonArray, pageDesc);
    }


    @Operation(summary = "查看用户反馈信息 feedbackType S / P；relFeedbackId = caseId")
    @GetMapping("/userFeedback")
    @WrapUpResponseBody
    @CertificateFilter
    public PageQueryResult<UserFeedback> listUserFeedback(PageDesc pageDesc, HttpServletRequest request) {
        UserInfo userInfo = SessionDataUtils.assertGetSessionUser(request);

        Map<String, Object> filters = collectRequestParameters(request);
        // Put after collecting, so any userCode query parameter is overwritten and callers only
        // list their own feedback.
        filters.put("userCode", userInfo.getUserCode());
        List<UserFeedback> objects = operationManager.listUserFeedback(filters, pageDesc);
        return PageQueryResult.createResult(objects, pageDesc);
    }


    @Operation(summary = "查看反馈回复信息")
    @GetMapping("/replyFeedback/{feedBackId}")
    @WrapUpResponseBody
    @CertificateFilter
    public PageQueryResult<UserFeedback> listReplyFeedback(@PathVariable("feedBackId") String feedBackId, PageDesc pageDesc) {
        // Lists the entries linked to the parent feedback id from the path, paged by pageDesc.
        List<UserFeedback> objects = operationManager.listReplyFeedback(feedBackId, pageDesc);
        return PageQueryResult.createResult(objects, pageDesc);
    }


    @Operation(summary = "新建反馈信息")
    @PostMapping("/feedback")
    @WrapUpResponseBody
    @CertificateFilter
    public UserFeedback saveNewFeedback(@RequestBody UserFeedback userFeedback, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        // Both recordUser and userCode take the session user, overriding the body. The saved
        // instance is returned as it stands after saving.
        userFeedback.setRecordUser(currentUser.getUserCode());
        userFeedback.setUserCode(currentUser.getUserCode());
        operationManager.saveNewFeedback(userFeedback);
        return userFeedback;
    }


    @Operation(summary = "回复反馈信息")
    @PostMapping("/replyFeedback")
    @WrapUpResponseBody
    @CertificateFilter
    public UserFeedback replyFeedback(@RequestBody UserFeedback userFeedback, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        // Stamped the same way as new feedback. The link to the parent entry relies on fields in
        // the body that the manager reads.
        userFeedback.setRecordUser(currentUser.getUserCode());
        userFeedback.setUserCode(currentUser.getUserCode());
        operationManager.saveReplyFeedback(userFeedback);
        return userFeedback;
    }


    @Operation(summary = "关闭反馈信息")
    @PutMapping("/closeFeedback")
    @WrapUpResponseBody
    @CertificateFilter
    public UserFeedback closeFeedback(@RequestBody UserFeedback userFeedback, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        // Only feedbackId from the body and the caller's code reach the manager. The response
        // echoes the submitted body instead of reloading the stored record.
        operationManager.closeFeedback(userFeedback.getFeedbackId(), currentUser.getUserCode());
        return userFeedback;
    }
}
