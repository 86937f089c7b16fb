/*
 * Client for the sandbox run service, made of static methods that share two settings: the base URL
 * and the compile command. compile sends the source text and has the service cache the built
 * executable. testCase or testCaseInFile then copy that cached file in by its id and feed it one
 * input, and fetchFirstAnswer or fetchFileContent read the single result. Each HTTP call opens and
 * closes its own client, and run turns transport errors and non-200 replies into SystemError.
 */
package com.drarovia.training.sandbox;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 沙箱（OJ）服务的客户端
 * POST /run          {"cmd":[{args, env, files, cpuLimit, clockLimit, memoryLimit, stackLimit, copyIn, copyOut, copyOutCached}]}
 *                    返回每个命令的结果：status、originalStatus、error、time、runTime（纳秒）、memory（字节）、files、fileIds
 * POST /file?name=   请求体为文件内容，返回文件 id
 * DELETE /file/{id}  删除缓存的文件
 * 时间限制参数都是毫秒，发给服务时换算成纳秒
 */
public abstract class SandboxRun {

    /**
     * Shared by every caller, so a change through the setter affects all later requests.
     */
    private static String sandboxBaseUrl = "http://127.0.0.1:5050";
    // 编译命令，{src} 和 {exe} 替换为源文件名和可执行文件名
    private static String[] compileCmd = {"/usr/bin/g++", "-DONLINE_JUDGE", "-O2", "-w", "-std=c++17",
        "{src}", "-lm", "-o", "{exe}"};
    private static final String[] ENV = {"PATH=/usr/bin:/bin"};
    /**
     * Compiler stdout and stderr are each capped at 1 MiB, independent of any test case limit.
     */
    private static final int COMPILE_OUTPUT_LIMIT = 1024 * 1024;
    private static final Logger logger = LoggerFactory.getLogger(SandboxRun.class);

    public static void setSandboxBaseUrl(String url) {
        // A trailing slash is dropped so that paths such as /run can be appended directly.
        sandboxBaseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static void setCompileCmd(String cmd) {
        // The command is split on runs of whitespace, so no argument can contain a space; {src}
        // and {exe} may sit inside any token.
        compileCmd = cmd.trim().split("\\s+");
    }

    public static JSONArray compile(long cpuTime, long realTime, long memory, long stack,
                                    String srcFileName, String exeFileName, String code) throws SystemError {
        JSONArray args = new JSONArray();
        for (String arg : compileCmd) {
            // Placeholders are replaced in each token, e.g. with main.cpp and main the default
            // command ends with main.cpp -lm -o main.
            args.add(arg.replace("{src}", srcFileName).replace("{exe}", exeFileName));
        }
        // Compilation gets empty stdin and the fixed output cap instead of a test case limit.
        JSONObject cmd = makeCmd(args, JSONObject.of("content", ""), cpuTime, realTime, memory, stack,
            COMPILE_OUTPUT_LIMIT);
        // The source is sent inline as file content under srcFileName, so nothing has to be
        // uploaded before compiling.
        cmd.put("copyIn", JSONObject.of(srcFileName, JSONObject.of("content", code)));
        // The executable is kept in the sandbox cache, and its id comes back in fileIds; testCase
        // later takes that id as exeFileId.
        cmd.put("copyOutCached", JSONArray.of(exeFileName));
        return run(cmd);
    }

    public static JSONArray testCase(String input, long timeLimit, long memory, long stack, int outputLimit,
                                     String exeFileName, String exeFileId) throws SystemError {
        return runExe(JSONObject.of("content", input), timeLimit, memory, stack, outputLimit, exeFileName, exeFileId);
    }

    public static JSONArray testCaseInFile(String inputFileId, long timeLimit, long memory, long stack, int outputLimit,
                                           String exeFileName, String exeFileId) throws SystemError {
        return runExe(JSONObject.of("fileId", inputFileId), timeLimit, memory, stack, outputLimit, exeFileName, exeFileId);
    }

    public static JSONObject fetchFirstAnswer(JSONArray result) {
        // Each request sends exactly one command, so the answer sits at index 0.
        return result.getJSONObject(0);
    }

    public static String fetchFileContent(JSONArray result, String fileName) {
        JSONObject files = fetchFirstAnswer(result).getJSONObject("files");
        // A missing files object gives null, and so does a missing file name, through getString.
        return files == null ? null : files.getString(fileName);
    }

    public static String uploadFile(InputStream in, String fileName) throws IOException {
        // The input stream is one of the resources, so it is closed together with the client
        // whether the upload succeeds or not.
        try (CloseableHttpClient httpClient = HttpClients.createDefault(); in) {
            HttpPost httpPost = new HttpPost(sandboxBaseUrl + "/file?name="
                + URLEncoder.encode(fileName, StandardCharsets.UTF_8));
            httpPost.setEntity(new InputStreamEntity(in, ContentType.APPLICATION_OCTET_STREAM));
            HttpResponse httpResp = httpClient.execute(httpPost);
            String body = EntityUtils.toString(httpResp.getEntity(), Consts.UTF_8);
            if (httpResp.getStatusLine().getStatusCode() != 200) {
                throw new IOException("上传文件到沙箱失败：" + body);
            }
            // The body is returned as is, without parsing.
            return body;
        }
    }

    public static void deleteFile(String fileId) {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpResponse httpResp = httpClient.execute(new HttpDelete(sandboxBaseUrl + "/file/" + fileId));
            // The body is consumed so that the connection is released; I/O failures are only
            // logged and do not reach the caller.
            EntityUtils.consume(httpResp.getEntity());
        } catch (IOException e) {
            logger.error("删除沙箱文件 " + fileId + " 失败：" + e.getMessage());
        }
    }

