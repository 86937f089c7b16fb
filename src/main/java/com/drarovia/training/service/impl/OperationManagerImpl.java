/*
 * Applies the business rules for user experiences (write-ups tied to a case) and their ratings and
 * audits, for case audits, for system and per-user notifications, and for feedback threads,
 * storing everything through six DAOs. Each method checks or stamps single-letter status codes on
 * an entity and then calls one or more DAO methods. Both audit methods write a review record and
 * then a UserNotify row for the author unless the author is the reviewer. Rule violations throw
 * ObjectException with code 611, and each public method runs inside a Spring transaction.
 */
package com.drarovia.training.service.impl;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.DatetimeOpt;
import com.centit.support.algorithm.UuidOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.dictionary.ConstValueRepo;
import com.drarovia.training.module.CaseInfo;
import com.drarovia.training.module.ExperienceRating;
import com.drarovia.training.module.SystemNotify;
import com.drarovia.training.module.UserExperience;
import com.drarovia.training.module.UserFeedback;
import com.drarovia.training.module.UserNotify;
import com.drarovia.training.repository.CaseInfoDao;
import com.drarovia.training.repository.ExperienceRatingDao;
import com.drarovia.training.repository.SystemNotifyDao;
import com.drarovia.training.repository.UserExperienceDao;
import com.drarovia.training.repository.UserFeedbackDao;
import com.drarovia.training.repository.UserNotifyDao;
import com.drarovia.training.service.OperationManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OperationManagerImpl implements OperationManager {

    @Autowired
    private UserFeedbackDao userFeedbackDao;

    @Autowired
    private UserExperienceDao userExperienceDao;

    @Autowired
    private ExperienceRatingDao experienceRatingDao;

    @Autowired
    private CaseInfoDao caseInfoDao;

    @Autowired
    private UserNotifyDao userNotifyDao;

    @Autowired
    private SystemNotifyDao systemNotifyDao;

    @Override
    public List<UserExperience> listUserCaseExperience(String userCode, String caseId) {
        // Four filters go to the DAO: the user, type "C", the case id matched against relObjectId,
        // and an experienceStatus_ne entry for "P".
        return userExperienceDao.listObjectsByProperties(CollectionsOpt.createHashMap(
                "userCode", userCode,
                "experienceType", "C",
                "experienceStatus_ne", "P",
                "relObjectId", caseId));
    }


    @Override
    public UserExperience getUserExperienceById(String expId) {
        return userExperienceDao.getObjectById(expId);
    }


    @Override
    public JSONArray listPublicExperienceByRef(String relObjectId, String experienceType, String userCode) {
        return userExperienceDao.listPublicExperienceByRef(relObjectId, experienceType, userCode);
    }


    @Override
    public JSONArray listCaseExperience(String caseId, String planId, String status, PageDesc pageDesc) {
        return userExperienceDao.listCaseExperience(caseId, planId, status, pageDesc);
    }


    @Override
    public void saveNewExperience(UserExperience userExperience) {
        // Only type "C" experiences are limited. The first check caps the user's total on this
        // case at MAX_EXPERIENCE_PRE_CASE. The second check refuses any further "C" experience
        // once countUserPrivateExperience finds one for this user and case, even when the total is
        // under the cap.
        if ("C".equals(userExperience.getExperienceType())) {
            int pc = userExperienceDao.countUserExperience(userExperience.getUserCode(), userExperience.getRelObjectId());
            if (pc >= ConstValueRepo.MAX_EXPERIENCE_PRE_CASE) {
                throw new ObjectException(611,
                        "一个题目最多可以创建5心得！");
            }
            pc = userExperienceDao.countUserPrivateExperience(userExperience.getUserCode(), userExperience.getRelObjectId());
            if (pc > 0) {
                throw new ObjectException(611,
                        "一个题目只能创建一个私有心得作为您的笔记！");
            }
        }
        // The status is forced to "S" whatever the caller sent, so a new experience can never be
        // created directly as "P".
        userExperience.setExperienceStatus("S");
        userExperienceDao.saveNewObject(userExperience);
    }

    @Override
    public void updateExperience(UserExperience userExperience) {
        UserExperience storedExperience = userExperienceDao.getObjectById(userExperience.getExperienceId());
        // Both sides are checked: the incoming object may not set "P", and a stored record already
        // at "P" may not be overwritten. When no stored record exists, only the incoming status is
        // tested before updateObject runs.
        if ("P".equals(userExperience.getExperienceStatus()) ||
                (storedExperience != null && "P".equals(storedExperience.getExperienceStatus()))) {
            throw new ObjectException(611, "已公开的心得不能编辑！");
        }
        userExperienceDao.updateObject(userExperience);
    }

    @Override
    public void updateExperienceStatus(String experienceId, String status) {
        userExperienceDao.updateExperienceStatus(experienceId, status);
    }

    @Override
    public void deleteExperience(String userCode, String experienceId) {
        UserExperience userExperience = userExperienceDao.getObjectById(experienceId);
        // A missing id and someone else's experience both give the same "only your own" error, so
        // callers cannot tell which case applied.
        if (userExperience == null || !StringUtils.equals(userCode, userExperience.getUserCode())) {
            throw new ObjectException(611, "只能删除自己的心得！");
        }
        if ("P".equals(userExperience.getExperienceStatus())) {
            throw new ObjectException(611, "已公开的心得不能删除！");
        }
        userExperienceDao.deleteObjectById(experienceId);
    }

    @Override
    public void auditExperience(UserExperience userExperience, String auditStatus) {
        // Only "R" or "P" is accepted. Any other value, including null, throws before anything is
        // written.
        if (!StringUtils.equalsAny(auditStatus,
                "R",
                "P")) {
            throw new ObjectException(611, "审核状态不正确！");
        }
        userExperience.setExperienceStatus(auditStatus);
        String comments = userExperience.getReviewComments();
        // Default wording is filled in only when the reviewer left no comment, so the notification
        // content below always has a non-blank comment appended.
        if (StringUtils.isBlank(comments)) {
            if ("R".equals(auditStatus)) {
                userExperience.setReviewComments("题解公开审核未获通过！");
            } else {
                userExperience.setReviewComments("题解公开审核通过！");
            }
        }

        userExperienceDao.updateReviewInfo(userExperience);

        // The notification is skipped when the reviewer is the author. StringUtils.equals also
        // treats two nulls as equal, so an experience with no author and no reviewer gets no
        // notification.
        if (!StringUtils.equals(userExperience.getUserCode(), userExperience.getReviewer())) {
            UserNotify userNotify = new UserNotify();
            userNotify.setUserCode(userExperience.getUserCode());
            // Each notification gets a fresh 22-character id, starts as read status "U", and is
            // linked back to the experience through relOptType "Experience" and relOptId.
            userNotify.setNotifyId(UuidOpt.getUuidAsString22());
            userNotify.setNoticeTime(DatetimeOpt.currentUtilDate());
            userNotify.setNotifyType("O");
            userNotify.setRelOptType("Experience");
            userNotify.setRelOptId(userExperience.getExperienceId());
            userNotify.setReadStatus("U");
            if ("R".equals(auditStatus)) {
                userNotify.setNotifySubject("您提交的题解 " + userExperience.getExperienceTitle() + " 公开审核未获通过！");
                userNotify.setNotifyContent("您提交的题解公开审核未获通过！\n" + userExperience.getReviewComments());
            } else {
                userNotify.setNotifySubject("您提交的题解 " + userExperience.getExperienceTitle() + " 公开审核通过！");
                userNotify.setNotifyContent("您提交的题解公开审核通过！\n" + userExperience.getReviewComments());
            }
            userNotifyDao.saveNewObject(userNotify);
        }
    }

    @Override
    public void ratingExperience(ExperienceRating experienceRating) {
        // checkHaveRating blocks a second rating by the same rater. The rating row is saved first,
        // then the experience's stored rating is updated from it, in the same transaction.
        if (experienceRatingDao.checkHaveRating(experienceRating)) {
            throw new ObjectException(611,
                    "用户已经做过了评价，不能重复评价！");
        }
        experienceRatingDao.saveNewObject(experienceRating);
        userExperienceDao.updateUserExperienceRating(experienceRating);
    }

    @Override
    public void updateCaseStatus(String caseId, String status) {
        caseInfoDao.updateCaseStatus(caseId, status);
    }

    @Override
    public List<CaseInfo> listReviewCase(Map<String, Object> filters, PageDesc pageDesc) {
        // This writes into the caller's map and overrides any caseStatus the caller gave, so the
        // map must be mutable and the list is always limited to status "A".
        filters.put("caseStatus", "A");
        return caseInfoDao.listObjectsByProperties(filters, pageDesc);
    }

    @Override
    public void auditCase(UserFeedback userFeedback, String auditStatus) {
        // The case is found through the feedback's relObjectId. Its status is then set to
        // auditStatus exactly as passed.
        CaseInfo caseInfo = caseInfoDao.getObjectById(userFeedback.getRelObjectId());
        caseInfoDao.updateCaseStatus(caseInfo.getCaseId(), auditStatus);

        // Any auditStatus other than "R" takes the approval wording when no feedback text was
        // given.
        if (StringUtils.isBlank(userFeedback.getFeedbackContent())) {
            if ("R".equals(auditStatus)) {
                userFeedback.setFeedbackContent("题目公开审核未获通过！");
            } else {
                userFeedback.setFeedbackContent("题目公开审核通过！");
            }
        }
        // The audit outcome is kept as a feedback row of type "G" on the case.
        userFeedback.setFeedbackType("G");
        userFeedbackDao.saveNewObject(userFeedback);

        // The recipient is the case creator, and the audit's user code is the auditor. No
        // notification is sent when the two are the same.
        if (!StringUtils.equals(caseInfo.getCreateUser(), userFeedback.getUserCode())) {
            UserNotify userNotify = new UserNotify();
            userNotify.setUserCode(caseInfo.getCreateUser());
            userNotify.setNotifyId(UuidOpt.getUuidAsString22());
            userNotify.setNoticeTime(DatetimeOpt.currentUtilDate());
            userNotify.setNotifyType("O");
            userNotify.setRelOptType("Case");
            userNotify.setRelOptId(caseInfo.getCaseId());
            userNotify.setReadStatus("U");
            if ("R".equals(auditStatus)) {
                userNotify.setNotifySubject("您提交的题目 " + caseInfo.getCaseTitle() + " 公开审核未获通过！");
                userNotify.setNotifyContent("您提交的题目公开审核未获通过！\n" + userFeedback.getFeedbackContent());
            } else {
                userNotify.setNotifySubject("您提交的题目 " + caseInfo.getCaseTitle() + " 公开审核通过！");
                userNotify.setNotifyContent("您提交的题目公开审核通过！\n" + userFeedback.getFeedbackContent());
            }
            userNotifyDao.saveNewObject(userNotify);
        }
    }

    @Override
    public List<SystemNotify> listSystemNotify(Map<String, Object> filters, PageDesc pageDesc) {
        return systemNotifyDao.listObjectsByProperties(filters, pageDesc);
    }

    @Override
    public List<UserNotify> listUserNotify(String userCode, boolean unreadOnly, PageDesc pageDesc) {
        return userNotifyDao.listUserNotify(userCode, unreadOnly, pageDesc);
    }

    @Override
    public JSONObject statUserNotify(String userCode) {
        return userNotifyDao.statUserNotify(userCode);
    }

    @Override
    public void saveNewNotify(SystemNotify systemNotify) {
        // New system notices always start in status "D". Only publicNotify moves them to "F".
        systemNotify.setNotifyStatus("D");
        systemNotifyDao.saveNewObject(systemNotify);
    }

    @Override
    public void updateNotify(SystemNotify systemNotify) {
        SystemNotify storedNotify = systemNotifyDao.getObjectById(systemNotify.getNotifyId());
        // This is the same two-sided guard as updateExperience, applied to status "F": neither the
        // incoming nor the stored notice may be final.
        if ("F".equals(systemNotify.getNotifyStatus()) ||
                (storedNotify != null && "F".equals(storedNotify.getNotifyStatus()))) {
            throw new ObjectException(611,
                    "正式通知不能编辑！");
        }
        systemNotifyDao.updateObject(systemNotify);
    }

    @Override
    public void deleteNotify(String notifyId) {
        SystemNotify systemNotify = systemNotifyDao.getObjectById(notifyId);
        // A missing notice is not an error here; deleteObjectById is still called with the id.
        if (systemNotify != null && "F".equals(systemNotify.getNotifyStatus())) {
            throw new ObjectException(611,
                    "正式通知不能删除！");
        }
        systemNotifyDao.deleteObjectById(notifyId);
    }

    @Override
    public void publicNotify(SystemNotify systemNotify) {
        // The stored record is reloaded, and only the user type and editor are copied from the
        // argument. The field-list updateObject then writes just these four columns, so any other
        // changes in the argument are ignored. publishNotify receives the record with status "F"
        // already set.
        SystemNotify fullNotify = systemNotifyDao.getObjectById(systemNotify.getNotifyId());
        fullNotify.setNoticeTime(DatetimeOpt.currentUtilDate());
        fullNotify.setNotifyUserType(systemNotify.getNotifyUserType());
        fullNotify.setEditUserCode(systemNotify.getEditUserCode());
        fullNotify.setNotifyStatus("F");

        systemNotifyDao.updateObject(
                CollectionsOpt.createList("noticeTime", "notifyStatus", "notifyUserType", "editUserCode"),
                fullNotify);

        systemNotifyDao.publishNotify(fullNotify);
    }

    @Override
    public void readUserNotify(String userCode, String notifyId) {
        userNotifyDao.readUserNotify(userCode, notifyId);
    }

    @Override
    public void deleteUserNotify(String userCode, String notifyId) {
        userNotifyDao.deleteUserNotify(userCode, notifyId);
    }

    @Override
    public UserFeedback getFeedbackById(String feedbackId) {
        return userFeedbackDao.getObjectById(feedbackId);
    }


    @Override
    public JSONArray listCaseFeedback(String caseId, String planId, String state, PageDesc pageDesc) {
        return userFeedbackDao.listCaseFeedback(caseId, planId, state, pageDesc);
    }


    @Override
    public List<UserFeedback> listFeedback(Map<String, Object> filters, PageDesc pageDesc) {
        return userFeedbackDao.listObjectsByProperties(filters, pageDesc);
    }


    @Override
    public List<UserFeedback> listUserFeedback(Map<String, Object> filters, PageDesc pageDesc) {
        return userFeedbackDao.listObjectsByProperties(filters, pageDesc);
    }


    @Override
    public void saveNewFeedback(UserFeedback userFeedback) {
        // New feedback always starts with status "U", whatever the caller supplied.
        userFeedback.setFeedbackStatue("U");
        userFeedbackDao.saveNewObject(userFeedback);
    }


    @Override
    public List<UserFeedback> listReplyFeedback(String feedBackId, PageDesc pageDesc) {
        // Replies are the rows of type "R" whose relFeedbackId points at the given feedback.
        return userFeedbackDao.listObjectsByProperties(CollectionsOpt.createHashMap(
                "relFeedbackId", feedBackId,
                "feedbackType", "R"), pageDesc);
    }


    @Override
    public void saveReplyFeedback(UserFeedback userFeedback) {
        // The reply type is forced to "R", and the parent feedback must exist or the save fails
        // with 611.
        userFeedback.setFeedbackType("R");
        UserFeedback relFeedback = userFeedbackDao.getObjectById(userFeedback.getRelFeedbackId());
        if (relFeedback == null) {
            throw new ObjectException(611,
                    "关联反馈信息：" + userFeedback.getRelFeedbackId() + "不存在，请检查数据完整性！");
        }
        // The status passed to increaseReplySum depends on who replies. When the parent's author
        // replies in their own thread the value is "U"; any other user gives "R". The reply row
        // itself is stored with "R".
        String feedbackStatue = StringUtils.equals(relFeedback.getUserCode(), userFeedback.getUserCode()) ?
                "U" : "R";
        userFeedback.setFeedbackStatue("R");
        // The parent's reply count is increased before the reply row is inserted, in the same
        // transaction.
        userFeedbackDao.increaseReplySum(userFeedback.getRelFeedbackId(), feedbackStatue);
        userFeedbackDao.saveNewObject(userFeedback);
    }

    @Override
    public void closeFeedback(String feedbackId, String userCode) {
        UserFeedback relFeedback = userFeedbackDao.getObjectById(feedbackId);
        if (relFeedback == null) {
            throw new ObjectException(611,
                    "关联反馈信息：" + feedbackId + "不存在，请检查数据完整性！");
        }
        // Only the feedback's author may close it; closing sets its state to "C".
        if (!StringUtils.equals(relFeedback.getUserCode(), userCode)) {
            throw new ObjectException(611,
                    "反馈信息：" + feedbackId + "不是当前用户，不能关闭！");
        }
        userFeedbackDao.updateFeedBackState(feedbackId, "C");
    }

}
