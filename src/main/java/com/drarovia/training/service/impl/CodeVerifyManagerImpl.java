/*
 * Creates verification codes and delivers them by Aliyun SMS or SMTP email, recording each code in
 * VerifyCodeDao under its target and send time. A caller generates a code with createVerifyCode,
 * passes it to one of the four send methods, and later calls checkVerifyCode with the same phone
 * number or email as the id. The check accepts a code only if it matches the stored code and was
 * sent within the last ten minutes. SMS sends save the record after the provider answers, while
 * email sends save it before the mail goes out.
 */
package com.drarovia.training.service.impl;

import com.alibaba.fastjson2.JSON;
import com.aliyun.dysmsapi20170525.Client;
import com.aliyun.dysmsapi20170525.models.SendSmsRequest;
import com.aliyun.dysmsapi20170525.models.SendSmsResponseBody;
import com.aliyun.teaopenapi.models.Config;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.DatetimeOpt;
import com.centit.support.image.CaptchaImageUtil;
import com.centit.support.security.SecurityOptUtils;
import com.drarovia.training.config.ApplicationProperties;
import com.drarovia.training.framework.common.ResponseData;
import com.drarovia.training.module.VerifyCode;
import com.drarovia.training.repository.VerifyCodeDao;
import com.drarovia.training.service.CodeVerifyManager;

