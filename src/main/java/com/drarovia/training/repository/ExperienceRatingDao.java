/*
 * Checks EXPERIENCE_RATING for an existing rating, with JSONObject as the key type given to the
 * base DAO.
 */
package com.drarovia.training.repository;

import com.alibaba.fastjson2.JSONObject;
import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.support.algorithm.NumberBaseOpt;
import com.drarovia.training.module.ExperienceRating;

import org.springframework.stereotype.Repository;

@Repository
public class ExperienceRatingDao extends BaseDaoImpl<ExperienceRating, JSONObject> {
    /**
     * True when at least one row pairs the rating's profit id with its user code; a null count is
     * read as 0.
     */
    public boolean checkHaveRating(ExperienceRating experienceRating) {
        return NumberBaseOpt.castObjectToInteger(DatabaseOptUtils.getScalarObjectQuery(this,
                "select count(*) as hasRating from EXPERIENCE_RATING where PROFIT_ID = ? and user_code = ? ",
                new Object[]{experienceRating.getProfitId(),experienceRating.getUserCode()}),
                0) > 0;
    }
}
