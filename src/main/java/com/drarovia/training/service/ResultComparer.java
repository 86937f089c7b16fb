package com.drarovia.training.service;

import com.drarovia.training.module.CaseInfo;

public interface ResultComparer {

    /**
     * Takes the compile output and two paths, and returns an int result code.
     */
    int checkCaseResult(CaseInfo caseInfo, String compileResult, String userCPath, String uploadPath);

    void clearSpjExe(CaseInfo caseInfo);
}
