/*
 * Holds one question record mapped to the CASE_INFO table. The record covers its classification,
 * its links to a course, a plan and a parent question, its body and scoring fields, and the
 * judging settings used when a submitted program is run and checked. The ORM annotations generate
 * the key as a 22-character UUID and fill createTime with the database function today() when a
 * record is first created. The accessors only read and write fields. equals, hashCode and toString
 * all work through the getters over the same 26 instance fields, so a change to any field changes
 * equality, the hash value and the printed form.
 */
package com.drarovia.training.module;

import com.centit.support.database.orm.GeneratorTime;
import com.centit.support.database.orm.GeneratorType;
import com.centit.support.database.orm.ValueGenerator;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.persistence.Basic;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Date;

/**
 * 题目实体类
 */
@Entity
@Table(name = "CASE_INFO")
@Schema(title = "课件信息", description = "题目")
public class CaseInfo implements Serializable {
    //版本序号，序列化时会用到：提前约定版本，防止在反序列化时发生问题
    private static final long serialVersionUID = 1L;
    // 唯一标识
    @Id
    @Column(name = "CASE_ID")
    @Schema(title = "题目id")
    // 自动生成22位UUID作为主键
    @ValueGenerator(strategy = GeneratorType.UUID22)
    private String caseId;
    // 题目分类
    @Column(name = "CASE_CATALOG")
    @Schema(title = "题目分类")
    private String caseCatalog;
    // 题目类型
    @Column(name = "CASE_TYPE")
    @Schema(title = "题目类型")
    private String caseType;
    // 题目状态
    @Column(name = "CASE_STATUS")
    @Schema(title = "题目状态")
    private String caseStatus;
    // 课件ID
    @Column(name = "COURSE_ID")
    @Schema(title = "课件ID")
    private String courseId;
    // 所属计划ID
    @Column(name = "PLAN_ID")
    @Schema(title = "计划ID")
    private String planId;
    // 题目标题
    @Column(name = "CASE_TITLE")
    @Schema(title = "题目标题")
    private String caseTitle;
    // 题目正文
    @Column(name = "CASE_CONTENT")
    @Schema(title = "题目正文")
    @Basic(fetch = FetchType.LAZY) //懒加载
    private String caseContent;
    // 题目序号
    @Column(name = "CASE_SERIAL")
    @Schema(title = "题目序号")
    @OrderBy //按序号排序
    private Integer caseSerial;
    // 题目分值
    @Column(name = "CASE_SCORE")
    @Schema(title = "题目分值")
    private Integer caseScore;
    // 级别
    @Column(name = "CASE_GRADE")
    @Schema(title = "等级")
    private Integer caseGrade;
    // 标签
    @Column(name = "CASE_TAGS")
    @Schema(title = "标签")
    private String caseTags;
    // 父类题目id
    @Column(name = "PRE_CASE_ID")
    @Schema(title = "父类题目ID")
    private String preCaseId;
    // 选项数量
    @Column(name = "OPTIONS_SUM")
    @Schema(title = "选项数量")
    private Integer optionsSum;
    // 标准答案
    @Column(name = "STANDARD_ANSWER")
    @Schema(title = "标准答案")
    @Basic(fetch = FetchType.LAZY)
    private String standardAnswer;
    // 解答模板
    @Column(name = "PROGRAM_TEMPLATE")
    @Schema(title = "解答模板")
    @Basic(fetch = FetchType.LAZY)
    private String programTemplate;
    // 测试用例数量
    @Column(name = "TEST_SUM")
    @Schema(title = "测试用例数量")
    private Integer testSum = 0;
    // 创建人员
    @Column(name = "CREATE_USER")
    @Schema(title = "创建人员")
    private String createUser;
    // 创建时间
    @Column(name = "CREATE_TIME")
    @Schema(title = "创建时间")
    @ValueGenerator(strategy = GeneratorType.FUNCTION, occasion = GeneratorTime.NEW, value = "today()")
    private Date createTime;
    // 题目评分
    @Column(name = "FAVOR_SCORE")
    @Schema(title = "题目评分")
    private Integer favorScore;
    //通过人数
    @Column(name = "PASSED_USER")
    @Schema(title = "通过人数量")
    private Integer passedUser;

