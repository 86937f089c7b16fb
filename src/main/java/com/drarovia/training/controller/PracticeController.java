/*
 * Serves the `/practice` HTTP endpoints for a student's training flow: course plans and
 * subscriptions, current and past courses, course and case details, answer and course submission,
 * programming solutions, code runs and judging, statistics, and AI hints. Most handlers take the
 * current user from the session through SessionDataUtils and pass that user's code, with the path
 * or body values, to PracticeManager, which does the actual work. CppRunttimeService runs or
 * judges code, and a request flag picks its local or remote variant. The two AI endpoints work as
 * a pair: aiPromptWord hands out id/text pairs, and aiPrompt takes one of those ids, builds a chat
 * message list for the configured AI service, and relays that service's event stream to the client
 * line by line.
 */
package com.drarovia.training.controller;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.support.algorithm.BooleanBaseOpt;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.DatetimeOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.database.utils.PageDesc;
import com.centit.support.network.HttpExecutor;
import com.centit.support.security.SecurityOptUtils;
import com.drarovia.training.config.ApplicationProperties;
import com.drarovia.training.dto.ProgramDto;
import com.drarovia.training.framework.auth.CertificateFilter;
import com.drarovia.training.framework.common.PageQueryResult;
import com.drarovia.training.framework.common.ResponseData;
import com.drarovia.training.framework.controller.BaseController;
import com.drarovia.training.framework.controller.WrapUpContentType;
import com.drarovia.training.framework.controller.WrapUpResponseBody;
import com.drarovia.training.framework.session.SessionDataUtils;
import com.drarovia.training.module.CaseInfo;
import com.drarovia.training.module.UserCase;
import com.drarovia.training.module.UserCourse;
import com.drarovia.training.module.UserInfo;
import com.drarovia.training.module.UserProgram;
import com.drarovia.training.service.CppRunttimeService;
import com.drarovia.training.service.PracticeManager;
import com.drarovia.training.service.UserInfoManager;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@Tag(name = "练习、做作业", description = "学生做作业")
@Controller
@RequestMapping("/practice")
public class PracticeController extends BaseController {
    /**
     * Holds the AI service settings that aiPrompt reads: model name, server URL and an encoded
     * authorization value.
     */
    @Autowired
    private ApplicationProperties applicationProperties;

    /**
     * Handles plans, courses, cases, answers, user programs and statistics for almost every
     * handler here.
     */
    @Autowired
    protected PracticeManager practiceManager;

    /**
     * Runs code for `/run` and judges it for `/submit`; both have a local and a remote entry
     * point.
     */
    @Autowired
    private CppRunttimeService cppRunttimeService;

    /**
     * Used only by listProgram, to turn a login identifier into a user code.
     */
    @Autowired
    private UserInfoManager userInfoManager;

    @Operation(summary = "查询用户课程计划 - 用户计划管理",
        description = "所有状态为已发布（P）的用户已经开通的课程")
    @GetMapping("/plan/{planType}")
    @Parameter(name = "planType",
        description = "课程类型:PRO 主课程, EXT 拓展课, ALL所有课程", required = true)
    @WrapUpResponseBody
    @CertificateFilter
    public JSONArray listUserPlan(@PathVariable("planType") String planType, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // planType is passed through unchecked; the parameter docs list PRO, EXT and ALL as its
        // values.
        return practiceManager.listUserPlans(currentUser.getUserCode(),planType);
    }

    @Operation(summary = "订阅新的课程计划 - 用户计划管理",
        description = "用户在一个月内只能主动切换一次新的课程")
    @PostMapping("/subscribe/{planId}")
    @Parameter(name = "planId", description = "课程计划主键", required = true)
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public void subscribePlan(@PathVariable("planId") String planId, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // The controller does not check the once-a-month switching rule itself; it only forwards
        // the user code and plan id.
        practiceManager.subscribeCoursePlan(currentUser.getUserCode(), planId);
    }

    @Operation(summary = "取消课程计划 - 用户计划管理",
        description = "用户只能取消拓展课程")
    @PostMapping("/unsubscribe/{planId}")
    @Parameter(name = "planId", description = "课程计划主键", required = true)
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public void unsubscribePlan(@PathVariable("planId") String planId, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // Whether a plan may be cancelled is decided by the manager; this handler adds no check of
        // its own.
        practiceManager.unsubscribeCoursePlan(currentUser.getUserCode(), planId);
    }

