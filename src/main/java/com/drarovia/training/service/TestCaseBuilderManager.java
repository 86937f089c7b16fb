/*
 * Declares how a TestCaseBuilder is looked up by case id and saved, and how input or output is
 * built for a start number and count.
 */
package com.drarovia.training.service;

import com.drarovia.training.module.TestCaseBuilder;

import java.io.IOException;

public interface TestCaseBuilderManager {

    TestCaseBuilder getBuilderById(String caseId);

    void saveBuilder(TestCaseBuilder builder);

    void buildInput(TestCaseBuilder builder, int startNo, int count) throws IOException;

    void buildOutput(TestCaseBuilder builder, int startNo, int count) throws IOException;
}
