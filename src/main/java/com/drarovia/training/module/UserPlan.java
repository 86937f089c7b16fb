/*
 * Maps one row of the USER_PLAN table, linking a user to a plan with its start date, status code,
 * completed-course count, join type, score and last update time; Lombok @Data generates the
 * accessors, equals, hashCode and toString.
 */
package com.drarovia.training.module;

import com.centit.support.database.orm.GeneratorCondition;
import com.centit.support.database.orm.GeneratorType;
import com.centit.support.database.orm.ValueGenerator;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户选择的课程表
 */
@Data
@Entity
@Table(name = "USER_PLAN")
@Schema(title = "用户开课列表", description = "用户的开课列表")
public class UserPlan implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Together with planId this forms a composite key, so each user and plan pair identifies at
     * most one row.
     */
    @Id
    @Column(name = "USER_CODE")
    @Schema(title = "用户ID")
    private String userCode;

    @Id
    @Column(name = "PLAN_ID")
    @Schema(title = "课程ID")
    private String planId;

    /**
     * Filled through the today() function generator using the default condition.
     */
    @Column(name = "START_TIME")
    @Schema(title = "开课时间")
    @ValueGenerator(strategy = GeneratorType.FUNCTION, value = "today()")
    private Date startTime;

    /**
     * Kept as a code string; the schema title lists A, C and S as its values.
     */
    @Column(name = "USER_PLAN_STATUS")
    @Schema(title = "状态 A/C/S")
    private String userPlanStatus;

    @Column(name = "COMPLETED_COURSES")
    @Schema(title = "完成的课程")
    private Integer completedCourses;

    @Column(name = "JOIN_PLAN_TYPE")
    @Schema(title = "加入计划类型")
    private String joinPlanType;

    @Column(name = "PLAN_SCORE")
    @Schema(title = "课程得分")
    private Integer planScore;

    /**
     * Unlike startTime, this generator's condition is ALWAYS.
     */
    @Column(name = "LAST_UPDATE_TIME")
    @Schema(title = "最后修改时间")
    @ValueGenerator(strategy = GeneratorType.FUNCTION,
            condition = GeneratorCondition.ALWAYS,
            value = "today()")
    private Date lastUpdateTime;
}