    @Operation(summary = "查询用户当前课程 - 训练首页接口",
        description = "获取用户当前正在进行的课程")
    @GetMapping("/current")
    @WrapUpResponseBody
    @CertificateFilter
    public JSONArray listUserCourse(HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        return practiceManager.listUserCourses(currentUser.getUserCode());
    }

    @Operation(summary = "查询历史课程 - 训练首页接口",
        description = "这个接口支持分页查询，和历史过程状态过滤（onlySkip）")
    @Parameters({
        @Parameter(name = "onlySkip",
            description = "只显示没有完成的课程"),
        @Parameter(name = "notFullMark",
            description = "只显示没有满分的课程"),
        @Parameter(name = "activity",
            description = "只显示正在进行中的课程，由于切换课件和私有课件的原因可能会有多个")
    })
    @GetMapping("/history")
    @WrapUpResponseBody
    @CertificateFilter
    public PageQueryResult<Object> listUserHistoryCourse(
        String onlySkip, String notFullMark,String activity,
        PageDesc pageDesc, HttpServletRequest request) {
        // Each flag falls back to false when its query parameter is absent, so a bare `/history`
        // request applies no filter.
        boolean onlySkipFlag = BooleanBaseOpt.castObjectToBoolean(onlySkip, false);
        boolean notFullMarkFlag = BooleanBaseOpt.castObjectToBoolean(notFullMark, false);
        boolean activityFlag = BooleanBaseOpt.castObjectToBoolean(activity, false);
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // The same PageDesc goes to the manager and then into the result, so any paging values the
        // manager sets on it show up in the response.
        JSONArray jsonArray = practiceManager.listUserCompletedCourses(currentUser.getUserCode(), onlySkipFlag, notFullMarkFlag,
            activityFlag, pageDesc);
        return PageQueryResult.createJSONArrayResult(jsonArray, pageDesc);
    }

    @Operation(summary = "查询课程详细信息 - 训练页课程展示",
        description = "查询课程详细信息，用于展示训练页面，返回的结果已经包括左侧的树形结构（复合题、编程题）")
    @GetMapping("/course/{courseId}")
    @WrapUpResponseBody
    @CertificateFilter
    public JSONObject fetchUserCourseDetail(@PathVariable("courseId") String courseId, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        // Returns the course together with its left-hand tree of compound and programming cases,
        // as the operation description states.
        return practiceManager.fetchUserCourseDetail(currentUser.getUserCode(),courseId);
    }

    @Operation(summary = "获取题目内容 - 训练页题目详细信息",
        description = "题目详细信息展示在右侧")
    @GetMapping("/case/{caseId}")
    @WrapUpResponseBody
    @CertificateFilter
    @Parameter(name = "caseId", description = "课程题目的主键",
        required = true)
    public JSONObject getCaseInfo(@PathVariable("caseId") String caseId,  HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        return practiceManager.fetchUserCaseInfo(currentUser.getUserCode(),caseId);
    }

    @Operation(summary = "完成课件的学习 - 训练提交课程",
        description = "课件只有获得一定的得分，或者学习一段时间后才可以提交完成")
    @PostMapping("/complete/{courseId}")
    @Parameter(name = "courseId", description = "课件ID", required = true)
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public void completeCourse(@PathVariable("courseId") String courseId, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // The whole UserInfo is passed here, not just the user code, unlike most other handlers.
        practiceManager.completeCourse(currentUser, courseId);
    }

    @Operation(summary = "提交题目答案（非编程题） - 训练提交题目",
        description = "题目可以多次提交答案，以左右提交为准，编程提以得分最高的为准")
    @PostMapping("/answer")
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public JSONObject submitCaseAnswer(@RequestBody UserCase userCase, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // Any userCode sent in the body is overwritten with the session user's code before the
        // answer is stored.
        userCase.setUserCode(currentUser.getUserCode());
        return practiceManager.submitCaseAnswer(userCase);
    }

    @Operation(summary = "给编程题添加新的解决方案 - 训练添加方案",
        description = "编程题一提多解")
    @PostMapping("/program")
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public void addCaseProgram(@RequestBody UserProgram userProgram, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // As with answers, the owner of the new solution always comes from the session, not from
        // the request body.
        userProgram.setUserCode(currentUser.getUserCode());
        practiceManager.addCaseProgram(userProgram);
    }

