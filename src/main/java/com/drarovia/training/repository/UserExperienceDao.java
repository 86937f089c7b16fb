/*
 * Stores user-written experience posts attached to a related object, along with their review state
 * and rating totals. Readers get published ('P') posts for an object through
 * listPublicExperienceByRef, which also tells each viewer whether they have rated each post.
 * Reviewers get a paged, filterable list of case experiences through listCaseExperience. Each new
 * rating is folded into the running RATE_SUM, RATE_TIMES and AVG_RATING columns by
 * updateUserExperienceRating, and the two count methods report how many posts a user has on an
 * object.
 */
package com.drarovia.training.repository;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.NumberBaseOpt;
import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.module.ExperienceRating;
import com.drarovia.training.module.UserExperience;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class UserExperienceDao extends BaseDaoImpl<UserExperience, String> {
    public void updateExperienceStatus(String experienceId, String status) {
        DatabaseOptUtils.doExecuteSql(this,
            "update USER_EXPERIENCE set EXPERIENCE_STATUS=? where EXPERIENCE_ID=?",
            new Object[]{status, experienceId});
    }

    /**
     * Writes only the four named review fields, so the content, title and rating columns of the
     * passed object are not written.
     */
    public void updateReviewInfo(UserExperience userExperience) {
        updateObject(CollectionsOpt.createList("experienceStatus", "reviewer",
            "reviewTime","reviewComments"), userExperience);
    }

    /**
     * Lists only status 'P' posts of the given type for the object, newest first, each with the
     * author's name and avatar from USER_INFO. userCode identifies the viewer, not the author.
     */
    public JSONArray listPublicExperienceByRef(String relObjectId, String experienceType, String userCode) {
        String sqlSen = "select a.EXPERIENCE_ID, a.USER_CODE, b.USER_NAME, b.AVATAR_IMAGE, " +
            " a.EXPERIENCE_STATUS, a.EXPERIENCE_CONTENT, a.EXPERIENCE_TYPE," +
            "a.REL_OBJECT_ID, a.REVIEW_TIME, a.REVIEWER, a.REVIEW_COMMENTS, a.LAST_UPDATE_TIME, " +
            " a.AVG_RATING, a.RATE_TIMES, a.RATE_SUM, a.EXPERIENCE_TITLE " +
            " from USER_EXPERIENCE a left join USER_INFO b on (a.USER_CODE = b.USER_CODE)  " +
            " where a.EXPERIENCE_STATUS = 'P' and a.REL_OBJECT_ID = ? and a.EXPERIENCE_TYPE = ? ";
        sqlSen += " order by a.LAST_UPDATE_TIME desc";
        JSONArray jsonArray = DatabaseOptUtils.listObjectsBySqlAsJson(this, sqlSen, new Object[]{relObjectId, experienceType});
        // One extra query runs per returned post to look up the viewer's own rating, so the cost
        // grows with the list size.
        for(Object obj : jsonArray){
            if(obj instanceof JSONObject jsonObject) {
                // The post id is read under the key experienceId from the JSON row. With a null
                // userCode the equality never matches, so every post gets hasRated false.
                Object userRating = DatabaseOptUtils.getScalarObjectQuery(this,
                    "select user_RATING from experience_rating where PROFIT_ID =? and user_code = ?",
                    new Object[]{jsonObject.getString("experienceId"), userCode});
                if(userRating!=null){
                    jsonObject.put("userRating", userRating);
                    jsonObject.put("hasRated", true);
                } else {
                    jsonObject.put("hasRated", false);
                }
            }
        }
        return jsonArray;
    }

    /**
     * Covers only posts of type 'C' whose REL_OBJECT_ID is a case id. It is paged through
     * pageDesc, and each optional filter appends its clause and its parameter together, so the
     * placeholders and params stay in the same order.
     */
    public JSONArray listCaseExperience(String caseId, String planId,String status, PageDesc pageDesc) {
        String sqlSen = "select a.EXPERIENCE_ID, a.USER_CODE, a.EXPERIENCE_STATUS, " +
            " a.EXPERIENCE_CONTENT, a.EXPERIENCE_TYPE,a.REL_OBJECT_ID, " +
            " a.REVIEW_TIME, a.REVIEWER, a.REVIEW_COMMENTS, a.LAST_UPDATE_TIME, a.AVG_RATING," +
            "a.RATE_SUM, b.CASE_ID, b.CASE_TITLE, b.PLAN_ID, b.COURSE_ID, a.EXPERIENCE_TITLE " +
            " from USER_EXPERIENCE a join CASE_INFO b on (a.REL_OBJECT_ID = b.CASE_ID) " +
            " where a.EXPERIENCE_TYPE = 'C' ";
        List<Object> params = new ArrayList<>();
        // A status of exactly 'A', 'R' or 'P' filters on that status alone. Any other value,
        // including null, blank or 'S', lists all three, so 'S' posts never appear here.
        if(StringUtils.equalsAny(status, "A","R","P")){
            sqlSen +=" and a.EXPERIENCE_STATUS = ? ";
            params.add(status);
        } else {
            sqlSen +=" and a.EXPERIENCE_STATUS in ('A', 'P', 'R') ";
        }

        if (StringUtils.isNotBlank(caseId)) {
            sqlSen += " and a.REL_OBJECT_ID = ?  ";
            params.add(caseId);
        }

        if(StringUtils.isNotBlank(planId)) {
            sqlSen += " and b.PLAN_ID = ? ";
            params.add(planId);
        }

        sqlSen += " order by a.LAST_UPDATE_TIME desc";
        return DatabaseOptUtils.listObjectsBySqlAsJson(this, sqlSen, params.toArray(), pageDesc);
    }

    /**
     * Counts the user's posts on the object in every status, and returns 0 when the query yields
     * no value.
     */
    public int countUserExperience(String userCode, String relObjectId) {
        String sqlSen = "select count(1) as expCount from USER_EXPERIENCE where USER_CODE = ? and REL_OBJECT_ID = ? ";
        return NumberBaseOpt.castObjectToInteger(
            DatabaseOptUtils.getScalarObjectQuery(this, sqlSen, new Object[]{userCode, relObjectId})
            , 0);
    }

    /**
     * Same as countUserExperience but counts only status 'S' posts.
     */
    public int countUserPrivateExperience(String userCode, String relObjectId) {
        String sqlSen = "select count(1) as expCount from USER_EXPERIENCE where USER_CODE = ? and " +
            "REL_OBJECT_ID = ? and EXPERIENCE_STATUS = 'S' ";
        return NumberBaseOpt.castObjectToInteger(
            DatabaseOptUtils.getScalarObjectQuery(this, sqlSen, new Object[]{userCode, relObjectId}), 0);
    }

    /**
     * AVG_RATING is assigned first, so it reads RATE_SUM and RATE_TIMES before they change. For
     * example, a sum of 12 over 3 ratings plus a new rating of 5 gives (12+5)/(3+1), and the sum
     * becomes 17 and the count 4. The rating is bound twice, and getProfitId supplies the
     * experience id.
     */
    public void updateUserExperienceRating(ExperienceRating rating) {
        DatabaseOptUtils.doExecuteSql(this, "update USER_EXPERIENCE set " +
                        " AVG_RATING = (RATE_SUM + ?) / (RATE_TIMES + 1) , " +
                        " RATE_TIMES =RATE_TIMES +1,  " +
                        " RATE_SUM = RATE_SUM + ? " +
                        " where EXPERIENCE_ID = ?",
                new Object[]{rating.getUserRating(), rating.getUserRating(), rating.getProfitId()});
    }
}
