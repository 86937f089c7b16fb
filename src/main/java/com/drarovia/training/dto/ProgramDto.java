/*
 * Serializable holder of a user code, program ID, program code and input data; Lombok generates
 * its accessors.
 */
package com.drarovia.training.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.io.Serializable;

@Data
@Schema(name = "ProgramDto 用户程序信息")
public class ProgramDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private String userCode;
    private String programId;
    private String programCode;
    private String inputData;
}
