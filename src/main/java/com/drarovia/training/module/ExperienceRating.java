/*
 * Maps a row of EXPERIENCE_RATING, one user's like of an experience entry, as a serializable JPA
 * entity whose getters, setters, equals and hashCode come from Lombok @Data.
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
 * 用户对心得点赞
 */
@Data
@Entity
@Table(name = "EXPERIENCE_RATING")
@Schema(title = "心得点赞", description = "用户对心得点赞")
public class ExperienceRating implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "PROFIT_ID")
    @Schema(title = "心得ID")
    private String profitId;

    @Id
    @Column(name = "user_code")
    @Schema(title = "用户id")
    private String userCode;

    @Column(name = "LIKE_TIME")
    @Schema(title = "点赞时间")
    private Date likeTime;

    @Column(name = "user_RATING")
    @Schema(title = "评分")
    private Integer userRating;
}