    //评测信息
    // 时间限制 ms
    @Column(name = "TIME_LIMIT")
    @Schema(title = "运行时间限制（毫秒）")
    private Long timeLimit;
    // 空间限制 MB
    @Column(name = "SPACE_LIMIT")
    @Schema(title = "运行空间限制（MB）")
    private Long spaceLimit;
    // 判题机对比方式，eq：相等， in: 包含， re：正则表达式，js：javascript，cp：spj with cpp
    @Column(name = "COMPARISON_MODE")
    @Schema(title = "比对方式，eq：相等， in: 包含， re：正则表达式， js：javascript, cp : spj with cpp")
    private String comparisonMode = "eq";
    // 代码约束
    @Column(name = "code_restrict")
    @Schema(title = "代码约束")
    private String codeRestrict;
    // 评判额外参数，comparisonMode == 'js'
    @Column(name = "JUDGING_CODE")
    @Schema(title = "评判额外参数，comparisonMode == 'js' ")
    @Basic(fetch = FetchType.LAZY)
    private String judgingCode;


    /**
     * Returns the key made by the UUID22 value generator, or whatever setCaseId last stored. It is
     * null on a freshly constructed object until one of those two has run.
     */
    public String getCaseId() {
        return this.caseId;
    }

    /**
     * The catalog, type and status values are free strings, and no allowed values are checked
     * anywhere in this class.
     */
    public String getCaseCatalog() {
        return this.caseCatalog;
    }

    public String getCaseType() {
        return this.caseType;
    }

    /**
     * Any string or null is accepted for the status, so callers that filter by status must agree
     * on the spelling among themselves.
     */
    public String getCaseStatus() {
        return this.caseStatus;
    }

    /**
     * The course and plan are referenced only by id strings, not by mapped relationships, so
     * loading a question never loads the course or plan it points to.
     */
    public String getCourseId() {
        return this.courseId;
    }

    public String getPlanId() {
        return this.planId;
    }

    public String getCaseTitle() {
        return this.caseTitle;
    }

    /**
     * The content column is marked for lazy fetching. Under JPA this is a hint the persistence
     * provider may ignore, so the body may or may not already be loaded when this getter runs.
     */
    public String getCaseContent() {
        return this.caseContent;
    }

    public Integer getCaseSerial() {
        return this.caseSerial;
    }

    /**
     * Score, grade, option count and the other counters are boxed Integers that can be null, so a
     * caller that unboxes them into an int throws a NullPointerException when the value is unset.
     */
    public Integer getCaseScore() {
        return this.caseScore;
    }

    public Integer getCaseGrade() {
        return this.caseGrade;
    }

    public String getCaseTags() {
        return this.caseTags;
    }

    /**
     * Holds the parent question's id as a plain string; nothing here stops it from naming this
     * question itself or a question that does not exist.
     */
    public String getPreCaseId() {
        return this.preCaseId;
    }

    public Integer getOptionsSum() {
        return this.optionsSum;
    }

    /**
     * The standard answer is another lazily fetched text column, like the content, template and
     * judging code.
     */
    public String getStandardAnswer() {
        return this.standardAnswer;
    }

    public String getProgramTemplate() {
        return this.programTemplate;
    }

    /**
     * Starts at 0 on any object built with new, unlike the other Integer counters, which start as
     * null.
     */
    public Integer getTestSum() {
        return this.testSum;
    }

    public String getCreateUser() {
        return this.createUser;
    }

    /**
     * Filled by the FUNCTION generator with today() only on the NEW occasion, so later updates
     * keep the first value unless setCreateTime replaces it.
     */
    public Date getCreateTime() {
        return this.createTime;
    }

    public Integer getFavorScore() {
        return this.favorScore;
    }

    public Integer getPassedUser() {
        return this.passedUser;
    }

    /**
     * The run-time limit is in milliseconds per the column schema, so a stored 1000 allows one
     * second. It is null when no limit is recorded.
     */
    public Long getTimeLimit() {
        return this.timeLimit;
    }

    /**
     * The memory limit is in megabytes, so a stored 256 allows 256 MB. Like the time limit, it is
     * a nullable Long.
     */
    public Long getSpaceLimit() {
        return this.spaceLimit;
    }