    @Operation(summary = "修改解决方案名称 - 训练修改方案名",
        description = "这个只能修改一个字段，对象中只要有programId和programName两个属性就可以了")
    @PutMapping("/program")
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public void updateProgramName(@RequestBody UserProgram userProgram) {
        // Only programId and programName are read from the body; any other fields in it are
        // ignored.
        practiceManager.updateProgramName(userProgram.getProgramId(), userProgram.getProgramName());
    }

    @Operation(summary = "删除解决方案 - 训练")
    @Parameter(name = "programId", description = "解决方案ID", required = true)
    @DeleteMapping("/program/{programId}")
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public void deleteCaseProgram(@PathVariable("programId") String programId) {
        practiceManager.deleteCaseProgram(programId);
    }

    @Operation(summary = "查询单个解决方案", description = "根据programId查询解决方案")
    @GetMapping("/program/{programId}")
    @WrapUpResponseBody(contentType = WrapUpContentType.MAP_DICT)
    @CertificateFilter(userType = "P")
    public UserProgram getProgramById(@PathVariable String programId) {
        // MAP_DICT makes the response wrapper translate dictionary fields of the UserProgram when
        // it serialises it.
        return practiceManager.getUserProgramById(programId);
    }

    @Operation(summary = "测试代码 - 训练",
        description = "提交测试用例和代码，返回输出结果，代替调试工作。")
    @PostMapping("/run")
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public ResponseData runProgram(@RequestBody ProgramDto programDto, String runAsLocal) throws IOException {
        // runAsLocal is a plain request parameter; for example `/practice/run?runAsLocal=true`
        // goes to runProgramLocal, and leaving it out or passing false goes to runProgramRemote.
        if(BooleanBaseOpt.castObjectToBoolean(runAsLocal, false)){
            return cppRunttimeService.runProgramLocal(programDto);
        } else {
            return cppRunttimeService.runProgramRemote(programDto);
        }
    }

    @Operation(summary = "提交代码 - 训练",
        description = "提交编程题代码，并判分。")
    @PostMapping("/submit")
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public ResponseData submitProgram(@RequestBody UserProgram userProgram, String runAsLocal) throws IOException {
        // Uses the same local/remote switch as `/run`, but for judging a submission instead of
        // returning raw output.
        if(BooleanBaseOpt.castObjectToBoolean(runAsLocal, false)){
            return cppRunttimeService.submitProgramLocal(userProgram);
        } else {
            return cppRunttimeService.submitProgramRemote(userProgram);
        }
    }

    @Operation(summary = "重新评测",
        description = "对已经过期的评测进行重新评测")
    @PostMapping("/reset/test")
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public void resetTest(@RequestBody UserCourse userCourse, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        // Only courseId is used from the request body.
        practiceManager.resetTest(currentUser.getUserCode(), userCourse.getCourseId());
    }

    @Operation(summary = "统计用户编写程序信息 - 训练",
        description = "统计用户编写程序信息 caseSum 练习题目数量 " +
            "passedCaseSum 通过题目数量 " +
            "submitTimes 提交次数 ， passedTimes 通过次数, \n" +
            "passedCourseSum 通过的训练、" +
            "skipCourseSum 跳过的训练、" +
            "passedTestSum 通过的测试、" +
            "failedTestSum 未通过的测试, \n" +
            "registerTime 注册时间、 " +
            "学习天数 haveStudyDays")
    @GetMapping("/stat/program")
    @WrapUpResponseBody
    public Map<String, Object> statUserProgram(HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        Map<String, Object> map = practiceManager.statUserProgram(currentUser.getUserCode());
        // The manager may return null; an empty map is put in its place so that the two
        // user-derived keys below are still returned.
        if(map == null){
            map = new HashMap<>();
        }
        map.put("registerTime", currentUser.getCreateTime());
        // haveStudyDays is the day span that calcSpanDays reports between the current date and the
        // account's creation time.
        map.put("haveStudyDays", DatetimeOpt.calcSpanDays(DatetimeOpt.currentUtilDate(), currentUser.getCreateTime()));
        return map;
    }

    @Operation(summary = "统计题目和课件的 - 训练数据",
        description = "一个题目的得分信息 scoreInfo， " +
            "\n如果是编程题目将有 programInfo , " +
            "\n和课件的训练数据 courseInfo")
    @GetMapping("/stat/case/{caseId}")
    @WrapUpResponseBody
    @CertificateFilter(userType = "V")
    public JSONObject statCaseTrainingInfo(@PathVariable String caseId) {
        return practiceManager.statCaseTrainingInfo(caseId);
    }


