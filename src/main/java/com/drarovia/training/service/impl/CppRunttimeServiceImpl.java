/*
 * Compiles user-supplied C++ source and runs it either on this host or in a remote sandbox, then
 * turns the outcome into status codes such as CE, AC, WA, PW and RE. The two run methods make one
 * trial run on the caller's input and save the result through practiceManager.saveProgramRunData.
 * The two submit methods first check the case's code restrictions and build once. They then
 * execute the program against each numbered test-case file, score each result with resultComparer,
 * total the results with calcStatInfo and pass the program to practiceManager.submitCaseProgram.
 * The local paths work in a per-program temp directory, and the remote paths work with a sandbox
 * file id for the built executable.
 */
package com.drarovia.training.service.impl;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.support.algorithm.NumberBaseOpt;
import com.centit.support.algorithm.StringBaseOpt;
import com.centit.support.algorithm.StringRegularOpt;
import com.centit.support.file.FileIOOpt;
import com.centit.support.file.FileSystemOpt;
import com.drarovia.training.config.ApplicationProperties;
import com.drarovia.training.dto.ProgramDto;
import com.drarovia.training.framework.common.ResponseData;
import com.drarovia.training.framework.common.ResponseMapData;
import com.drarovia.training.module.CaseInfo;
import com.drarovia.training.module.ProgramRunningInfo;
import com.drarovia.training.module.UserProgram;
import com.drarovia.training.repository.UserProgramDao;
import com.drarovia.training.sandbox.SandboxRun;
import com.drarovia.training.service.CppRunttimeService;
import com.drarovia.training.service.PracticeManager;
import com.drarovia.training.service.ResultComparer;
import com.drarovia.training.utils.CppRuntime;
import com.drarovia.training.utils.OsFileStoreUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring runs each public method in a transaction, and by default only unchecked exceptions roll
 * it back, so an IOException thrown from file handling does not undo writes already made.
 */
@Service
@Transactional
public class CppRunttimeServiceImpl implements CppRunttimeService {

    @Autowired
    protected UserProgramDao userProgramDao;
    @Autowired
    protected PracticeManager practiceManager;
    /**
     * Supplies the executable extension and the builder setting used by both local methods.
     */
    @Autowired
    private ApplicationProperties applicationProperties;
    /**
     * Returns a per-case score that the submit methods read as 100 for a full pass, 0 for a wrong
     * answer and any other value for a partial pass.
     */
    @Autowired
    protected ResultComparer resultComparer;

    @Override
    public ResponseData runProgramLocal(ProgramDto programDto) throws IOException {
        String runDir = OsFileStoreUtils.getTempFileDirectory(programDto.getProgramId());
        FileSystemOpt.createDirect(runDir);
        String codePath = runDir + File.separatorChar + "testCode.cpp";
        String exePath = runDir + File.separatorChar + "testCode." +
            applicationProperties.getApp().getExeExtName();
        FileIOOpt.writeStringToFile(programDto.getProgramCode(), codePath);
        ResponseData responseData = CppRuntime.buildExe(applicationProperties.getApp().getBuilder(),
            codePath, exePath);
        ProgramRunningInfo runningInfo = new ProgramRunningInfo();
        if(responseData.getCode() != 0) {
            FileSystemOpt.deleteDirect(runDir);
            runningInfo.setRunStatus("CE");
            runningInfo.setRunInformation(responseData.getMessage());
            practiceManager.saveProgramRunData(programDto, runningInfo.toJsonObject());
            return responseData;
        }
        String inputPath = runDir + File.separatorChar + "input.txt";
        String outputPath = runDir + File.separatorChar + "output.txt";
        // A blank input is replaced with "0" so the executable gets some input, and the
        // replacement is written back into programDto before it is saved.
        if(StringUtils.isBlank(programDto.getInputData()))
            programDto.setInputData("0");
        FileIOOpt.writeStringToFile(programDto.getInputData(), inputPath);
        // The trial run uses a fixed limit of 5000, while submissions use the case's own time
        // limit.
        ResponseMapData exeResponseData = CppRuntime.runExe(exePath, inputPath, outputPath, 5000L);
        String outputString = null;
        // Output is read only on success; on failure outputString stays null, so the saved run
        // info carries no output but does carry the error message.
        if(exeResponseData.getCode() == 0) {
            outputString = FileIOOpt.readStringFromFile(outputPath);
            exeResponseData.addResponseData("output", outputString);
        } else {
            runningInfo.setRunInformation(exeResponseData.getMessage());
        }

        // The directory can be removed at this point because the output has already been read into
        // memory.
        FileSystemOpt.deleteDirect(runDir);
        // The exit code, including 0, is looked up in LOCAL_RUNTIME_CODE_MAP; a code that has no
        // entry leaves the status null.
        runningInfo.setRunStatus(CppRuntime.LOCAL_RUNTIME_CODE_MAP.get(exeResponseData.getCode()));
        runningInfo.setOutput(outputString);
        practiceManager.saveProgramRunData(programDto, runningInfo.toJsonObject());
        return exeResponseData;
    }

