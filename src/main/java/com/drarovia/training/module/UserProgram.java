/*
 * Maps one solution submission to a row of USER_PROGRAM, linking a user, a course and a problem
 * case to the submitted code and its judging results. The results include the score, run time,
 * memory, code size, total and passed test cases, and run messages kept as a JSON object. The id
 * is filled by a UUID22 value generator and the last update time by a today() function generator.
 * The user code carries a dictionary mapping to a userName field. Lombok supplies the accessors,
 * except for the hand-written score getter.
 */
package com.drarovia.training.module;

import com.alibaba.fastjson2.JSONObject;
import com.centit.support.database.orm.GeneratorType;
import com.centit.support.database.orm.ValueGenerator;
import com.drarovia.training.dictionary.DictionaryMap;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * 题解提交记录
 *
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "USER_PROGRAM")
@Schema(title = "题解提交记录", description = "题解提交记录")
public class UserProgram implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 提交ID
     */
    @Id
    @Column(name = "PROGRAM_ID")
    @Schema(title = "提交记录")
    @ValueGenerator(strategy = GeneratorType.UUID22)
    private String programId;

    /**
     * 用户代码
     */
    @Column(name = "user_code")
    @Schema(title = "用户代码")
    @DictionaryMap(value = "userName", fieldName = "userName")
    private String userCode;

    /**
     * The course id is stored beside the case id, so a submission names both the course and the
     * problem within it.
     */
    @Column(name = "COURSE_ID")
    @Schema(title = "课件ID")
    private String courseId;

    /**
     * 题目id
     */
    @Column(name = "case_id")
    @Schema(title = "题目id")
    private String caseId;

    /**
     * 程序名称
     */
    @Column(name = "PROGRAM_NAME")
    @Schema(title = "程序名称")
    private String programName;

    /**
     * 状态
     */
    @Column(name = "PROGRAM_STATUS")
    @Schema(title = "状态")
    private String programStatus;

    /**
     * 得分
     */
    @Column(name = "PROGRAM_SCORE")
    @Schema(title = "题目得分")
    private Integer programScore = 0;

    /**
     * Replaces the Lombok getter so callers always get a number. A null score, as after
     * setProgramScore(null) or from a row whose column is empty, reads as 0, so scores can be
     * summed or compared without null checks.
     */
    public Integer getProgramScore() {
        return programScore == null ? 0: programScore;
    }

    /**
     * 运行时间
     */
    @Column(name = "RUNNING_TIME")
    @Schema(title = "运行时间")
    private Integer runningTime;

    /**
     * 运行内存
     */
    @Column(name = "MEMORY_SIZE")
    @Schema(title = "运行内存")
    private Integer memorySize;

    /**
     * 程序代码
     */
    @Column(name = "PROGRAM_CODE")
    @Schema(title = "程序代码")
    private String programCode;

    /**
     * 程序代码大小
     */
    @Column(name = "PROGRAM_SIZE")
    @Schema(title = "程序代码大小")
    private Integer programSize;

    /**
     * 运行提示信息
     */
    @Column(name = "RUN_INFORMATION")
    @Schema(title = "运行提示信息")
    private JSONObject runInformation;

    /**
     * 测试用例数量
     */
    @Column(name = "TEST_CASE_SUM")
    @Schema(title = "测试用例数量")
    private Integer testCaseSum;

    /**
     * 通过测试用例数量
     */
    @Column(name = "PASS_CASE_SUM")
    @Schema(title = "通过测试用例数量")
    private Integer passCaseSum;

    /**
     * 创建时间
     */
    @Column(name = "LAST_UPDATE_TIME")
    @Schema(title = "创建时间，用于排序")
    @ValueGenerator(strategy = GeneratorType.FUNCTION,value = "today()")
    @OrderBy("ASC")
    private Date lastUpdateTime;

    /**
     * Has no Column or Schema annotation, and nothing in this class derives it from the passed and
     * total case counts. For example, 3 passed out of 4 does not fill it, so it stays null unless
     * a caller sets it.
     */
    private Integer passCasePercent;
}
