/*
 * JPA entity mapped to the COURSE_PLAN table, describing a course plan such as a typing course,
 * with Lombok supplying accessors, equals, hashCode and toString over all fields. The key and the
 * timestamps are filled by the centit ORM value generators rather than by callers, the creation
 * time on new rows and the update time on every write.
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
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;

@Entity
@Getter
@Setter
@EqualsAndHashCode
@ToString
@Table(name = "COURSE_PLAN")
@Schema(title = "课程计划", description = "课程计划， 每天一课 还是 每周一课；比如： 打字课程 基础篇")
public class CoursePlan implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The key is generated by the ORM's UUID22 strategy.
     */
    @Id
    
    @Column(name = "PLAN_ID")
    @Schema(title="计划ID")
    @ValueGenerator(strategy = GeneratorType.UUID22)
    private String planId;
    @Column(name = "PLAN_NAME")
    @Schema(title="课程计划名称、科目")
    private String planName;
    /**
     * Free string codes: PRO for a main course, EXT for an extension course such as typing;
     * nothing here checks the value.
     */
    @Column(name = "PLAN_TYPE")
    @Schema(title="课程计划名称、科目", description = "PRO 主课程 编程、信奥， EXT 拓展课，比如打字，以后可能会添加")
    private String planType;
    @Column(name = "PLAN_LEVEL")
    @Schema(title="计划级别")
    @OrderBy
    private Integer planLevel;
    @Column(name = "COURSE_SUM")
    @Schema(title="课件数量")
    private Integer courseSum;

    @Column(name = "logo_image")
    @Schema(title="logo图片")
    private String logoImage;

    /**
     * P means published and open for subscription, N means still being arranged.
     */
    @Column(name = "PLAN_STATUS")
    @Schema(title="计划状态", description = "P 已发布，可以正常订阅，N 编排中，准备中")
    private String planStatus;
    @Column(name = "PLAN_DESC")
    @Schema(title="计划描述")
    private String planDesc;
    @Column(name = "CREATE_USER")
    @Schema(title="创建人员")
    private String createUser;
    /**
     * 最后修改时间
     */
    @Column(name = "LAST_UPDATE_TIME")
    @Schema(title="最后修改时间")
    @ValueGenerator(strategy = GeneratorType.FUNCTION, condition = GeneratorCondition.ALWAYS,
        value = "today()")
    private Date lastUpdateTime;

    /**
     * Set from today() only when the row is new (GeneratorTime.NEW), whereas lastUpdateTime uses
     * the ALWAYS condition and so is refreshed on every write.
     */
    @Column(name = "CREATE_TIME")
    @Schema(title="创建时间")
    @ValueGenerator(strategy = GeneratorType.FUNCTION,
        occasion = GeneratorTime.NEW, value = "today()")
    private String createTime;
}