    @Override
    public ResponseData runProgramRemote(ProgramDto programDto) {
        // The remote build is named after the program id with a ".o" suffix, and the sandbox
        // returns an exeFileId that the run call uses.
        String exeFileName = programDto.getProgramId() + ".o";
        ResponseMapData responseData = CppRuntime.buildExeRemote(programDto.getProgramCode(), exeFileName);
        ProgramRunningInfo runningInfo = new ProgramRunningInfo();
        if(responseData.getCode() != 0) {
            runningInfo.setRunStatus("CE");
            runningInfo.setRunInformation(responseData.getMessage());
            practiceManager.saveProgramRunData(programDto, runningInfo.toJsonObject());
            return responseData;
        }

        String exeFileId = StringBaseOpt.castObjectToString(responseData.getResponseData("exeFileId"));
        if(StringUtils.isBlank(programDto.getInputData()))
            programDto.setInputData("0");
        ResponseMapData runResponseData =
            CppRuntime.runExeRemote(exeFileId, exeFileName,200, 5000, false, programDto.getInputData(),null);
        // The executable is deleted right after the single run; the response already holds
        // everything read below.
        SandboxRun.deleteFile(exeFileId);
        String outputString = StringBaseOpt.castObjectToString(runResponseData.getResponseData("output"));
        if(runResponseData.getCode() == 0) {
            runningInfo.setRunStatus("AC");
        } else {
            // A failed run maps originalStatus through REMOTE_RUNTIME_CODE_MAP. A missing or
            // unknown status makes the lookup null or blank, and defaultIfBlank turns that into
            // "RE".
            runningInfo.setRunStatus(StringUtils.defaultIfBlank(CppRuntime.REMOTE_RUNTIME_CODE_MAP.get(
                StringBaseOpt.castObjectToString(runResponseData.getResponseData("originalStatus"))), "RE"));
            runningInfo.setRunInformation(runResponseData.getMessage());
        }
        runningInfo.setOutput(outputString);
        practiceManager.saveProgramRunData(programDto, runningInfo.toJsonObject());
        return runResponseData;
    }


    /**
     * The quoted word must appear with word boundaries around it. For example, "vector" matches
     * "std::vector<int>" because ':' and '<' are not word characters, but it does not match
     * "myvector".
     */
    private static boolean containsWord(String text, String word) {
        // 转义正则特殊字符（避免用户输入特殊字符如+、*等干扰正则）
        String escapedWord = Pattern.quote(word);
        // 构建正则：\b表示单词边界，前后加\b确保完整单词匹配
        String regex = "\\b" + escapedWord + "\\b";
        // 编译正则并匹配
        return Pattern.compile(regex).matcher(text).find();
    }

    /**
     * The restriction parameter is used as a raw regular expression, and find succeeds on a match
     * anywhere in the code. An invalid pattern makes Pattern.compile throw PatternSyntaxException.
     */
    private static boolean matchReg(String text, String regex) {
        // 编译正则并匹配
        return Pattern.compile(regex).matcher(text).find();
    }

