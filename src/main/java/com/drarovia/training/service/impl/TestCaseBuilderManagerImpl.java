/*
 * Turns C++ generator code written for a test case into input and output files on disk. Both
 * methods use the same runtime directory for a caseId. buildInput compiles the input generator and
 * runs it once per case number to write input<i>.txt. buildOutput compiles the output generator
 * and runs it on each input<i>.txt to write output<i>.txt, so it depends on buildInput having
 * produced the same case range first. Compile and run failures are raised as ObjectException with
 * CppRuntime's error codes.
 */
package com.drarovia.training.service.impl;

import com.centit.support.common.ObjectException;
import com.centit.support.file.FileIOOpt;
import com.centit.support.file.FileSystemOpt;
import com.drarovia.training.config.ApplicationProperties;
import com.drarovia.training.framework.common.ResponseData;
import com.drarovia.training.framework.common.ResponseMapData;
import com.drarovia.training.module.TestCaseBuilder;
import com.drarovia.training.repository.TestCaseBuilderDao;
import com.drarovia.training.service.TestCaseBuilderManager;
import com.drarovia.training.utils.CppRuntime;
import com.drarovia.training.utils.OsFileStoreUtils;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TestCaseBuilderManagerImpl implements TestCaseBuilderManager {
    private static final Logger log = LoggerFactory.getLogger("caseBuilderManager");
    @Autowired
    private ApplicationProperties applicationProperties;
    @Autowired
    private TestCaseBuilderDao testCaseBuilderDao;


    @Override
    public TestCaseBuilder getBuilderById(String caseId) {
        return testCaseBuilderDao.getBuilderById(caseId);
    }

    @Override
    public void saveBuilder(TestCaseBuilder builder) {
        testCaseBuilderDao.saveBuilder(builder);
    }

    @Override
    public void buildInput(TestCaseBuilder builder, int beginCaseNo, int buildSum) throws IOException {
        // Both methods resolve the directory from the same caseId, which is how the output step
        // finds the input files; the source and executable are rewritten on each call.
        String caseDir = OsFileStoreUtils.getRuntimePath(builder.getCaseId());
        FileSystemOpt.createDirect(caseDir);
        String codePath = caseDir + File.separatorChar + "buildInput.cpp";
        String exePath = caseDir + File.separatorChar + "buildInput." + applicationProperties.getApp().getExeExtName();

        FileIOOpt.writeStringToFile(builder.getInputBuilder(), codePath);
        // Compilation happens once per call, before any case runs, so a non-zero result aborts
        // before any input file is written.
        ResponseData responseData =  CppRuntime.buildExe(applicationProperties.getApp().getBuilder(), codePath, exePath);
        if (responseData.getCode() != 0) {
            throw new ObjectException(CppRuntime.COMPILE_ERROR, "inputBuilder 代码编译错误：" + responseData.getMessage());
        }

        // Case numbers run from beginCaseNo up to but not including beginCaseNo + buildSum:
        // beginCaseNo 3 with buildSum 2 yields input3.txt and input4.txt. A buildSum of zero or
        // less still compiles but writes no cases.
        for (int i = beginCaseNo; i < beginCaseNo + buildSum; i ++) {
            String inputPath = caseDir + File.separatorChar + "input" + i + ".txt";
            // The only place the generator gets its case number is inputNo.txt, which is
            // overwritten with i before each run, so the runs must stay sequential.
            String inputNo = caseDir + File.separatorChar + "inputNo.txt";
            FileIOOpt.writeStringToFile(String.valueOf(i), inputNo);
            ResponseMapData exeResponseData =  CppRuntime.runExe(exePath, inputNo, inputPath, 10000L);
            // The first failing case stops the loop; input files already written for earlier
            // numbers stay on disk.
            if (exeResponseData.getCode() != 0) {
                throw new ObjectException(CppRuntime.EXECUTE_EXCEPTION, "inputBuilder 运行时错误：" + exeResponseData.getMessage());
            }
        }
    }

    @Override
    public void buildOutput(TestCaseBuilder builder, int beginCaseNo, int buildSum) throws IOException {
        String caseDir = OsFileStoreUtils.getRuntimePath(builder.getCaseId());
        FileSystemOpt.createDirect(caseDir);
        String codePath = caseDir + File.separatorChar + "buildOutput.cpp";
        String exePath = caseDir + File.separatorChar + "buildOutput." + applicationProperties.getApp().getExeExtName();

        FileIOOpt.writeStringToFile(builder.getOutputBuilder(), codePath);
        ResponseData responseData = CppRuntime.buildExe(applicationProperties.getApp().getBuilder(), codePath, exePath);
        if (responseData.getCode() != 0) {
            throw new ObjectException(CppRuntime.COMPILE_ERROR, "outputBuilder 代码编译错误：" + responseData.getMessage());
        }

        // Each output<i>.txt is produced from the matching input<i>.txt, so the range passed here
        // should already have been built by buildInput.
        for (int i = beginCaseNo; i < beginCaseNo + buildSum; i ++) {
            String inputPath = caseDir + File.separatorChar + "input" + i + ".txt";
            String outputPath = caseDir + File.separatorChar + "output" + i + ".txt";
            // The same runExe call as in buildInput, but the input file is the generated case and
            // the last argument is 60000L instead of 10000L.
            ResponseMapData exeResponseData = CppRuntime.runExe(exePath, inputPath, outputPath, 60000L);
            if (exeResponseData.getCode() != 0) {
                throw new ObjectException(CppRuntime.EXECUTE_EXCEPTION, "outputBuilder 运行时错误：" +
                    exeResponseData.getMessage());
            }
        }
    }
}
