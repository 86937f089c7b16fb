/*
 * Persistent record of a user's feedback or of a reply to one, mapped to the USER_FEEDBACK table,
 * with accessors, equals and hashCode generated by Lombok. The ORM fills the key with a UUID22
 * value and stamps both timestamps from today(). A reply points back to its parent feedback
 * through relFeedbackId.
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

import java.io.Serializable;
import java.util.Date;

@Entity
@Table(name = "USER_FEEDBACK")
@Schema(title = "用户反馈")
@Data
public class UserFeedback implements Serializable {
    private static final long serialVersionUID =  1L;

    @Id
    @Column(name = "FEEDBACK_ID")
    @Schema(title = "反馈ID")
    @ValueGenerator(strategy = GeneratorType.UUID22)
    private String feedbackId;

    /**
     * Links a reply (type R in the feedbackType description) to the feedback it answers.
     */
    @Column(name = "REL_FEEDBACK_ID")
    @Schema(title = "关联的反馈ID")
    private String relFeedbackId;

    @Column(name = "USER_CODE")
    @Schema(title = "用户代码")
    private String userCode;

    @Column(name = "FEEDBACK_TYPE")
    @Schema(title="反馈类别",description = "反馈与回复， 回复 R  反馈：（编程）题目 P ， 系统 S ")
    private String feedbackType;

    /**
     * Starts at 0 for a new object; nothing in this class changes it when replies are added.
     */
    @Column(name = "REPLY_SUM")
    @Schema(title="回复条目数")
    private Integer replySum = 0;

    @Column(name = "REL_OBJECT_ID")
    @Schema(title="关联业务ID", description = "根据反馈类别的不同，关联的内容不一样 可能是关联 通知、心得、课程、题目 等等")
    private String relObjectId;

    @Column(name = "FEEDBACK_STATUE")
    @Schema(title="反馈状态")
    private String feedbackStatue;

    @Column(name = "FEEDBACK_CONTENT")
    @Schema(title="返回内容")
    private String feedbackContent;

    @Column(name = "NEED_CALL_BACK")
    @Schema(title="是否需要电话回复")
    private String needCallBack;

    @Column(name = "BACK_PHONE")
    @Schema(title="电话号码")
    private String backPhone;

    @Column(name = "RECORD_USER")
    @Schema(title="记录人员")
    private String recordUser;

    @Column(name = "FEEDBACK_TIME")
    @Schema(title="反馈时间")
    @OrderBy("desc")
    @ValueGenerator(strategy = GeneratorType.FUNCTION, value = "today()")
    private Date feedbackTime;

    /**
     * The ALWAYS condition applies the today() generator whatever the field's current value is.
     */
    @Column(name = "LAST_UPDATE_TIME")
    @Schema(title="最后修改时间")
    @OrderBy("DESC")
    @ValueGenerator(strategy = GeneratorType.FUNCTION, condition = GeneratorCondition.ALWAYS, value = "today()")
    private Date lastUpdateTime;
}
