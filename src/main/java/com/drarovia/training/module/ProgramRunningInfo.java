/*
 * Collects per-test-case results of a program run and folds them into one summary object. Callers
 * add each case with addTestRunningInfo, then call calcStatInfo to rebuild the summary totals,
 * accepted count, overall status and average score. The delegating setters fill the summary fields
 * that calcStatInfo does not compute. toJsonObject serializes the whole structure, summary and
 * case list together.
 */
package com.drarovia.training.module;

import com.alibaba.fastjson2.JSONObject;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 代码运行信息类
 *
 */
@Data
@Schema(title = "程序运行信息", description = "程序运行信息")
public class ProgramRunningInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Schema(title = "运行总体信息", description = "概要信息")
    private RunningInfo runningInfo;

    @Schema(title = "测试用例运行信息列表", description = "测试用例运行信息列表")
    private List<TestRunningInfo> testRunningInfoList;

    /**
     * Both holders are created here so later calls never meet a null summary or list. The
     * summary's fields stay null until calcStatInfo or a setter fills them.
     */
    public ProgramRunningInfo() {
        this.runningInfo = new RunningInfo();
        this.testRunningInfoList = new ArrayList<>();
    }

    /**
     * Cases are kept in call order, and calcStatInfo only counts cases already added when it runs.
     */
    public void addTestRunningInfo(TestRunningInfo testRunningInfo) {
        this.testRunningInfoList.add(testRunningInfo);
    }

    /**
     * 计算运行总体信息
     */
    public void calcStatInfo() {
        // 初始化值
        this.runningInfo.setTotalRunningTime(0);
        // Totals are reset first, so calling calcStatInfo again recomputes them instead of adding
        // to the old values.
        this.runningInfo.setTotalMemorySize(0);
        this.runningInfo.setAcceptedCase(0);
        // This ends as the rounded average of the case scores: scores 100, 100 and 0 give 67. A
        // case with a null time, memory or score throws NullPointerException when unboxed.
        this.runningInfo.setPassCasePercent(0);
        // The status starts as AC and is replaced only by the first case that is not accepted;
        // later failures keep that first status. For statuses AC, WA, RE this gives acceptedCase 1
        // and runStatus WA.
        this.runningInfo.setRunStatus("AC");

        // 遍历测试数据
        for (TestRunningInfo testRunningInfo : testRunningInfoList) {
            // 计算通过的用例数
            if (StringUtils.equalsAny(testRunningInfo.getRunStatus(), "AC", "Accepted")) {
                // Both "AC" and "Accepted" count as a passed case.
                this.runningInfo.setAcceptedCase(this.runningInfo.getAcceptedCase() + 1);
            } else if ("AC".equals(this.runningInfo.getRunStatus())) {
                this.runningInfo.setRunStatus(testRunningInfo.getRunStatus());
            }

            // 总内存大小
            this.runningInfo.setTotalMemorySize(this.runningInfo.getTotalMemorySize() + testRunningInfo.getMemorySize());
            // 总运行时间
            this.runningInfo.setTotalRunningTime(this.runningInfo.getTotalRunningTime() + testRunningInfo.getRunningTime());
            // 得分百分比
            this.runningInfo.setPassCasePercent(this.runningInfo.getPassCasePercent() + testRunningInfo.getScore());
        }
        // With no cases the division is skipped, so the percent stays 0, the status AC and the
        // count 0.
        if (!testRunningInfoList.isEmpty()) {
            // The sum is divided as a float and then rounded: scores summing to 267 over 4 cases
            // give 66.75, stored as 67.
            this.runningInfo.setPassCasePercent(
                Math.round((float) this.runningInfo.getPassCasePercent() / testRunningInfoList.size()));
        }
    }

    /**
     * This and the following setters write straight into the summary. calcStatInfo overwrites
     * runStatus, so a status set before it runs is lost; testCase, runInformation and output are
     * left alone.
     */
    public void setRunStatus(String runStatus) {
        this.runningInfo.setRunStatus(runStatus);
    }

    public void setTestCase(int testCase) {
        this.runningInfo.setTestCase(testCase);
    }

    public void setRunInformation(String runInformation) {
        this.runningInfo.setRunInformation(runInformation);
    }

    public void setOutput(String output) {
        this.runningInfo.setOutput(output);
    }

    /**
     * The result is built from the getters, so it holds the summary and every case.
     */
    public JSONObject toJsonObject() {
        return JSONObject.from(this);
    }

    /**
     * Every numeric field is a boxed Integer and stays null until it is set.
     */
    @Data
    @Schema(title = "运行总体信息", description = "概要信息")
    public static class RunningInfo {
        /**
         * 运行时间 毫秒MS
         */
        @Schema(title = "运行时间 毫秒MS")
        private Integer totalRunningTime;
        /**
         * 运行内存大小
         */
        @Schema(title = "运行内存大小")
        private Integer totalMemorySize;
        /**
         * 测试用例数量
         */
        @Schema(title = "测试用例数量")
        private Integer testCase;

        /**
         * 通过测试用例数量
         */
        @Schema(title = "通过测试用例数量")
        private Integer acceptedCase;

        /**
         * 运行状态  AC CE RE LTE LME WA
         */
        @Schema(title = "运行状态 AC CE RE LTE LME WA")
        private String runStatus;

        /**
         * 运行提示信息
         */
        @Schema(title = "运行提示信息")
        private String runInformation;
        /**
         * 输出信息
         */
        @Schema(title = "输出信息")
        private String output;

        /**
         * 得分百分比
         */
        @Schema(title = "得分百分比")
        private Integer passCasePercent;
    }

    /**
     * Holds one case's result; calcStatInfo reads runStatus, runningTime, memorySize and score.
     */
    @Data
    @Schema(title = "测试用例运行信息", description = "测试用例运行信息")
    public static class TestRunningInfo {
        /**
         * 测试用例序号
         */
        @Schema(title = "测试用例序号")
        private Integer testSerial;
        /**
         * 运行时间
         */
        @Schema(title = "运行时间")
        private Integer runningTime;
        /**
         * 运行内存
         */
        @Schema(title = "运行内存")
        private Integer memorySize;

        /**
         * 运行状态  AC CE RE LTE LME PW WA
         */
        @Schema(title = "运行状态 AC CE RE LTE LME PW WA")
        private String runStatus;

        /**
         * 得分
         */
        @Schema(title = "得分")
        private Integer score;

        /**
         * 运行提示信息
         */
        @Schema(title = "运行提示信息")
        private String runInformation;
    }
}