    private static JSONArray runExe(JSONObject stdin, long timeLimit, long memory, long stack, int outputLimit,
                                    String exeFileName, String exeFileId) throws SystemError {
        // 墙上时间放宽到 CPU 时间的 3 倍
        JSONObject cmd = makeCmd(JSONArray.of("./" + exeFileName), stdin, timeLimit, timeLimit * 3,
            memory, stack, outputLimit);
        // The cached executable is copied in by id under exeFileName, the name the ./ path in args
        // points to.
        cmd.put("copyIn", JSONObject.of(exeFileName, JSONObject.of("fileId", exeFileId)));
        return run(cmd);
    }

    private static JSONObject makeCmd(JSONArray args, JSONObject stdin, long cpuTime, long realTime,
                                      long memory, long stack, int outputLimit) {
        JSONObject cmd = new JSONObject();
        cmd.put("args", args);
        cmd.put("env", ENV);
        // files fills stdin, stdout and stderr in that order, with stdout and stderr each capped
        // at outputLimit.
        cmd.put("files", JSONArray.of(stdin,
            JSONObject.of("name", "stdout", "max", outputLimit),
            JSONObject.of("name", "stderr", "max", outputLimit)));
        // Milliseconds become nanoseconds, e.g. 2000 ms gives 2000000000; memory and stack are
        // passed on unchanged.
        cmd.put("cpuLimit", cpuTime * 1000000L);
        cmd.put("clockLimit", realTime * 1000000L);
        cmd.put("memoryLimit", memory);
        cmd.put("stackLimit", stack);
        cmd.put("copyOut", JSONArray.of("stdout", "stderr"));
        return cmd;
    }

    private static JSONArray run(JSONObject cmd) throws SystemError {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(sandboxBaseUrl + "/run");
            // The single command is wrapped as {"cmd": [cmd]}, the shape /run takes.
            httpPost.setEntity(new StringEntity(JSONObject.of("cmd", JSONArray.of(cmd)).toString(),
                ContentType.APPLICATION_JSON));
            HttpResponse httpResp = httpClient.execute(httpPost);
            String body = EntityUtils.toString(httpResp.getEntity(), Consts.UTF_8);
            if (httpResp.getStatusLine().getStatusCode() != 200) {
                // A non-200 reply keeps the service's body in the message.
                throw new SystemError("沙箱服务返回错误：" + body);
            }
            return JSON.parseArray(body);
        } catch (IOException e) {
            // A SystemError thrown above is not an IOException, so it passes this catch unchanged;
            // only transport failures are wrapped here, with their cause kept.
            throw new SystemError("调用沙箱服务失败：" + e.getMessage(), e);
        }
    }
}
