/*
 * Serializable request naming a course and the target plan to move it into; Lombok @Data supplies
 * accessors, equals, hashCode and toString.
 */
package com.drarovia.training.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.io.Serializable;

@Data
@Schema(name = "MoveCourseDto 移动课件到不同的计划中")
public class MoveCourseDto implements Serializable {
    private static final long serialVersionUID = 1L;
    @Schema(title = "课件ID")
    private String courseId;
    @Schema(title = "目标课程及户ID")
    private String planId;
}
