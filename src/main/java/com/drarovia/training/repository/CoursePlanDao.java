/*
 * Queries COURSE_PLAN rows: a user's active plans through USER_PLAN, the first or next published
 * plan of a type ordered by PLAN_LEVEL, and the stored course count of a plan.
 */
package com.drarovia.training.repository;

import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.support.algorithm.NumberBaseOpt;
import com.drarovia.training.module.CoursePlan;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class CoursePlanDao extends BaseDaoImpl<CoursePlan, String> {

    /**
     * 列出用户正在学习的课程计划（正常情况下只有一个，极端情况下有多个课程计划在同时进行）
     * @param userId String
     * @return List<CoursePlan>
     */
    public List<CoursePlan> listUserCurrentPlan(String userId){
        // Only USER_PLAN links with status 'A' match, so a user may get several plans or none.
        String sql = " join USER_PLAN b on a.PLAN_ID = b.PLAN_ID " +
                " where b.USER_CODE = ? and b.USER_PLAN_STATUS ='A' ";
        return listObjectsByFilter(sql, new Object[]{userId}, "a");
    }

    public CoursePlan fetchFirstPlan(String planType){
        // Fetches at most two published plans of the type, lowest PLAN_LEVEL first, and returns
        // the first, or null when none match.
        String sql = " where PLAN_TYPE = ? and PLAN_STATUS ='P'  order by PLAN_LEVEL limit 2";
        List<CoursePlan> coursePlans = listObjectsByFilter(sql,
                new Object[]{planType});
        return coursePlans!=null && !coursePlans.isEmpty()? coursePlans.get(0) : null;
    }

    public void changeCourseSum(String planId){
        // Counts every COURSE_WARE row of the plan whatever its status; a null result is read as
        // 0.
        int courseSum = NumberBaseOpt.castObjectToInteger(
                DatabaseOptUtils.getScalarObjectQuery(this,
                        "select count(*) as courseSum from COURSE_WARE where PLAN_ID = ? ",
                        new Object[]{planId}),0);
        DatabaseOptUtils.doExecuteSql(this,
                "update COURSE_PLAN set COURSE_SUM = ? where PLAN_ID = ? ",
                new Object[]{courseSum, planId});
    }


    public CoursePlan fetchNextLevelPlan(String planType,Integer planLevel){
        // The level must be strictly greater: levels 1, 3, 5 with planLevel 3 yield the level-5
        // plan, and planLevel 5 yields null.
        String sql = " where PLAN_TYPE = ? and PLAN_STATUS ='P' and PLAN_LEVEL > ? order by PLAN_LEVEL limit 2";
        List<CoursePlan> coursePlans = listObjectsByFilter(sql,
                new Object[]{planType, planLevel});
        return coursePlans!=null && !coursePlans.isEmpty()? coursePlans.get(0) : null;
    }
}
