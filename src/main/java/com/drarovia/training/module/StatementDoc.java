/*
 * Entity mapped to the STATEMENT_DOC table, holding named, versioned documents with their text
 * content, a publish flag, an ordering key and creation details. It has no behaviour of its own;
 * Lombok @Data generates the accessors.
 */
package com.drarovia.training.module;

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

/**
 * 声明 和 文档
 *
 */
@Entity
@Table(name = "STATEMENT_DOC")
@Schema(title = "声明信息", description = "声明信息 与文档")
@Data
public class StatementDoc implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key, filled by the UUID22 value generator.
     */
    @Id
    @Column(name = "doc_id")
    @Schema(title = "文档ID")
    @ValueGenerator(strategy = GeneratorType.UUID22)
    private String docId;

    @Column(name = "doc_code")
    @Schema(title = "文档代码")
    private String docCode;

    @Column(name = "doc_name")
    @Schema(title = "文档名称")
    private String docName;

    @Column(name = "doc_version")
    @Schema(title = "文档版本")
    private String docVersion;

    /**
     * Boxed Boolean, so a null value is possible and is distinct from false.
     */
    @Column(name = "has_published")
    @Schema(title = "文档是否发布")
    private Boolean hasPublished;

    @Column(name = "doc_content")
    @Schema(title = "文档内容")
    private String docContent;

    /**
     * The order key is stored as a string, so any sort on it compares text, which puts "10" before
     * "9".
     */
    @Schema(title = "文档排序号")
    @OrderBy
    @Column(name = "doc_order")
    private String docOrder;

    @Column(name = "create_time")
    @Schema(title = "创建日期")
    private Date createTime;

    @Column(name = "CREATE_USER")
    @Schema(title = "创建人员")
    private String createUser;

}
