/*
 * Serializable form pairing a user code with the last access token for automatic login; Lombok
 * generates its accessors, equals and hashCode.
 */
package com.drarovia.training.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.io.Serializable;

@Data
@Schema(name = "自动登录表单数据")
public class AutoLoginDto implements Serializable {
    private static final long serialVersionUID = 1L;

    @Schema(title = "用户代码")
    private String userCode;
    @Schema(title = "上一次登录token")
    private String lastAccessToken;
}
