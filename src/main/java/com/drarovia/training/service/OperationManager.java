/*
 * Declares community and moderation operations in four groups. The groups are user experience
 * write-ups, which can be rated, audited and have their status changed; review and audit of cases;
 * system notifications alongside per-user notifications; and user feedback with reply threads.
 * Lists meant for display come back as JSON, while administrative queries return entity lists
 * paged by a PageDesc. Some write operations take the acting user's code together with the item
 * id.
 */
package com.drarovia.training.service;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.module.CaseInfo;
import com.drarovia.training.module.ExperienceRating;
import com.drarovia.training.module.SystemNotify;
import com.drarovia.training.module.UserExperience;
import com.drarovia.training.module.UserFeedback;
import com.drarovia.training.module.UserNotify;

import java.util.List;
import java.util.Map;

public interface OperationManager {
    UserExperience getUserExperienceById(String experienceId);

    JSONArray listPublicExperienceByRef(String relObjectId, String experienceType, String userCode);

    List<UserExperience> listUserCaseExperience(String userCode, String caseId);

    JSONArray listCaseExperience(String caseId, String planId, String status, PageDesc pageDesc);

    void saveNewExperience(UserExperience experience);
    void updateExperience(UserExperience experience);
    void updateExperienceStatus(String experienceId, String status);
    /**
     * Deletion needs the user code as well as the experience id, so the caller's identity is part
     * of the request.
     */
    void deleteExperience(String userCode, String experienceId);
    /**
     * The audit status is passed separately from the experience entity rather than read from it;
     * auditCase takes the same pair of arguments.
     */
    void auditExperience(UserExperience experience, String auditStatus);

    void ratingExperience(ExperienceRating ratingInfo);

    void updateCaseStatus(String caseId, String status);
    List<CaseInfo> listReviewCase(Map<String, Object> searchParams, PageDesc pageDesc);
    void auditCase(UserFeedback userFeedback, String auditStatus);


    List<SystemNotify> listSystemNotify(Map<String, Object> searchParams, PageDesc pageDesc);
    /**
     * When unReadOnly is true, the listing is limited to notifications that have not been read
     * yet, and the result is paged.
     */
    List<UserNotify> listUserNotify(String userCode, boolean unReadOnly, PageDesc pageDesc);
    JSONObject statUserNotify(String userCode);

    void saveNewNotify(SystemNotify notify);
    void updateNotify(SystemNotify notify);
    void deleteNotify(String notifyId);
    void publicNotify(SystemNotify notify);

    /**
     * User notifications are addressed by the user code together with the notify id.
     */
    void readUserNotify(String userCode, String notifyId);
    void deleteUserNotify(String userCode, String notifyId);


    UserFeedback getFeedbackById(String feedbackId);

    /**
     * Filters by case, plan and state and returns a paged JSON array, in the same shape as
     * listCaseExperience.
     */
    JSONArray listCaseFeedback(String caseId, String planId, String state, PageDesc pageDesc);

    List<UserFeedback> listFeedback(Map<String, Object> searchParams, PageDesc pageDesc);

    List<UserFeedback> listUserFeedback(Map<String, Object> searchParams, PageDesc pageDesc);

    void saveNewFeedback(UserFeedback userFeedback);

    /**
     * Replies to a feedback item are found through that item's feedback id.
     */
    List<UserFeedback> listReplyFeedback(String feedbackId, PageDesc pageDesc);

    void saveReplyFeedback(UserFeedback userFeedback);
    /**
     * Closing requires the user code as well as the feedback id.
     */
    void closeFeedback(String feedbackId, String userCode);
}