    /**
     * Returns true when the code breaks a case restriction, and in that case also saves the
     * program as CE. The restriction text is parsed only when it begins with "["; null or any
     * other text means no restrictions. Elements that are not objects, and types other than
     * "exclusive" or "match", are skipped.
     */
    private boolean notPassPretreatment(CaseInfo caseInfo, UserProgram userProgram) {
        if(!StringUtils.startsWith(caseInfo.getCodeRestrict(), "["))
            return false;
        JSONArray restrictArray = JSONArray.parseArray(caseInfo.getCodeRestrict());
        int conflict = 0;
        StringBuilder msg = new StringBuilder();
        for(Object obj : restrictArray){
            if(obj instanceof JSONObject jsonObject){
                String restrictType = jsonObject.getString("type");
                String restrictParam = jsonObject.getString("param");
                if("exclusive".equals(restrictType)){
                    if(containsWord(userProgram.getProgramCode(), restrictParam)) {
                        // The separator goes only before the second and later messages, so two
                        // hits give "A\r\nB" with conflict equal to 2.
                        if(conflict > 0)
                            msg.append("\r\n");
                        conflict ++;
                        msg.append(jsonObject.getString("msg"));
                    }
                } else if ("match".equals(restrictType)) {
                    if(matchReg(userProgram.getProgramCode(), restrictParam)) {
                        if(conflict > 0)
                            msg.append("\r\n");
                        conflict++;
                        msg.append(jsonObject.getString("msg"));
                    }
                }
            }
        }
        if(conflict == 0)
            return false;
        ProgramRunningInfo runningInfo = new ProgramRunningInfo();
        runningInfo.setRunStatus("CE");
        runningInfo.setRunInformation(msg.toString());
        // Time and memory are set to zero because the code was never built or run.
        runningInfo.getRunningInfo().setTotalRunningTime(0);
        runningInfo.getRunningInfo().setTotalMemorySize(0);
        userProgram.setRunInformation(runningInfo.toJsonObject());
        userProgram.setProgramStatus("CE");
        userProgramDao.updateUserProgram(userProgram);
        return true;
    }

    @Override
    public ResponseData submitProgramLocal(UserProgram userProgram) throws IOException {
        CaseInfo caseInfo = practiceManager.getCaseInfo(userProgram.getCaseId());
        // A program that breaks a restriction has already been saved by notPassPretreatment, so it
        // is returned without being built.
        if(notPassPretreatment(caseInfo, userProgram))
            return ResponseData.makeResponseData(userProgram);

        // The case directory holds inputN.txt and the expected outputN.txt, while the program's
        // own outputN.txt goes in the temp directory. The matching names do not clash because the
        // directories differ.
        String caseDir = OsFileStoreUtils.getRuntimePath(userProgram.getCaseId());
        String runDir = OsFileStoreUtils.getTempFileDirectory(userProgram.getProgramId());
        String codePath = runDir + File.separatorChar + "testCode.cpp";
        String exePath = runDir + File.separatorChar + "testCode." +
            applicationProperties.getApp().getExeExtName();

        FileSystemOpt.createDirect(runDir);
        FileIOOpt.writeStringToFile(userProgram.getProgramCode(), codePath);

        ProgramRunningInfo runningInfo = new ProgramRunningInfo();
        ResponseData responseData = CppRuntime.buildExe(applicationProperties.getApp().getBuilder(),
            codePath, exePath);
        if (responseData.getCode() != 0) {
            FileSystemOpt.deleteDirect(runDir);
            runningInfo.setRunStatus("CE");
            runningInfo.setRunInformation(responseData.getMessage());
            userProgram.setRunInformation(runningInfo.toJsonObject());
            userProgram.setProgramStatus("CE");
            userProgramDao.updateUserProgram(userProgram);
            return ResponseData.makeResponseData(userProgram);
        }
        // Files are numbered from 0 and serials from 1, so a testSum of 3 reads input0 to input2
        // and records serials 1 to 3.
        runningInfo.setTestCase(caseInfo.getTestSum());
        for(int i=0; i< caseInfo.getTestSum(); i++) {
            String inputPath = caseDir + File.separatorChar + "input" + i + ".txt";
            String outputPath = runDir + File.separatorChar + "output" + i + ".txt";
            String checkPath = caseDir + File.separatorChar + "output"  + i + ".txt";
            ResponseMapData exeResponseData = CppRuntime.runExe(exePath, inputPath, outputPath,
                caseInfo.getTimeLimit());
            ProgramRunningInfo.TestRunningInfo testRunningInfo = new ProgramRunningInfo.TestRunningInfo();
            testRunningInfo.setTestSerial(i+1);
            // A missing runTime counts as 0, and memory is not measured on a local run.
            testRunningInfo.setRunningTime(NumberBaseOpt.castObjectToInteger(exeResponseData.getResponseData("runTime"), 0));
            testRunningInfo.setMemorySize(0);

            // 校验结果或者输出错误代码
            if(exeResponseData.getCode() == 0){
                // check 结果
                int res = resultComparer.checkCaseResult(caseInfo, inputPath, outputPath, checkPath);
                // A score of 100 gives AC and 0 gives WA; any other score, such as 60, gives PW
                // and is stored as that case's score.
                if(res == 100) {
                    testRunningInfo.setRunStatus("AC");
                } else if(res == 0){
                    testRunningInfo.setRunStatus("WA");
                } else {
                    testRunningInfo.setRunStatus("PW");
                }
                testRunningInfo.setScore(res);
            } else {
                // On a failed run the exit code is mapped through LOCAL_RUNTIME_CODE_MAP, and the
                // case scores 0.
                testRunningInfo.setRunStatus(CppRuntime.LOCAL_RUNTIME_CODE_MAP.get(exeResponseData.getCode()));
                testRunningInfo.setRunInformation(exeResponseData.getMessage());
                testRunningInfo.setScore(0);
            }

            runningInfo.addTestRunningInfo(testRunningInfo);
        }
        // calcStatInfo must run after every case has been added and before the totals, accepted
        // count, overall status and pass percent are read below.
        runningInfo.calcStatInfo();
        userProgram.setRunningTime(runningInfo.getRunningInfo().getTotalRunningTime());
        userProgram.setTestCaseSum(caseInfo.getTestSum());
        userProgram.setPassCaseSum(runningInfo.getRunningInfo().getAcceptedCase());
        userProgram.setProgramStatus(runningInfo.getRunningInfo().getRunStatus());
        userProgram.setPassCasePercent(runningInfo.getRunningInfo().getPassCasePercent());
        userProgram.setRunInformation(runningInfo.toJsonObject());

        FileSystemOpt.deleteDirect(runDir);
        // submitCaseProgram stores the final result and supplies the response.
        return practiceManager.submitCaseProgram(userProgram);
    }

