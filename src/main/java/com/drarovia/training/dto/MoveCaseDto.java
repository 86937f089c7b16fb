/*
 * Serializable request naming a case and a target course to move it into.
 */
package com.drarovia.training.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.io.Serializable;

@Data
@Schema(name = "移动题目到不同的课件中")
public class MoveCaseDto implements Serializable {
    private static final long serialVersionUID = 1L;
    @Schema(title = "题目ID")
    private String caseId;
    @Schema(title = "目标课件ID")
    private String courseId;
    /**
     * A primitive boolean, so copyTo is false unless it is set.
     */
    @Schema(title = "移动前序号")
    private boolean copyTo;
}
