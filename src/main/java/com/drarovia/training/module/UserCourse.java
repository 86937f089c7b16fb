/*
 * Maps one row of USER_COURSE, recording a user's progress on a course, with Lombok @Data
 * generating accessors, equals, hashCode and toString. userCode and courseId are both @Id, so
 * there is one row per user and course pair. planId is outside the key, so the same course under
 * two plans still shares that single row. startTime and lastUpdateTime are marked for the FUNCTION
 * generator with today(), while deadlineTime is not. courseScore is a boxed Integer and may stay
 * null when no score exists.
 */
package com.drarovia.training.module;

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
 * 用户课件完成情况
 */
@Data
@Entity
@Table(name = "USER_COURSE")
@Schema(title = "用户课件完成情况", description = "用户课件完成情况")
public class UserCourse implements Serializable {

    /**
     * Fixed at 1L so serialized instances remain readable; a new value makes Java reject older
     * serialized copies.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 用户ID
     */
    @Id
    @Column(name = "USER_CODE")
    @Schema(title = "用户ID")
    private String userCode;

    /**
     * 课件ID
     */
    @Id
    @Column(name = "COURSE_ID")
    @Schema(title = "课件ID")
    private String courseId;

    /**
     * 课程计划
     */
    @Column(name = "PLAN_ID")
    @Schema(title = "课程计划")
    private String planId;

    /**
     * 完成状态
     */
    @Column(name = "COMPLETION_STATUS")
    @Schema(title = "完成状态")
    private String completionStatus;

    /**
     * 课程得分
     */
    @Column(name = "COURSE_SCORE")
    @Schema(title = "课程得分")
    private Integer courseScore;

    /**
     * 开始时间
     */
    @Column(name = "START_TIME")
    @Schema(title = "开始时间")
    @ValueGenerator(strategy = GeneratorType.FUNCTION, value = "today()")
    private Date startTime;

    /**
     * 最后期限
     */
    @Column(name = "DEADLINE_TIME")
    @Schema(title = "最后期限")
    private Date deadlineTime;

    /**
     * 最后提交时间
     */
    @Column(name = "LAST_UPDATE_TIME")
    @Schema(title = "最后提交时间")
    @ValueGenerator(strategy = GeneratorType.FUNCTION, value = "today()")
    private Date lastUpdateTime;

}
