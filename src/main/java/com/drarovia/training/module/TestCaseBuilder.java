/*
 * Maps one row of TEST_CASE_BUILDER, keyed by caseId, that describes how test cases for a question
 * are produced. Two Boolean switches say whether input and output are generated, and each is
 * paired with the text of its generator program, along with a starting case number and a count.
 * Lombok's @Data supplies accessors and value equality. The ORM annotation asks for lastUpdateTime
 * to be filled from today() on every occasion, while lastUpdateUser is left for callers to set.
 */
package com.drarovia.training.module;

import com.centit.support.database.orm.GeneratorCondition;
import com.centit.support.database.orm.GeneratorTime;
import com.centit.support.database.orm.GeneratorType;
import com.centit.support.database.orm.ValueGenerator;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.Date;

/**
 * Description: 对拍程序。<br>
 */
@EqualsAndHashCode
@Entity
@Data
@Table(name = "TEST_CASE_BUILDER")
@Schema(title = "对拍程序", description = "test case builder")
public class TestCaseBuilder implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable after fields change, instead of
     * relying on a computed one.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 题目id<br> CASE_ID
     */
    @Id
    @Column(name = "CASE_ID")
    @Schema(title = "题目id")
    private String caseId;

    /**
     * 生成输入<br> BUILD_INPUT
     */
    @Column(name = "BUILD_INPUT")
    @Schema(title = "生成输入")
    private Boolean buildInput;

    /**
     * 输入生成程序<br> INPUT_BUILDER
     */
    @Column(name = "INPUT_BUILDER")
    @Schema(title = "输入生成程序")
    private String inputBuilder;

    /**
     * 生成输出<br> BUILD_OUTPUT
     */
    @Column(name = "BUILD_OUTPUT")
    @Schema(title = "生成输出")
    private Boolean buildOutput;

    /**
     * 输出生成程序<br> OUTPUT_BUILDER
     */
    @Column(name = "OUTPUT_BUILDER")
    @Schema(title = "输出生成程序")
    private String outputBuilder;

    /**
     * 开始用例序号<br> begin_Case_No
     */
    @Column(name = "begin_Case_No")
    @Schema(title = "开始用例序号")
    private Integer beginCaseNo;

    /**
     * 生成数量<br> build_sum
     */
    @Column(name = "build_sum")
    @Schema(title = "生成数量")
    private Integer buildSum = 0;

    /**
     * 最后更新人<br> last_update_user
     */
    @Column(name = "last_update_user")
    @Schema(title = "最后更新人")
    private String lastUpdateUser;

    /**
     * 最后更新时间<br> last_update_time
     */
    @Column(name = "last_update_time")
    @Schema(title = "最后更新时间")
    @ValueGenerator(strategy = GeneratorType.FUNCTION, condition = GeneratorCondition.ALWAYS,
        occasion = GeneratorTime.ALWAYS, value = "today()")
    private Date lastUpdateTime;

    // 初始化字段
    public TestCaseBuilder(){
        // The buildSum field initializer runs before this body, so with this line a new instance
        // starts with both counters at 0.
        this.beginCaseNo = 0;
        // Both switches default to false rather than null, so unboxing them in a condition cannot
        // throw.
        this.buildInput = false;
        this.buildOutput = false;
    }
}