import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.MultiPartEmail;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CodeVerifyManagerImpl implements CodeVerifyManager {

    /**
     * The logger uses the codeVerify category rather than the class name, and email failures are
     * written to it.
     */
    private static final Logger log = LoggerFactory.getLogger("codeVerify");

    // 注册模板
    public static final String SMS_REGISTER_USER = "SMS_489795028";
    // 变更信息模板
    public static final String SMS_CHANGE_INFO =  "SMS_489850036";

    /**
     * Supplies the Aliyun credentials, endpoint and protocol and the SMTP settings; they are read
     * again on every send.
     */
    @Autowired
    private ApplicationProperties applicationProperties;

    @Autowired
    private VerifyCodeDao verifyCodeDao;

    /**
     * Builds a new SMS client for each send. The access key and secret are stored encoded in
     * configuration and decoded with SecurityOptUtils before use. Any failure here propagates to
     * the public SMS methods, which report it as error 700.
     */
    private Client createClient() throws Exception {
        Config config = new Config()
                // 您的 AccessKey ID
                .setAccessKeyId(SecurityOptUtils.decodeSecurityString(applicationProperties.getAliyunService().getAccessKey()))
                // 您的 AccessKey Secret
                .setAccessKeySecret(SecurityOptUtils.decodeSecurityString(applicationProperties.getAliyunService().getAccessSecret()));
        // 访问的域名
        config.endpoint = applicationProperties.getAliyunService().getEndpoint();
        config.protocol = applicationProperties.getAliyunService().getProtocol();
        return new Client(config);
    }

    /**
     * Sends one templated SMS and records the code under the phone number. Returns "OK" only when
     * the provider's response code is OK, and otherwise the provider's message.
     */
    private  String sendSmsCode(String phoneNumber, String code,
                                     String signName, String templateCode) throws Exception {
        VerifyCode verifyCode = new VerifyCode();
        verifyCode.setVerifyId(phoneNumber);
        verifyCode.setRandCode(code);
        // The JSON string {"code": code} serves both as the template parameters sent to the
        // provider and as the stored record of what was sent.
        verifyCode.setSendParams(JSON.toJSONString(CollectionsOpt.createHashMap("code", code)));
        Client client = createClient();
        SendSmsRequest sendSmsRequest = new SendSmsRequest()
                .setSignName(signName)
                .setTemplateCode(templateCode)
                .setPhoneNumbers(phoneNumber)
                .setTemplateParam(verifyCode.getSendParams());
        SendSmsResponseBody result = client.sendSms(sendSmsRequest).getBody();
        // The send time is stamped after the provider call returns, and the record is saved
        // whatever the response code. If sendSms throws, nothing is saved.
        verifyCode.setSendTime(DatetimeOpt.currentUtilDate());
        verifyCodeDao.saveVerifyCode(verifyCode);
        return result.getCode().equals("OK") ? "OK" : result.getMessage();
    }


    @Override
    public String createVerifyCode(int length, boolean numberOnly){
        if(numberOnly){
            return CaptchaImageUtil.getRandomNumber( length);
        } else {
            return CaptchaImageUtil.getRandomString( length);
        }
    }

    @Override
    public boolean checkVerifyCode(String id, String code) {
        VerifyCode verifyCode = verifyCodeDao.getVerifyCode(id);
        return  (verifyCode != null && verifyCode.getRandCode().equals(code) &&
            verifyCode.getSendTime().after(DatetimeOpt.addMinutes(DatetimeOpt.currentUtilDate(), -10)) );
    }

    @Override
    public ResponseData sendRegisterSmsCode(String phoneNumber, String code) {
        try {
            String str = sendSmsCode(phoneNumber, code, "示例科技", SMS_REGISTER_USER);
            if ("OK".equals(str))
                return ResponseData.makeSuccessResponse();
            else
                return ResponseData.makeErrorMessage(704, str);
        } catch (Exception e) {
            return ResponseData.makeErrorMessage(700, e.getMessage());
        }
    }

    @Override
    public ResponseData sendConfirmationSmsCode(String phoneNumber, String code) {
        try {
            String str = sendSmsCode(phoneNumber, code, "示例科技", SMS_CHANGE_INFO);
            if ("OK".equals(str))
                return ResponseData.makeSuccessResponse();
            else
                return ResponseData.makeErrorMessage(704, str);
        } catch (Exception e) {
            return ResponseData.makeErrorMessage(700, e.getMessage());
        }
    }

    /**
     * Sends one mail through the configured SMTP server, using the decoded SMTP user as both the
     * login and the sender address. Returns "OK" on success, or otherwise the EmailException
     * message, which is also logged. Only EmailException is caught here.
     */
    private String sendEmail(String mailTo, String msgSubject, String msgContent){
        try{
            MultiPartEmail multMail = new MultiPartEmail();
            multMail.setHostName(applicationProperties.getEmailService().getSmtpHost());
            multMail.setSmtpPort(applicationProperties.getEmailService().getSmtpPort());
            String sendFrom = SecurityOptUtils.decodeSecurityString(applicationProperties.getEmailService().getSmtpUser());
            multMail.setAuthentication(sendFrom,
                SecurityOptUtils.decodeSecurityString(applicationProperties.getEmailService().getSmtpPassword()));
            multMail.setFrom(sendFrom);
            multMail.addTo(mailTo);
            multMail.setCharset("utf-8");
            multMail.setSubject(msgSubject);
            // Trimming first means trailing whitespace after a closing html tag still counts.
            // Content ending in </html> or </HTML> is sent as an HTML part in UTF-8, and anything
            // else as plain text declared as gb2312. The code messages built below end with
            // "minutes!", so they take the plain-text branch.
            msgContent = msgContent.trim();
            if(msgContent.endsWith("</html>") || msgContent.endsWith("</HTML>")){
                multMail.addPart(msgContent, "text/html;charset=utf-8");
            }else{
                multMail.setContent(msgContent, "text/plain;charset=gb2312");
            }
            multMail.send();
            return "OK";
        }catch(EmailException e){
            log.error("邮件发送失败", e);
            return e.getMessage();
        }
    }

    @Override
    public ResponseData sendRegisterEmailCode(String email, String code) {
        // The message states the 10-minute validity that checkVerifyCode enforces.
        String message = "您的验证码为:"+code+"，该码有效期为10分钟，有效期内可以多次输入!\nYour verify code is :"+code+", validity period is 10 minutes!";

        VerifyCode verifyCode = new VerifyCode();
        verifyCode.setVerifyId(email);
        verifyCode.setRandCode(code);
        // Here sendParams also carries a cause label; unlike the SMS parameters, it is only stored
        // and never sent.
        verifyCode.setSendParams(JSON.toJSONString(CollectionsOpt.createHashMap("code", code, "cause","编程爱好者注册")));
        verifyCode.setSendTime(DatetimeOpt.currentUtilDate());
        // The record is saved before the mail is sent, so a failed send still leaves a code that
        // checkVerifyCode would accept.
        verifyCodeDao.saveVerifyCode(verifyCode);

        // A failed send is reported as 704 with the mail error text, because sendEmail catches
        // EmailException itself and leaves no 700 path here.
        String str = sendEmail(email,"编程爱好者组册验证码", message);
        if ("OK".equals(str))
            return ResponseData.makeSuccessResponse();
        else
            return ResponseData.makeErrorMessage(704, str);
    }

    @Override
    public ResponseData sendConfirmationEmailCode(String email, String code) {
        // Identical to sendRegisterEmailCode apart from the cause label and the subject.
        String message = "您的验证码为:"+code+"，该码有效期为10分钟，有效期内可以多次输入!\nYour verify code is :"+code+", validity period is 10 minutes!";

        VerifyCode verifyCode = new VerifyCode();
        verifyCode.setVerifyId(email);
        verifyCode.setRandCode(code);
        verifyCode.setSendParams(JSON.toJSONString(CollectionsOpt.createHashMap("code", code, "cause","编程爱好者身份确认")));
        verifyCode.setSendTime(DatetimeOpt.currentUtilDate());
        verifyCodeDao.saveVerifyCode(verifyCode);

        String str = sendEmail(email,"编程爱好者身份确认", message);
        if ("OK".equals(str))
            return ResponseData.makeSuccessResponse();
        else
            return ResponseData.makeErrorMessage(704, str);
    }
}
