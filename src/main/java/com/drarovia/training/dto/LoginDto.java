/*
 * Login form: a login name, phone number or email with its password, a new password used only when
 * changing it, and an image check code.
 */
package com.drarovia.training.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.io.Serializable;

@Data
@Schema(name = "登录表单数据")
public class LoginDto implements Serializable {
    private static final long serialVersionUID = 1L;

    @Schema(title = "登录名、手机号或者邮箱")
    private String username;
    @Schema(title = "密码")
    private String password;
    @Schema(title = "新密码，修改密码时使用")
    private String newPassword;
    @Schema(title = "图片验证码")
    private String checkcode;
}
