/*
 * Compiles and runs C++ submissions in one of two ways: locally, by spawning gcc and the built
 * executable as OS processes, or through the SandboxRun client. Results come back as ResponseData
 * objects carrying the numeric codes below. Local runs read stdin from a file and write stdout to
 * a file, while a watcher thread enforces the time limit. A remote build returns a sandbox file
 * id, which is later passed to runExeRemote together with test input. The two static maps
 * translate local numeric codes and sandbox status strings into the same short verdict labels.
 */
package com.drarovia.training.utils;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.support.algorithm.StringBaseOpt;
import com.centit.support.file.FileIOOpt;
import com.drarovia.training.framework.common.ResponseData;
import com.drarovia.training.framework.common.ResponseMapData;
import com.drarovia.training.sandbox.SandboxRun;
import com.drarovia.training.sandbox.SystemError;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class CppRuntime {

    public static final int EXECUTE_SUCCESS = 0;
    public static final int COMPILE_ERROR = 713;      // 编译错误
    public static final int EXECUTE_TIME_OUT = 711;   // 时间超限
    public static final int EXECUTE_MEMORY_OUT = 712; // 内存超限
    public static final int EXECUTE_WRONG_ANSWER = 714; // 答案错误
    public static final int EXECUTE_EXCEPTION = 704;   // 运行错误

    /**
     * Keyed by the numeric codes above, so 711 maps to "TLE".
     */
    public static final Map<Integer, String> LOCAL_RUNTIME_CODE_MAP;
    /**
     * Keyed by the sandbox's originalStatus strings. "Output Limit Exceeded" maps to "OLE", which
     * has no local numeric code.
     */
    public static final Map<String, String> REMOTE_RUNTIME_CODE_MAP;
    static {
        LOCAL_RUNTIME_CODE_MAP = new HashMap<>();
        LOCAL_RUNTIME_CODE_MAP.put(EXECUTE_SUCCESS, "AC");
        LOCAL_RUNTIME_CODE_MAP.put(COMPILE_ERROR, "CE");
        LOCAL_RUNTIME_CODE_MAP.put(EXECUTE_TIME_OUT,"TLE");
        LOCAL_RUNTIME_CODE_MAP.put(EXECUTE_MEMORY_OUT, "MLE");
        LOCAL_RUNTIME_CODE_MAP.put(EXECUTE_WRONG_ANSWER, "WA");
        LOCAL_RUNTIME_CODE_MAP.put(EXECUTE_EXCEPTION, "RE");

        REMOTE_RUNTIME_CODE_MAP = new HashMap<>();
        REMOTE_RUNTIME_CODE_MAP.put("Accepted","AC");
        REMOTE_RUNTIME_CODE_MAP.put("Compile error","CE");
        REMOTE_RUNTIME_CODE_MAP.put("Time Limit Exceeded","TLE");
        REMOTE_RUNTIME_CODE_MAP.put("Memory Limit Exceeded","MLE");
        REMOTE_RUNTIME_CODE_MAP.put("Wrong answer", "WA");
        REMOTE_RUNTIME_CODE_MAP.put("Output Limit Exceeded", "OLE");
        REMOTE_RUNTIME_CODE_MAP.put("Signalled", "RE");
    }

    /**
     * Runs gcc with debug info. Stderr is read to the end before waiting for exit, so the compiler
     * cannot block on a full pipe. The collected text becomes the COMPILE_ERROR message when the
     * exit value is non-zero.
     */
    public static ResponseData buildExe(String gccPath,String sourcePath, String outPath) throws IOException {
        Process process = Runtime.getRuntime().exec(new String[]{gccPath, sourcePath, "-o", outPath,"-g"});
        String message = FileIOOpt.readStringFromInputStream(process.getErrorStream());
        // 只有警告时编译器仍然正常退出
        if(process.onExit().join().exitValue() == 0)
            return ResponseData.makeSuccessResponse();
        return ResponseData.makeErrorMessage(COMPILE_ERROR,message);
    }

    /**
     * Starts the program with stdin from inputPath and stdout written to outputPath; stderr stays
     * a pipe and is read after exit. The timer starts only after start() returns. A helper thread
     * waits on the process while this thread joins it for at most timeLimitInMillis. If the helper
     * is still alive, the process is destroyed and the result is EXECUTE_TIME_OUT. runTime is
     * recorded in both cases.
     */
    public static ResponseMapData runExe(String exePath, String inputPath, String outputPath, long timeLimitInMillis) throws IOException {
        ResponseMapData responseData = new ResponseMapData();
        ProcessBuilder processBuilder = new ProcessBuilder(exePath);
        processBuilder.redirectInput(new File(inputPath)).redirectOutput(new File(outputPath));
        Process process = processBuilder.start();
        long beginRunTimestamp = System.currentTimeMillis();
        //创建子线程，用于判断程序执行是否超时
        Thread thread = new Thread(() -> {
            try {
                process.waitFor(); //等待子进程结束
            } catch (InterruptedException e1) {
                responseData.setCode(EXECUTE_EXCEPTION);
                responseData.setMessage(e1.getMessage());
            }
        });

        boolean isTimeout = false;
        thread.start();
        try {
            thread.join(timeLimitInMillis);
        } catch (InterruptedException e) {
            responseData.setCode(EXECUTE_EXCEPTION);
            responseData.setMessage(e.getMessage());
        }

        if (thread.isAlive()) {
            //说明运行超时了
            isTimeout = true;
            process.destroy();
        }
        responseData.addResponseData("runTime",System.currentTimeMillis() - beginRunTimestamp);
        if(isTimeout){
            responseData.setCode(EXECUTE_TIME_OUT);
            responseData.setMessage("运行超时："+timeLimitInMillis+"MS");
        } else{
            // Non-empty stderr makes the run EXECUTE_EXCEPTION, and so does a non-zero exit with
            // empty stderr. For example, exit code 139 with nothing on stderr produces the built
            // message containing 139.
            String message = FileIOOpt.readStringFromInputStream(process.getErrorStream());
            if(StringUtils.isBlank(message) && process.exitValue() != 0) {
                message = "程序异常退出，退出码：" + process.exitValue();
            }
            if(StringUtils.isNotBlank(message)) {
                responseData.setCode(EXECUTE_EXCEPTION);
                responseData.setMessage(message);
            }
        }

        return responseData;
    }

    /**
     * Passes the input, output, answer and score paths as arguments to exePath and blocks until it
     * exits. Neither the exit code nor the output streams are inspected.
     */
    public static void runExe(String  exePath, String inputPath, String outputPath,String answerFile,String scorePath) throws IOException, InterruptedException {
        String[] command = {exePath, inputPath, outputPath, answerFile, scorePath};

        Process process = Runtime.getRuntime().exec(command);
        process.waitFor();
    }

    /**
     * Sends the code to the sandbox as test.cpp with fixed limits. On "Accepted", the executable's
     * id is read from fileIds under exeFileName and returned for later runs. Otherwise the code is
     * COMPILE_ERROR, the raw result becomes the data, and the message is stderr, or the error
     * field when stderr is blank. A SystemError is turned into a response rather than rethrown.
     */
    public static ResponseMapData buildExeRemote(String code, String exeFileName){
        try {
            JSONArray jsonAns = SandboxRun.compile(20000L,20000L, 104857600L,104857600L,
                "test.cpp", exeFileName, code);
            JSONObject compileRes = SandboxRun.fetchFirstAnswer(jsonAns);
            String status =compileRes.getString("originalStatus");
            ResponseMapData responseData = new ResponseMapData();
            if("Accepted".equals(status)){
                String exeFileId = compileRes.getJSONObject("fileIds").getString(exeFileName);
                responseData.addResponseData("exeFileName", exeFileName);
                responseData.addResponseData("exeFileId", exeFileId);
            } else {
                responseData.setCode(COMPILE_ERROR);
                responseData.setData(compileRes);

                JSONObject files = compileRes.getJSONObject("files");
                String errMsg = files.getString("stderr");
                if(StringUtils.isBlank(errMsg)){
                    errMsg = StringBaseOpt.castObjectToString(compileRes.get("error"),"Unknown error！");
                }
                responseData.setMessage(errMsg);
                responseData.addResponseData("output", files.getString("stdout"));
            }
            return responseData;
        } catch (SystemError e) {
            return e.toResponseData();
        }
    }

    /**
     * inputInFile chooses between a previously uploaded input file id and inline input text.
     * spaceLimitInMB is converted to bytes, so 256 becomes 268435456.
     */
    public static ResponseMapData runExeRemote(String exeFileId, String exeFileName,
                                               long spaceLimitInMB, long timeLimitInMillis,
                                               boolean inputInFile, final String input, String inputFileId) {
        try {
            JSONArray jsonAns;
            if(inputInFile)
                jsonAns = SandboxRun.testCaseInFile(inputFileId,timeLimitInMillis,spaceLimitInMB*1024*1024,
                10 * 1024 * 1024L, 100 * 1024 * 1024, exeFileName, exeFileId);
            else
                jsonAns = SandboxRun.testCase(input,timeLimitInMillis,spaceLimitInMB*1024*1024,
                    10 * 1024 * 1024L, 100 * 1024 * 1024, exeFileName, exeFileId);
            // The first answer's fields become the response data, with stdout added as "output".
            // Any status other than "Accepted", including time or memory limits, is reported as
            // EXECUTE_EXCEPTION with the error field as the message.
            Map<String, Object> statusMap = SandboxRun.fetchFirstAnswer(jsonAns);
            ResponseMapData responseData = ResponseMapData.makeResponseData(statusMap);
            responseData.addResponseData("output", SandboxRun.fetchFileContent(jsonAns, "stdout"));
            if(!"Accepted".equals(statusMap.get("originalStatus"))) {
                responseData.setCode(EXECUTE_EXCEPTION);
                responseData.setMessage(StringBaseOpt.castObjectToString(statusMap.get("error"),"Unknown error!"));
            }
            return responseData;

        } catch (SystemError e) {
            return e.toResponseData();
        }
    }
}
