package com.drarovia.training.repository;

import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.drarovia.training.module.VerifyCode;

import org.springframework.stereotype.Repository;

/**
 * One code per phone or email: saving again replaces the code sent before.
 */
@Repository
public class VerifyCodeDao extends BaseDaoImpl<VerifyCode, String> {

    public void saveVerifyCode(VerifyCode verifyCode) {
        mergeObject(verifyCode);
    }

    public VerifyCode getVerifyCode(String verifyId) {
        return getObjectById(verifyId);
    }
}