    /**
     * Returns "eq" on a newly constructed object because of the field initializer; any other code
     * must be set explicitly.
     */
    public String getComparisonMode() {
        return this.comparisonMode;
    }

    /**
     * Stored and returned as one opaque string; this class does not parse or check the code
     * constraint.
     */
    public String getCodeRestrict() {
        return this.codeRestrict;
    }

    /**
     * The schema ties this lazily fetched value to the js comparison mode, but nothing here clears
     * it or checks it when another mode is set.
     */
    public String getJudgingCode() {
        return this.judgingCode;
    }

    /**
     * Setting the key by hand also changes the result of equals and hashCode, because the key is
     * one of the compared fields.
     */
    public void setCaseId(final String caseId) {
        this.caseId = caseId;
    }

    public void setCaseCatalog(final String caseCatalog) {
        this.caseCatalog = caseCatalog;
    }

    public void setCaseType(final String caseType) {
        this.caseType = caseType;
    }

    public void setCaseStatus(final String caseStatus) {
        this.caseStatus = caseStatus;
    }

    public void setCourseId(final String courseId) {
        this.courseId = courseId;
    }

    public void setPlanId(final String planId) {
        this.planId = planId;
    }

    public void setCaseTitle(final String caseTitle) {
        this.caseTitle = caseTitle;
    }

    /**
     * Replaces the whole question body; there is no length check here, so column size limits
     * surface only when the database write runs.
     */
    public void setCaseContent(final String caseContent) {
        this.caseContent = caseContent;
    }

    public void setCaseSerial(final Integer caseSerial) {
        this.caseSerial = caseSerial;
    }

    public void setCaseScore(final Integer caseScore) {
        this.caseScore = caseScore;
    }

    public void setCaseGrade(final Integer caseGrade) {
        this.caseGrade = caseGrade;
    }

    public void setCaseTags(final String caseTags) {
        this.caseTags = caseTags;
    }

    public void setPreCaseId(final String preCaseId) {
        this.preCaseId = preCaseId;
    }

    public void setOptionsSum(final Integer optionsSum) {
        this.optionsSum = optionsSum;
    }

    public void setStandardAnswer(final String standardAnswer) {
        this.standardAnswer = standardAnswer;
    }

    public void setProgramTemplate(final String programTemplate) {
        this.programTemplate = programTemplate;
    }

    /**
     * Accepts null, which replaces the initial 0 and makes getTestSum return null.
     */
    public void setTestSum(final Integer testSum) {
        this.testSum = testSum;
    }

    public void setCreateUser(final String createUser) {
        this.createUser = createUser;
    }

    /**
     * Lets a caller overwrite the generated creation date, for example when copying a question.
     */
    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    public void setFavorScore(final Integer favorScore) {
        this.favorScore = favorScore;
    }

    public void setPassedUser(final Integer passedUser) {
        this.passedUser = passedUser;
    }

