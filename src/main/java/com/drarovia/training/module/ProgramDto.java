/*
 * Serializable carrier pairing a user code with a program's ID, source code and input data, with
 * Lombok-generated accessors.
 */
package com.drarovia.training.module;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.io.Serializable;

@Data
@Schema(name = "用户程序信息")
public class ProgramDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userCode;

    private String programId;

    private String programCode;

    private String inputData;
}
