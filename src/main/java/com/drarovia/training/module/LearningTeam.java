/*
 * JPA entity for the learning_team table, with Lombok-generated accessors. Each team is keyed by a
 * string teamId, the same kind of value CoursePushRecord keeps in its own TEAM_ID column.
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
 * 学习团队
 * 只有教练可以创建团队
 **/
@Entity
@Table(name = "learning_team")
@Data
@Schema(title = "学习团队", description = "只有教练可以创建团队")
public class LearningTeam  implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key with no generation strategy, so it must be assigned before persisting.
     */
    @Id
    @Column(name = "TEAM_ID")
    @Schema(title = "团队ID")
    private String teamId;

    @Column(name = "TEAM_NAME")
    @Schema(title = "团队名称")
    private String teamName;

    /**
     * The column name must match the schema exactly, so keep TEAN_DESC as written even if the
     * field is renamed.
     */
    @Column(name = "TEAN_DESC")
    @Schema(title = "团队说明")
    private String teanDesc;

    /**
     * All tags share this single string column, and no format is imposed on them here.
     */
    @Column(name = "TEAN_TAGS")
    @Schema(title = "团队标签")
    private String teanTags;

    /**
    * 创建人员
    */
    @Column(name = "CREATE_USER")
    @Schema(title = "创建人员")
    private String createUser;

    /**
    * 创建时间
    */
    @Column(name = "CREATE_TIME")
    @Schema(title = "创建时间")
    private java.util.Date createTime;
}
