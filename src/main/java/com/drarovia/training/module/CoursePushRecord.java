/*
 * JPA entity mapped to the COURSE_PUSH_RECORD table, holding one row per course pushed to a team.
 * Lombok generates the accessors, equals, hashCode and toString. The string pushId key has no
 * generation strategy, so callers must set it before persisting. teamId and courseId are plain
 * string columns with no JPA association, so this mapping neither loads nor checks the linked
 * rows.
 */
package com.drarovia.training.module;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 课程推送记录
 * 向团队推送课程记录
 **/
@Entity
@Table(name = "COURSE_PUSH_RECORD")
@Data
@Schema(title = "课程推送记录", description = "向团队推送课程记录")
public class CoursePushRecord  implements Serializable {
    /**
     * Fixed at 1 so serialized instances stay readable across recompiles while the field layout is
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
    * 推送ID
    */
    @Id
    @Column(name = "PUSH_ID")
    @Schema(title = "推送ID")
    private String pushId;

    /**
    * 团队ID
    */
    @Column(name = "TEAM_ID")
    @Schema(title = "团队ID")
    private String teamId;

    /**
    * 课件ID
    */
    @Column(name = "COURSE_ID")
    @Schema(title = "课件ID")
    private String courseId;

    /**
    * 课程开始时间
    */
    @Column(name = "START_TIME")
    @Schema(title = "课程开始时间")
    private Date startTime;

    /**
    * 成功推送数量
    */
    @Column(name = "PUSHED_MEMBERS")
    @Schema(title = "成功推送数量")
    private Integer pushedMembers;

    /**
    * 推送结果摘要
    */
    @Column(name = "PUSH_RESULT")
    @Schema(title = "推送结果摘要")
    private String pushResult;

    /**
    * 推送用户
    */
    @Column(name = "CREATE_USER")
    @Schema(title = "推送用户")
    private String createUser;

    /**
    * 推送时间
    */
    @Column(name = "CREATE_TIME")
    @Schema(title = "推送时间")
    private Date createTime;
}
