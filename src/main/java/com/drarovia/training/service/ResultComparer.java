package com.drarovia.training.service;

import com.drarovia.training.module.CaseInfo;

public interface ResultComparer {

    /**
     * Takes the input, the program's output and the expected answer, and returns a score of 0 to 100.
     */
    int checkCaseResult(CaseInfo caseInfo, String inputFile, String outputFile, String answerFile);

    void clearSpjExe(CaseInfo caseInfo);
}
