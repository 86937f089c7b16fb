/*
 * Maps one row of the USER_EXPERIENCE table: a user's titled write-up tied to another record
 * through relObjectId, with experienceType recording what kind of record that is. Lombok generates
 * accessors, equals and hashCode, and chain = false keeps setters returning void. The persistence
 * library fills three fields: experienceId gets a 22-character UUID, recordTime gets today(), and
 * lastUpdateTime gets today() under the ALWAYS condition. The rating fields are plain counters
 * that this class never recalculates.
 */
package com.drarovia.training.module;

import com.centit.support.database.orm.GeneratorCondition;
import com.centit.support.database.orm.GeneratorType;
import com.centit.support.database.orm.ValueGenerator;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.Date;

/**
 * USER_EXPERIENCE(UserExperience)实体类
 * 用户的心得体会
 *
 */
@Data
@Entity
@Accessors(chain = false)
@Table(name = "USER_EXPERIENCE")
@Schema(title = "用户心得与体会" , description = "心得与体会， 必须和题目关联")
public class UserExperience implements Serializable {
    /**
     * The value is pinned because the entity is Serializable, so instances serialized before a
     * field change can still be read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 心得ID
     */
    @Id
    @Column(name="EXPERIENCE_ID")
    @Schema(title = "心得ID")
    @ValueGenerator( strategy = GeneratorType.UUID22)
    private String experienceId;

    /**
     * 用户ID
     */
    @Column(name="USER_CODE")
    @Schema(title = "用户ID")
    private String userCode;

    /**
     * 心得标题
     */
    @Column(name="EXPERIENCE_TITLE")
    @Schema(title = "心得标题")
    private String experienceTitle;

    /**
     * 心得
     */
    @Column(name="EXPERIENCE_CONTENT")
    @Schema(title = "心得")
    private String experienceContent;

    /**
     * 心得类型 S:课件 C：题目
     */
    @Column(name="EXPERIENCE_TYPE")
    @Schema(title = "心得类型 S:课件 C：题目")
    private String experienceType;

    /**
     * 关联主键
     */
    @Column(name="REL_OBJECT_ID")
    @Schema(title = "关联主键")
    private String relObjectId;

    /**
     * 公开状态
     */
    @Column(name="EXPERIENCE_STATUS")
    @Schema(title = "公开状态")
    private String experienceStatus = "S";

    /**
     * 评分数量
     */
    @Column(name="RATE_TIMES")
    @Schema(title = "评分数量")
    private Integer rateTimes;


    /**
     * 评分总分
     */
    @Column(name="RATE_SUM")
    @Schema(title = "评分总分")
    private Integer rateSum;

    /**
     * 平均评分
     */
    @Column(name="AVG_RATING")
    @Schema(title = "平均评分")
    private Float avgRating;
    /**
     * 审核时间
     */
    @Column(name="REVIEW_TIME")
    @Schema(title = "审核时间")
    private Date reviewTime;

    /**
     * 审核人
     */
    @Column(name="REVIEWER")
    @Schema(title = "审核人")
    private String reviewer;

    /**
     * 审核意见
     */
    @Column(name="REVIEW_COMMENTS")
    @Schema(title = "审核意见")
    private String reviewComments;

    /**
     * 记录时间
     */
    @Column(name="RECORD_TIME")
    @Schema(title = "记录时间")
    @ValueGenerator( strategy = GeneratorType.FUNCTION, value = "today()")
    private Date recordTime;

    /**
     * 最后修改时间
     */
    @Column(name="LAST_UPDATE_TIME")
    @Schema(title = "最后修改时间")
    @ValueGenerator(strategy = GeneratorType.FUNCTION, condition = GeneratorCondition.ALWAYS, value = "today()")
    @OrderBy("DESC")
    private Date lastUpdateTime;

    /**
     * New records default to type "C" with zero rating times, a zero rating sum and a zero
     * average, so no rating has been applied yet. experienceStatus is already "S" from its field
     * initializer, which runs before this body.
     */
    public UserExperience(){
        experienceType = "C";
        // The counters start at 0 rather than null, so code that unboxes them to add a new rating,
        // for example rateTimes + 1 giving 1, does not throw NullPointerException.
        rateTimes = 0;
        rateSum = 0;
        // avgRating is stored, not derived, so whoever changes rateTimes or rateSum must also set
        // this field to keep the three consistent.
        avgRating = 0.0F;
    }
}