    @Operation(summary = "查询训练数据 - 训练数据",
        description = "" +
            "四种查询方法：最新提交 qt=new，时间最优 qt=optimal，代码最短qt=shortest， " +
            "根据人员qt=byUser&username=")
    @GetMapping("/list/program")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public PageQueryResult<Object> listProgram(String caseId, String qt, String username,PageDesc pageDesc) {
        // caseId is required for every query type, and a blank caseId fails with error code 611.
        if(StringUtils.isBlank(caseId)) {
            throw new ObjectException(611, "必须指定查询的题目ID。");
        }
        // For the query types new, optimal and shortest, userCode stays empty and qt is passed
        // through to the manager unchanged.
        String userCode = "";
        if("byUser".equals(qt)){
            if(StringUtils.isBlank(username)) {
                throw new ObjectException(611, "请输入用户标识loginName、email、电话都可以。");
            }
            // The error message above asks for a login name, email or phone number, and the value
            // is handed unchanged to fetchLoginUser.
            UserInfo userInfo = userInfoManager.fetchLoginUser(username);
            if(userInfo == null){
                // An unknown user produces an empty page with zero total rows instead of an error.
                pageDesc.setTotalRows(0);
                return PageQueryResult.createJSONArrayResult(new JSONArray(), pageDesc);
            }
            userCode = userInfo.getUserCode();
        }

        JSONArray objList = practiceManager.listUserPrograms(caseId,qt,userCode,pageDesc);
        return PageQueryResult.createJSONArrayResult(objList, pageDesc);
    }

    @Operation(summary = "AI提示词",
        description = "返回前端提示词列表")
    @Parameter(name = "caseId", description = "课件ID")
    @GetMapping("/promptWord/{caseId}")
    @CertificateFilter(userType = "V")
    @WrapUpResponseBody
    public List<Pair<String, String>> aiPromptWord(@PathVariable String caseId, HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        // This is the two-argument overload (user code, case id), which returns the user's own
        // programs for the case, not the paged listing used by listProgram.
        List<UserProgram> programs = practiceManager.listUserPrograms(currentUser.getUserCode(), caseId);
        CaseInfo caseInfo = practiceManager.getCaseInfo(caseId);
        List<Pair<String, String>> promptWords = new ArrayList<>();
        // promptId -> promptWord
        promptWords.add(new ImmutablePair<>("point", "请问《"+caseInfo.getCaseTitle()+"》考查的知识点是什么？"));
        // The three fixed entries always come first, and their ids point, idea and file are the
        // values aiPrompt recognises directly.
        promptWords.add(new ImmutablePair<>("idea", "给出《"+caseInfo.getCaseTitle()+"》的解题思路？"));
        promptWords.add(new ImmutablePair<>("file", "给出与《"+caseInfo.getCaseTitle()+"》相关学习资料？"));
        if(programs != null && !programs.isEmpty()) {
            for(UserProgram program : programs) {
                // StringUtils.length returns 0 for null, so programs with no code are skipped
                // along with short ones; a 30-character program adds no entry, and a 60-character
                // one adds `code-<programId>`.
                if(StringUtils.length(program.getProgramCode()) > 50) {
                    promptWords.add(new ImmutablePair<>("code-" + program.getProgramId(),
                        "评价我写的代码:" + program.getProgramName()));
                }
            }
        }
       // The list holds the three fixed prompts plus one entry for each qualifying program; its
       // ids are what aiPrompt later receives as its promptWord.
       return promptWords;
    }

