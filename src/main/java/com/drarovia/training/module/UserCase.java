/*
 * Records one user's progress on one question in USER_CASE. Both userCode and caseId carry @Id, so
 * a row is identified by the pair, and courseId, status, score, last answer and attempt counters
 * are plain columns. Lombok's @Data generates the accessors, and lastUpdateTime is declared to be
 * filled from today() by the ORM's value generator.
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
 * Description: 用户题目完成记录。<br>
 */
@Entity
@Table(name = "USER_CASE")
@Data
@Schema(title = "用户题目完成记录")
public class UserCase implements Serializable {
    /**
     * A fixed serial version id keeps serialized records compatible when fields are added.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 用户ID<br> USER_CODE
     */
    @Id
    @Column(name = "USER_CODE")
    @Schema(title = "用户ID")
    private String userCode;

    /**
     * 题目id<br> CASE_ID
     */
    @Id
    @Column(name = "CASE_ID")
    @Schema(title = "题目id")
    private String caseId;

    /**
     * 课件ID<br> COURSE_ID
     */
    @Column(name = "COURSE_ID")
    @Schema(title = "课件ID")
    private String courseId;

    /**
     * 完成状态<br> TRAIN_STATUS
     */
    @Column(name = "TRAIN_STATUS")
    @Schema(title = "完成状态")
    private String trainStatus;

    /**
     * 用户得分<br> USER_SCORE
     */
    @Column(name = "USER_SCORE")
    @Schema(title = "用户得分")
    private Integer userScore;

    /**
     * 用户答案<br> CASE_RECORD
     */
    @Column(name = "CASE_RECORD")
    @Schema(title = "用户答案")
    private String caseRecord;

    /**
     * 尝试次数<br> TRY_TIMES
     */
    @Column(name = "TRY_TIMES")
    @Schema(title = "尝试次数")
    private Integer tryTimes;

    /**
     * 通过次数<br> PASS_TIMES
     */
    @Column(name = "PASS_TIMES")
    @Schema(title = "通过次数")
    private Integer passTimes;

    /**
     * 完成时间<br> LAST_UPDATE_TIME
     */
    @Column(name = "LAST_UPDATE_TIME")
    @Schema(title = "完成时间")
    @ValueGenerator(strategy = GeneratorType.FUNCTION, condition = GeneratorCondition.ALWAYS, value = "today()")
    private Date lastUpdateTime;

    // 初始化
    public UserCase(){
        // Attempt and pass counters start at 0 so they can be incremented without a null check,
        // while userScore, trainStatus and the other fields stay null until set.
        this.tryTimes = 0;
        this.passTimes = 0;
    }

}
