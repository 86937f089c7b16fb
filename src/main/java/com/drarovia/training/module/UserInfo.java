/*
 * JPA entity for one row of the USER_INFO table, also described for Swagger and fastjson2. The key
 * is filled by a 22-character UUID generator and createTime by the today() function. Lombok
 * generates accessors, toString, equals and hashCode. Two methods change the object in place:
 * desensitize masks contact data before output, and copyNormalInfo merges editable profile fields
 * from another instance.
 */
package com.drarovia.training.module;

import com.alibaba.fastjson2.annotation.JSONField;
import com.centit.support.database.orm.GeneratorType;
import com.centit.support.database.orm.ValueGenerator;
import com.centit.support.security.DesensitizeOptUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * The generated toString, equals and hashCode use every instance field, including userPin and
 * lastAccessToken, because no field is excluded.
 */
@Getter@Setter
@ToString
@EqualsAndHashCode
@Entity
@Table(name = "USER_INFO")
@Schema(name = "系统用户信息对象", description="系统用户信息对象 UserInfo" )
public class UserInfo implements Serializable {
    /**
     * Fixed version id for Java serialization, which the class supports through Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 用户主键 userCode 自动生成
     */
    @Id
    @Column(name = "USER_CODE")
    @ValueGenerator(strategy = GeneratorType.UUID22)
    @Schema(description="用户代码", name = "userCode")
    private String userCode;

    /**
     * 用户昵称
     */
    @Column(name = "USER_NAME")
    @Schema(description="用户昵称，显示名称", name = "userName")
    private String userName;

    /**
     * 登录名
     */
    @Column(name = "LOGIN_NAME")
    @Schema(description="登录名", name = "loginName")
    private String loginName;

    /**
     * 用户密码
     */
    @Column(name = "USER_PIN")
    @JSONField(serialize = false, deserialize = false)
    @Schema(description="用户密码", name = "userPin")
    private String userPin;

    /**
     * 用户类型： U 普通用户 M 后台管理人员 O 运营人员 P 业务专家
     * userType 用户类型
     */
    @Column(name = "USER_TYPE")
    @Schema(description="用户类型： U 普通用户 M 后台管理人员 O 运营人员 P 业务专家", title = "用户类型")
    private String userType;

    @Column(name = "PHONE_NUMBER")
    @Schema(title = "注册手机号")
    private String phoneNumber;

    @Column(name = "USER_STATUS")
    @Schema(title = "用户状态")
    private String userStatus;

    @Column(name = "user_sex")
    @Schema(title="性别")
    private String userSex;

    @Column(name = "AVATAR_IMAGE")
    @Schema(title="用户头像")
    private String avatarImage;

    @Column(name = "USER_BIRTHDAY")
    @Schema(title = "生日")
    private Date userBirthday;

    @Column(name = "VIP_PERIOD_DATE")
    @Schema(title = "VIP有效期")
    private Date vipPeriodDate;

    @Column(name="QQ_NO")
    @Schema(title = "QQ")
    private String qqNo;

    @Column(name="WECHAT_NO")
    @Schema(title = "微信")
    private String wechatNo;

    @Column(name="GITHUB_ID")
    @Schema(title = "github")
    private String githubId;

    @Column(name="EMAIL_NO")
    @Schema(title = "email")
    private String emailNo;

    @Column(name="USER_INTEGRAL")
    @Schema(title = "积分")
    private Integer userIntegral;

    @Column(name="USER_GRADE")
    @Schema(title="等级")
    private Integer userGrade;

    @Column(name = "INNER_DESC")
    @Schema(title = "内部备注")
    private String innerDesc;

    /**
     * 用户注册日期
     */
    @Column(name = "CREATE_TIME")
    @Schema(description = "用户的注册日期")
    @ValueGenerator(strategy = GeneratorType.FUNCTION, value = "today()")
    @OrderBy("DESC")
    private Date createTime;

    /**
     * Unlike userPin, this column has no JSONField exclusion, so fastjson2 serializes it with the
     * rest of the object.
     */
    @Column(name = "LAST_ACCESS_TOKEN")
    private String lastAccessToken;

    /**
     * Overwrites fields on this instance instead of returning a copy, so the unmasked phone and
     * email can no longer be read from it afterwards.
     */
    public void desensitize(){
        this.phoneNumber = DesensitizeOptUtils.phone(this.phoneNumber);
        this.emailNo = DesensitizeOptUtils.email(this.emailNo);
        // The internal remark is removed entirely rather than masked.
        this.innerDesc = null;
    }

    /**
     * Copies only sex, name, birthday, QQ, GitHub, WeChat and avatar. Login name, PIN, type,
     * phone, email, status, VIP date, points and grade are never taken from the argument. A null
     * argument throws NullPointerException.
     */
    public void copyNormalInfo(UserInfo userInfo){
        // Sex and name use isNotBlank, so a value such as "" or "  " leaves the current value
        // unchanged.
        if(StringUtils.isNotBlank(userInfo.getUserSex())){
            this.setUserSex(userInfo.getUserSex());
        }
        if(StringUtils.isNotBlank(userInfo.getUserName())){
            this.setUserName(userInfo.getUserName());
        }
        if(userInfo.getUserBirthday() != null){
            this.setUserBirthday(userInfo.getUserBirthday());
        }
        // These fields are checked only for null, so an empty string is still copied. For example,
        // qqNo "" clears an existing QQ number.
        if(userInfo.getQqNo() != null){
            this.setQqNo(userInfo.getQqNo());
        }

        if(userInfo.getGithubId() != null){
            this.setGithubId(userInfo.getGithubId());
        }

        if(userInfo.getWechatNo() != null){
            this.setWechatNo(userInfo.getWechatNo());
        }

        if(userInfo.getAvatarImage() != null){
            this.setAvatarImage(userInfo.getAvatarImage());
        }
    }

}
