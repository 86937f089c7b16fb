/*
 * Maps one row of TEAM_MEMBERS, linking a user to a team, with Lombok @Data supplying accessors,
 * equals, hashCode and toString. Both teamId and memberUser carry @Id, so a row is identified only
 * by the pair, and one user appears at most once per team. No field has a value generator, so
 * createTime, joinTime and createUser must be set by the caller before saving.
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
 * 团队成员
 */
@Data
@Entity
@Table(name = "TEAM_MEMBERS")
@Schema(title = "团队成员", description = "团队成员")
public class TeamMembers implements Serializable {

    /**
     * Fixed at 1L so serialized copies stay compatible; changing it breaks reading older ones.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 团队ID
     */
    @Id
    @Column(name = "TEAM_ID")
    @Schema(title = "团队ID")
    private String teamId;

    /**
     * 成员用户
     */
    @Id
    @Column(name = "MEMBER_USER")
    @Schema(title = "成员用户")
    private String memberUser;

    /**
     * 成员状态
     * N 正常，S 待用户确认  A 带教练审核
     */
    @Column(name = "MEMBER_STATUS")
    @Schema(title = "成员状态", description = "N 正常，S 待用户确认  A 带教练审核")
    private String memberStatus;

    /**
     * 备注信息
     */
    @Column(name = "MEMBER_DESC")
    @Schema(title = "备注信息")
    private String memberDesc;

    /**
     * 创建时间
     */
    @Column(name = "CREATE_TIME")
    @Schema(title = "创建时间")
    private Date createTime;

    /**
     * 创建人员  发起人
     */
    @Column(name = "CREATE_USER")
    @Schema(title = "创建人员", description = "发起人")
    private String createUser;

    /**
     * 加入时间
     */
    @Column(name = "JOIN_TIME")
    @Schema(title = "加入时间")
    private Date joinTime;

}
