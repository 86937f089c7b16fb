package com.drarovia.training.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.io.Serializable;

/**
 * User form for registration and for changes that need a verify code. The channel (P or E)
 * decides whether phoneNumber or emailNo carries the code.
 */
@Data
@Schema(name = "用户信息表单数据")
public class UserInfoDto implements Serializable {
    private static final long serialVersionUID = 1L;

    @Schema(title = "用户代码")
    private String userCode;
    @Schema(title = "用户姓名")
    private String userName;
    @Schema(title = "登录名")
    private String loginName;
    @Schema(title = "密码")
    private String password;
    @Schema(title = "验证渠道：P 手机 E email")
    private String verifyChannel;
    @Schema(title = "手机号码")
    private String phoneNumber;
    @Schema(title = "电子邮箱email")
    private String emailNo;
    @Schema(title = "验证码")
    private String verifyCode;
}