    public void setTimeLimit(final Long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setSpaceLimit(final Long spaceLimit) {
        this.spaceLimit = spaceLimit;
    }

    /**
     * Accepts any string, including null, without checking it against the documented codes; null
     * discards the initial "eq".
     */
    public void setComparisonMode(final String comparisonMode) {
        this.comparisonMode = comparisonMode;
    }

    public void setCodeRestrict(final String codeRestrict) {
        this.codeRestrict = codeRestrict;
    }

    public void setJudgingCode(final String judgingCode) {
        this.judgingCode = judgingCode;
    }

    /**
     * Two questions are equal only when all 26 fields match. Two copies of the same row with the
     * same key but a different title, for example, are not equal.
     */
    @Override
    public boolean equals(final Object o) {
        // A reference to the same object needs no field-by-field comparison.
        if (o == this) return true;
        // The instanceof check also makes a null argument return false.
        if (!(o instanceof CaseInfo)) return false;
        final CaseInfo other = (CaseInfo) o;
        // Asking the other object whether it accepts this one keeps equality symmetric if a
        // subclass overrides canEqual to reject plain CaseInfo objects.
        if (!other.canEqual(this)) return false;
        // The numeric fields are checked before the string and date fields. This order decides
        // only which mismatch returns false first, never the final outcome.
        final Object this$caseSerial = this.getCaseSerial();
        final Object other$caseSerial = other.getCaseSerial();
        // Two null values count as equal; exactly one null counts as a mismatch.
        if (this$caseSerial == null ? other$caseSerial != null : !this$caseSerial.equals(other$caseSerial)) return false;
        final Object this$caseScore = this.getCaseScore();
        final Object other$caseScore = other.getCaseScore();
        if (this$caseScore == null ? other$caseScore != null : !this$caseScore.equals(other$caseScore)) return false;
        final Object this$caseGrade = this.getCaseGrade();
        final Object other$caseGrade = other.getCaseGrade();
        if (this$caseGrade == null ? other$caseGrade != null : !this$caseGrade.equals(other$caseGrade)) return false;
        final Object this$optionsSum = this.getOptionsSum();
        final Object other$optionsSum = other.getOptionsSum();
        if (this$optionsSum == null ? other$optionsSum != null : !this$optionsSum.equals(other$optionsSum))
            return false;
        // An object still holding the initial testSum of 0 is not equal to one whose testSum was
        // set to null.
        final Object this$testSum = this.getTestSum();
        final Object other$testSum = other.getTestSum();
        if (this$testSum == null ? other$testSum != null : !this$testSum.equals(other$testSum)) return false;
        final Object this$favorScore = this.getFavorScore();
        final Object other$favorScore = other.getFavorScore();
        if (this$favorScore == null ? other$favorScore != null : !this$favorScore.equals(other$favorScore))
            return false;
        final Object this$passedUser = this.getPassedUser();
        final Object other$passedUser = other.getPassedUser();
        if (this$passedUser == null ? other$passedUser != null : !this$passedUser.equals(other$passedUser))
            return false;
        final Object this$timeLimit = this.getTimeLimit();
        final Object other$timeLimit = other.getTimeLimit();
        if (this$timeLimit == null ? other$timeLimit != null : !this$timeLimit.equals(other$timeLimit)) return false;
        final Object this$spaceLimit = this.getSpaceLimit();
        final Object other$spaceLimit = other.getSpaceLimit();
        if (this$spaceLimit == null ? other$spaceLimit != null : !this$spaceLimit.equals(other$spaceLimit))
            return false;
        // The key is compared like any other field. Because every field can change, an object
        // stored in a HashSet or used as a HashMap key can no longer be found after any setter
        // changes it.
        final Object this$caseId = this.getCaseId();
        final Object other$caseId = other.getCaseId();
        if (this$caseId == null ? other$caseId != null : !this$caseId.equals(other$caseId)) return false;
        final Object this$caseCatalog = this.getCaseCatalog();
        final Object other$caseCatalog = other.getCaseCatalog();
        if (this$caseCatalog == null ? other$caseCatalog != null : !this$caseCatalog.equals(other$caseCatalog))
            return false;
        final Object this$caseType = this.getCaseType();
        final Object other$caseType = other.getCaseType();
        if (this$caseType == null ? other$caseType != null : !this$caseType.equals(other$caseType)) return false;
        final Object this$caseStatus = this.getCaseStatus();
        final Object other$caseStatus = other.getCaseStatus();
        if (this$caseStatus == null ? other$caseStatus != null : !this$caseStatus.equals(other$caseStatus))
            return false;
        final Object this$courseId = this.getCourseId();
        final Object other$courseId = other.getCourseId();
        if (this$courseId == null ? other$courseId != null : !this$courseId.equals(other$courseId)) return false;
        final Object this$planId = this.getPlanId();
        final Object other$planId = other.getPlanId();
        if (this$planId == null ? other$planId != null : !this$planId.equals(other$planId)) return false;
        final Object this$caseTitle = this.getCaseTitle();
        final Object other$caseTitle = other.getCaseTitle();
        if (this$caseTitle == null ? other$caseTitle != null : !this$caseTitle.equals(other$caseTitle)) return false;
        final Object this$caseContent = this.getCaseContent();
        final Object other$caseContent = other.getCaseContent();
        if (this$caseContent == null ? other$caseContent != null : !this$caseContent.equals(other$caseContent))
            return false;
        final Object this$caseTags = this.getCaseTags();
        final Object other$caseTags = other.getCaseTags();
        if (this$caseTags == null ? other$caseTags != null : !this$caseTags.equals(other$caseTags)) return false;
        final Object this$preCaseId = this.getPreCaseId();
        final Object other$preCaseId = other.getPreCaseId();
        if (this$preCaseId == null ? other$preCaseId != null : !this$preCaseId.equals(other$preCaseId)) return false;
        final Object this$standardAnswer = this.getStandardAnswer();
        final Object other$standardAnswer = other.getStandardAnswer();
        if (this$standardAnswer == null ? other$standardAnswer != null : !this$standardAnswer.equals(other$standardAnswer))
            return false;
        final Object this$programTemplate = this.getProgramTemplate();
        final Object other$programTemplate = other.getProgramTemplate();
        if (this$programTemplate == null ? other$programTemplate != null : !this$programTemplate.equals(other$programTemplate))
            return false;
        final Object this$createUser = this.getCreateUser();
        final Object other$createUser = other.getCreateUser();
        if (this$createUser == null ? other$createUser != null : !this$createUser.equals(other$createUser))
            return false;
        // Date.equals compares the exact millisecond value, so two creation times on the same day
        // but at different moments do not match.
        final Object this$createTime = this.getCreateTime();
        final Object other$createTime = other.getCreateTime();
        if (this$createTime == null ? other$createTime != null : !this$createTime.equals(other$createTime))
            return false;
        final Object this$comparisonMode = this.getComparisonMode();
        final Object other$comparisonMode = other.getComparisonMode();
        if (this$comparisonMode == null ? other$comparisonMode != null : !this$comparisonMode.equals(other$comparisonMode))
            return false;
        final Object this$codeRestrict = this.getCodeRestrict();
        final Object other$codeRestrict = other.getCodeRestrict();
        if (this$codeRestrict == null ? other$codeRestrict != null : !this$codeRestrict.equals(other$codeRestrict))
            return false;
        final Object this$judgingCode = this.getJudgingCode();
        final Object other$judgingCode = other.getJudgingCode();
        if (this$judgingCode == null ? other$judgingCode != null : !this$judgingCode.equals(other$judgingCode))
            return false;
        // Reached only when every one of the 26 field comparisons above found a match.
        return true;
    }

    /**
     * Returns true for any CaseInfo, including subclasses. A subclass that adds fields can
     * override this to accept only its own type, so that equals stays symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof CaseInfo;
    }

    /**
     * Combines the same 26 fields in the same order as equals, so objects that equals treats as
     * equal always get the same hash.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running total by 59 and adds the next field's hash. An int
        // overflow wraps around silently, which is harmless for a hash.
        final int PRIME = 59;
        int result = 1;
        final Object $caseSerial = this.getCaseSerial();
        // Worked first step: with caseSerial null the total becomes 1*59+43 = 102; with caseSerial
        // 5 it becomes 1*59+5 = 64, because Integer's hash is its own value.
        result = result * PRIME + ($caseSerial == null ? 43 : $caseSerial.hashCode());
        final Object $caseScore = this.getCaseScore();
        result = result * PRIME + ($caseScore == null ? 43 : $caseScore.hashCode());
        final Object $caseGrade = this.getCaseGrade();
        result = result * PRIME + ($caseGrade == null ? 43 : $caseGrade.hashCode());
        final Object $optionsSum = this.getOptionsSum();
        result = result * PRIME + ($optionsSum == null ? 43 : $optionsSum.hashCode());
        // The initial testSum of 0 adds Integer's hash 0, while a null testSum adds 43, so the two
        // states hash differently.
        final Object $testSum = this.getTestSum();
        result = result * PRIME + ($testSum == null ? 43 : $testSum.hashCode());
        final Object $favorScore = this.getFavorScore();
        result = result * PRIME + ($favorScore == null ? 43 : $favorScore.hashCode());
        final Object $passedUser = this.getPassedUser();
        result = result * PRIME + ($passedUser == null ? 43 : $passedUser.hashCode());
        final Object $timeLimit = this.getTimeLimit();
        result = result * PRIME + ($timeLimit == null ? 43 : $timeLimit.hashCode());
        final Object $spaceLimit = this.getSpaceLimit();
        result = result * PRIME + ($spaceLimit == null ? 43 : $spaceLimit.hashCode());
        // Although the key comes after the numeric fields, it still affects the result like any
        // other field. Changing any field after the object is placed in a hashed collection moves
        // it to a different bucket.
        final Object $caseId = this.getCaseId();
        result = result * PRIME + ($caseId == null ? 43 : $caseId.hashCode());
        final Object $caseCatalog = this.getCaseCatalog();
        result = result * PRIME + ($caseCatalog == null ? 43 : $caseCatalog.hashCode());
        final Object $caseType = this.getCaseType();
        result = result * PRIME + ($caseType == null ? 43 : $caseType.hashCode());
        final Object $caseStatus = this.getCaseStatus();
        result = result * PRIME + ($caseStatus == null ? 43 : $caseStatus.hashCode());
        final Object $courseId = this.getCourseId();
        result = result * PRIME + ($courseId == null ? 43 : $courseId.hashCode());
        final Object $planId = this.getPlanId();
        result = result * PRIME + ($planId == null ? 43 : $planId.hashCode());
        final Object $caseTitle = this.getCaseTitle();
        result = result * PRIME + ($caseTitle == null ? 43 : $caseTitle.hashCode());
        final Object $caseContent = this.getCaseContent();
        result = result * PRIME + ($caseContent == null ? 43 : $caseContent.hashCode());
        final Object $caseTags = this.getCaseTags();
        result = result * PRIME + ($caseTags == null ? 43 : $caseTags.hashCode());
        final Object $preCaseId = this.getPreCaseId();
        result = result * PRIME + ($preCaseId == null ? 43 : $preCaseId.hashCode());
        final Object $standardAnswer = this.getStandardAnswer();
        result = result * PRIME + ($standardAnswer == null ? 43 : $standardAnswer.hashCode());
        final Object $programTemplate = this.getProgramTemplate();
        result = result * PRIME + ($programTemplate == null ? 43 : $programTemplate.hashCode());
        final Object $createUser = this.getCreateUser();
        result = result * PRIME + ($createUser == null ? 43 : $createUser.hashCode());
        final Object $createTime = this.getCreateTime();
        result = result * PRIME + ($createTime == null ? 43 : $createTime.hashCode());
        final Object $comparisonMode = this.getComparisonMode();
        result = result * PRIME + ($comparisonMode == null ? 43 : $comparisonMode.hashCode());
        final Object $codeRestrict = this.getCodeRestrict();
        result = result * PRIME + ($codeRestrict == null ? 43 : $codeRestrict.hashCode());
        final Object $judgingCode = this.getJudgingCode();
        result = result * PRIME + ($judgingCode == null ? 43 : $judgingCode.hashCode());
        // Because every field feeds the result, the value is only stable while the object is not
        // modified.
        return result;
    }

    /**
     * Prints all 26 fields through their getters, with null fields shown as "null" and createTime
     * shown in Date.toString form. The large text fields, such as the content, standard answer,
     * template and judging code, are printed in full, so the output can be long.
     */
    @Override
    public String toString() {
        return "CaseInfo(caseId=" + this.getCaseId() + ", caseCatalog=" + this.getCaseCatalog() + ", caseType=" + this.getCaseType() + ", caseStatus=" + this.getCaseStatus() + ", courseId=" + this.getCourseId() + ", planId=" + this.getPlanId() + ", caseTitle=" + this.getCaseTitle() + ", caseContent=" + this.getCaseContent() + ", caseSerial=" + this.getCaseSerial() + ", caseScore=" + this.getCaseScore() + ", caseGrade=" + this.getCaseGrade() + ", caseTags=" + this.getCaseTags() + ", preCaseId=" + this.getPreCaseId() + ", optionsSum=" + this.getOptionsSum() + ", standardAnswer=" + this.getStandardAnswer() + ", programTemplate=" + this.getProgramTemplate() + ", testSum=" + this.getTestSum() + ", createUser=" + this.getCreateUser() + ", createTime=" + this.getCreateTime() + ", favorScore=" + this.getFavorScore() + ", passedUser=" + this.getPassedUser() + ", timeLimit=" + this.getTimeLimit() + ", spaceLimit=" + this.getSpaceLimit() + ", comparisonMode=" + this.getComparisonMode() + ", codeRestrict=" + this.getCodeRestrict() + ", judgingCode=" + this.getJudgingCode() + ")";
    }
}