    @Override
    public ResponseData submitProgramRemote(UserProgram userProgram) throws IOException {
        CaseInfo caseInfo = practiceManager.getCaseInfo(userProgram.getCaseId());
        if(notPassPretreatment(caseInfo, userProgram))
            return ResponseData.makeResponseData(userProgram);

        String exeFileName = userProgram.getProgramId() + ".o";
        ResponseMapData responseData = CppRuntime.buildExeRemote(userProgram.getProgramCode(), exeFileName);
        ProgramRunningInfo runningInfo = new ProgramRunningInfo();
        if(responseData.getCode() != 0) {
            runningInfo.setRunStatus("CE");
            runningInfo.setRunInformation(responseData.getMessage());
            // The reported runTime is divided by 1,000,000 with integer truncation, so 2,500,000
            // becomes 2. The build's full response data is added as errorInfo after the JSON is
            // built.
            runningInfo.getRunningInfo().setTotalRunningTime(
                NumberBaseOpt.castObjectToInteger(responseData.getResponseData("runTime"), 0) / 1000000);
            runningInfo.getRunningInfo().setTotalMemorySize(NumberBaseOpt.castObjectToInteger(responseData.getResponseData("memory"), 0));
            JSONObject jsonObject = runningInfo.toJsonObject();
            jsonObject.put("errorInfo",responseData.getData());
            userProgram.setRunInformation(jsonObject);
            userProgram.setProgramStatus("CE");
            userProgramDao.updateUserProgram(userProgram);
            return ResponseData.makeResponseData(userProgram);
        }

        // One executable id serves every test case and is deleted only after the loop.
        String exeFileId = StringBaseOpt.castObjectToString(responseData.getResponseData("exeFileId"));
        String caseDir = OsFileStoreUtils.getRuntimePath(userProgram.getCaseId());
        String runDir = OsFileStoreUtils.getTempFileDirectory(userProgram.getProgramId());
        // The temp directory exists only to hold each case's output as a file, because the
        // comparer works on file paths.
        FileSystemOpt.createDirect(runDir);
        runningInfo.setTestCase(caseInfo.getTestSum());
        for(int i=0; i< caseInfo.getTestSum(); i++) {
            String inputPath = caseDir + File.separatorChar + "input" + i + ".txt";
            String outputPath = runDir + File.separatorChar + "output" + i + ".txt";
            String checkPath = caseDir + File.separatorChar + "output"  + i + ".txt";

            // 测试用例过大时,使用文件方式输入运行
            long fs = FileSystemOpt.fetchFileSize(inputPath);
            ResponseMapData runResponseData;
            // An input smaller than 10,000,000 as reported by fetchFileSize is read and sent
            // inline. A larger input is uploaded under a per-program, per-case name, run with the
            // file flag set, and then deleted.
            if(fs < 10000000) {
                String inputData = FileIOOpt.readStringFromFile(inputPath);
                runResponseData = CppRuntime.runExeRemote(exeFileId, exeFileName,
                    caseInfo.getSpaceLimit(), caseInfo.getTimeLimit(), false, inputData, null);
            } else {
                String fileId = SandboxRun.uploadFile(new FileInputStream(inputPath),
                    "in_" + userProgram.getProgramId() + "_" + i + ".txt");
                // The returned file id is trimmed before the run call uses it.
                fileId = StringRegularOpt.trimString(fileId);
                runResponseData = CppRuntime.runExeRemote(exeFileId, exeFileName,
                    caseInfo.getSpaceLimit(), caseInfo.getTimeLimit(), true, null, fileId);
                SandboxRun.deleteFile(fileId);
            }
            ProgramRunningInfo.TestRunningInfo testRunningInfo = new ProgramRunningInfo.TestRunningInfo();
            testRunningInfo.setTestSerial(i+1);
            int rt = NumberBaseOpt.castObjectToInteger(runResponseData.getResponseData("runTime"), 0);
            int ms = NumberBaseOpt.castObjectToInteger(runResponseData.getResponseData("memory"), 0);
            // Time is scaled by the same 1,000,000 divisor as in the build-failure branch, while
            // memory is stored unchanged.
            testRunningInfo.setRunningTime(rt / 1000000);
            testRunningInfo.setMemorySize(ms);

            // 校验结果或者输出错误代码
            if(runResponseData.getCode() == 0){
                // check 结果
                FileIOOpt.writeStringToFile(StringBaseOpt.castObjectToString(
                    runResponseData.getResponseData("output")), outputPath);
                int res = resultComparer.checkCaseResult(caseInfo, inputPath, outputPath, checkPath);
                if(res == 100) {
                    testRunningInfo.setRunStatus("AC");
                } else if(res == 0){
                    testRunningInfo.setRunStatus("WA");
                } else {
                    testRunningInfo.setRunStatus("PW");
                }
                testRunningInfo.setScore(res);
            } else {
                String originalStatus = StringBaseOpt.castObjectToString(runResponseData.getResponseData("originalStatus"));
                // A blank originalStatus leaves the status unset and an unmapped one yields null;
                // the check below turns either case into RE.
                if(StringUtils.isNotBlank(originalStatus))
                    testRunningInfo.setRunStatus(CppRuntime.REMOTE_RUNTIME_CODE_MAP.get(originalStatus));
                testRunningInfo.setRunInformation(runResponseData.getMessage());
                testRunningInfo.setScore(0);
            }
            if(StringUtils.isBlank(testRunningInfo.getRunStatus()))
                testRunningInfo.setRunStatus("RE");
            runningInfo.addTestRunningInfo(testRunningInfo);
        }

        // The sandbox executable and the local temp directory are both removed only after every
        // case has run.
        SandboxRun.deleteFile(exeFileId);
        FileSystemOpt.deleteDirect(runDir);
        runningInfo.calcStatInfo();
        userProgram.setRunningTime(runningInfo.getRunningInfo().getTotalRunningTime());
        // Unlike the local path, the remote path also records total memory on the program.
        userProgram.setMemorySize(runningInfo.getRunningInfo().getTotalMemorySize());
        userProgram.setPassCasePercent(runningInfo.getRunningInfo().getPassCasePercent());

        userProgram.setTestCaseSum(caseInfo.getTestSum());
        userProgram.setPassCaseSum(runningInfo.getRunningInfo().getAcceptedCase());
        userProgram.setProgramStatus(runningInfo.getRunningInfo().getRunStatus());
        userProgram.setRunInformation(runningInfo.toJsonObject());

        return practiceManager.submitCaseProgram(userProgram);
    }
}