    @Operation(summary = "AI提示",
        description = "根据内置的提示词给出提示")
    @Parameters({
        @Parameter(name = "caseId", description = "课件ID"),
        @Parameter(name = "promptId", description = "提示词的ID")
    })
    @GetMapping("/prompt/{caseId}/{promptWord}")
    @CertificateFilter(userType = "V")
    public void aiPrompt(@PathVariable String caseId, @PathVariable String promptWord,
                         HttpServletRequest request, HttpServletResponse response) throws IOException {
        CaseInfo caseInfo = practiceManager.getCaseInfo(caseId);

        List<Map<String, Object>> messages = new ArrayList<>();
        // The first system message gives the model the case as context: the title as a Markdown
        // heading, followed by the case content.
        messages.add(CollectionsOpt.createHashMap("role", "system" , "content", "# "+caseInfo.getCaseTitle()+" \n" + caseInfo.getCaseContent()));

        // The three fixed ids each add one user question; every other value is treated as a
        // `code-` program reference.
        if(promptWord.equals("point")) {
            messages.add(CollectionsOpt.createHashMap(
                "role", "user",
                "content", "编程题《"+caseInfo.getCaseTitle()+"》考查的知识点是什么?相关的数据结构或者算法是什么？注意，**不要给出完整的示例代码**。/no_think"));
        } else if(promptWord.equals("idea")) {
            messages.add(CollectionsOpt.createHashMap(
                "role", "user",
                "content", "编程题《"+caseInfo.getCaseTitle()+"》的关键解题思路是什么？注意，**不要给出完整的示例代码**。/no_think"));
        } else if(promptWord.equals("file")) {
            messages.add(CollectionsOpt.createHashMap(
                "role", "user",
                "content", "用教材的格式给出与《"+caseInfo.getCaseTitle()+"》相关知识点的C++信奥学习资料？。/no_think"));
        } else {
            UserProgram program = null;
            // substring(5) removes the five-character `code-` prefix, so for example `code-abc123`
            // looks up program `abc123`.
            if(promptWord.startsWith("code-")){
                program = practiceManager.getUserProgramById(promptWord.substring(5));
            }
            // An unknown id and a program owned by a different user both end with the same 611
            // error, before anything is sent to the AI service.
            if(program == null || !StringUtils.equals(program.getUserCode(),
                    SessionDataUtils.assertGetSessionUser(request).getUserCode())){
                throw new ObjectException(611, "请给出正确的提示词");
            }
            // A second system message carries the program's name and source code, so the model
            // sees both the case and the code it is asked to review.
            messages.add(CollectionsOpt.createHashMap("role", "system" ,
                "content",  "# "+program.getProgramName()+" \n" + program.getProgramCode()));
            messages.add(CollectionsOpt.createHashMap(
                "role", "user",
                "content", "评价针对C++信奥编程题《"+caseInfo.getCaseTitle()+"》写的代码《"+program.getProgramName()+"》。/no_think"));
        }

        // The body uses the chat completion shape of model, messages and stream, and stream is set
        // to true so the service replies with server-sent events.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("model", applicationProperties.getAiService().getAiModel());
        jsonObject.put("messages", messages);
        jsonObject.put("stream", true);

        // Content type and encoding are set before the writer is first obtained, so the client
        // treats the reply as a UTF-8 event stream.
        response.setContentType("text/event-stream");
        response.setCharacterEncoding("UTF-8");
        // try-with-resources closes the HTTP client when relaying ends, whether the loop finishes
        // normally or an exception is thrown.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(applicationProperties.getAiService().getServerUrl());
            httpPost.setHeader("Content-Type", HttpExecutor.applicationJSONHead);
            // The configured authorization value is stored encoded and is decoded with
            // SecurityOptUtils just before it is sent as the header.
            httpPost.setHeader("authorization", SecurityOptUtils.decodeSecurityString(applicationProperties.getAiService().getAuthorization()));
            StringEntity entity = new StringEntity(jsonObject.toString(), Consts.UTF_8);
            httpPost.setEntity(entity);
            HttpResponse httpResp = httpClient.execute(httpPost);
            InputStream inputStream = httpResp.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Consts.UTF_8));
            PrintWriter writer = response.getWriter();
            // Each upstream line is written with a CRLF ending and flushed straight away, so the
            // client receives tokens as they arrive; blank lines between events pass through as
            // well.
            for (String line; (line = reader.readLine()) != null;) {
                writer.write(line+"\r\n");
                writer.flush();
                // Relaying stops right after an upstream `event: error` line has been written, so
                // the data line that would follow it is not forwarded.
                if("event: error".equals(line)){
                    break;
                }
            }
        }catch (Exception e){
            // On any failure the exception is logged, and a synthetic `event: error` with the
            // exception message, closed by a blank line, is appended in the same event format the
            // client already watches for.
            logger.error(e.getMessage(), e);
            response.getWriter().write("event: error\r\ndata: " + e.getMessage() + "\r\n\r\n");
        }
    }
}
