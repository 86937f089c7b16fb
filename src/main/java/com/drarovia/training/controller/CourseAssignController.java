/*
 * REST endpoints under /assign for authoring training content: course plans, the courseware inside
 * a plan, the cases attached to courseware, and each case's numbered test units with their input
 * and output files. Most handlers pass request data straight to CourseAssignManager. Some first
 * fill in fields, such as the creator from the session user or a default type, catalog or status,
 * or check a precondition before delegating. Every endpoint carries @CertificateFilter(userType =
 * "P"). Test data generation goes through TestCaseBuilderManager, and buildTestCase keeps the
 * case's stored test count in step with the files it creates.
 */
package com.drarovia.training.controller;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.support.algorithm.BooleanBaseOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.database.utils.PageDesc;
import com.centit.support.file.FileSystemOpt;
import com.drarovia.training.dto.MoveCaseDto;
import com.drarovia.training.dto.MoveCourseDto;
import com.drarovia.training.dto.MoveDataOrderDto;
import com.drarovia.training.framework.auth.CertificateFilter;
import com.drarovia.training.framework.common.PageQueryResult;
import com.drarovia.training.framework.controller.BaseController;
import com.drarovia.training.framework.controller.WrapUpContentType;
import com.drarovia.training.framework.controller.WrapUpResponseBody;
import com.drarovia.training.framework.session.SessionDataUtils;
import com.drarovia.training.module.CaseInfo;
import com.drarovia.training.module.CaseTestUnit;
import com.drarovia.training.module.CoursePlan;
import com.drarovia.training.module.CourseWare;
import com.drarovia.training.module.TestCaseBuilder;
import com.drarovia.training.module.UserInfo;
import com.drarovia.training.service.CourseAssignManager;
import com.drarovia.training.service.TestCaseBuilderManager;
import com.drarovia.training.utils.OsFileStoreUtils;
import com.drarovia.training.utils.UploadDownloadUtils;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * The controller keeps no request state of its own; the two injected managers are all that
 * handlers share.
 */
@Tag(name = "课件制作", description = "课件制作接口，制作课程计划、课件、题目等等")
@Controller
@RequestMapping(value = "/assign")
public class CourseAssignController extends BaseController {
    /**
     * Used by every handler except getTestCaseBuilder, covering plans, courseware, cases, test
     * units and the stored test count.
     */
    @Autowired
    protected CourseAssignManager courseAssignManager;
    /**
     * Stores TestCaseBuilder settings and generates test input and output data from them.
     */
    @Autowired
    protected TestCaseBuilderManager caseBuilderManager;

    @Operation(summary = "查询课程计划", description = "查询课程计划，可以根据科目（课程类型来查询）, 暂时没有分页功能")
    @GetMapping(value = "/list/plan/{planType}")
    @Parameters({
        @Parameter(name = "planType", description = "课程类型:PRO 主课程, EXT 拓展课, ALL所有课程", required = true),
        @Parameter(name = "isPublished", description = "是否发布，true 是 false 否")
    })
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public List<CoursePlan> listPlan(@PathVariable("planType") String planType, String isPublished){
        // isPublished is an optional query string, converted with false given as the fallback
        // value.
        return courseAssignManager.listCoursePlans(planType, BooleanBaseOpt.castObjectToBoolean(isPublished, false));
    }

    @Operation(summary = "获取课程计划")
    @GetMapping(value = "/plan/{planId}")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    @Parameter(name = "planId", description = "课程计划主键", required = true)
    public CoursePlan getPlan(@PathVariable("planId") String planId){
        return courseAssignManager.getCoursePlan(planId);
    }

     @Operation(summary = "新建课程计划")
    @PostMapping(value = "/plan")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public CoursePlan createPlan(@RequestBody CoursePlan coursePlan, HttpServletRequest request ){
        // The creator is always overwritten with the session user's code, so any createUser sent
        // in the body is discarded.
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        coursePlan.setCreateUser(currentUser.getUserCode());
        courseAssignManager.createCoursePlan(coursePlan);
        // The same object handed to createCoursePlan is returned, so whatever the manager filled
        // in on it during the call reaches the client.
        return coursePlan;
    }

    @Operation(summary = "修改课程计划")
    @PutMapping(value ="/plan")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void updatePlan(@RequestBody CoursePlan coursePlan){
        courseAssignManager.updateCoursePlan(coursePlan);
    }

    @Operation(summary = "发布课程计划")
    @PutMapping(value = "/plan/publish")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void publishPlan(@RequestBody String planJson) {
        // The body is raw JSON, and only its planId key is read; other keys are ignored, and a
        // missing key passes null on.
        JSONObject json = JSONObject.parseObject(planJson);
        String planId = json.getString("planId");
        // "P" is the status passed when publishing; delistPlan passes "N" through the same call.
        courseAssignManager.changePlanStatus(planId, "P");
    }

    @Operation(summary = "下架课程计划")
    @PutMapping(value = "/plan/delist")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void delistPlan(@RequestBody String planJson) {
        // Same body handling as publishPlan, differing only in the status it sets.
        JSONObject json = JSONObject.parseObject(planJson);
        String planId = json.getString("planId");
        courseAssignManager.changePlanStatus(planId, "N");
    }

    @Operation(summary = "查询课程计划的所有课件", description = "查询课程计划的所有课件，没有分页功能")
    @GetMapping(value ="/list/course/{planId}")
    @Parameter(name = "planId", description = "课程计划主键", required = true)
    @WrapUpResponseBody(contentType = WrapUpContentType.MAP_DICT)
    @CertificateFilter(userType = "P")
    public List<CourseWare> listCourse(@PathVariable("planId") String planId){
       return courseAssignManager.listPlanCourses(planId);
    }

    @Operation(summary = "获取课件内容")
    @GetMapping(value ="/course/{courseId}")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    @Parameter(name = "courseId", description = "课件的主键", required = true)
    public CourseWare getCourseWare(@PathVariable("courseId") String courseId){
       return courseAssignManager.getCourseWare(courseId);
    }

    @Operation(summary = "新建课件内容")
    @PostMapping(value ="/course")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public CourseWare createCourse(@RequestBody CourseWare courseWare, HttpServletRequest request){
        // A null, empty or whitespace-only courseType is replaced with "T" before saving.
        if(StringUtils.isBlank(courseWare.getCourseType())) {
            courseWare.setCourseType("T");
        }
        UserInfo ui = SessionDataUtils.getSessionUser(request);
        // As with plans, the creator comes from the session user rather than the request body.
        courseWare.setCreateUser(ui.getUserCode());
        courseAssignManager.addCourse(courseWare);
        return courseWare;
    }

    @Operation(summary = "修改课件内容")
    @PutMapping(value ="/course")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void updateCourse(@RequestBody CourseWare courseWare){
        courseAssignManager.updateCourse(courseWare);
    }

    @Operation(summary = "将课件状态生成为已发布状态")
    @PutMapping(value ="/course/publish")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void publishCourse(@RequestBody String courseJson) {
        // Only courseId is read from the JSON body, and "P" is then set; delistCourse sets "N" the
        // same way.
        JSONObject json = JSONObject.parseObject(courseJson);
        String courseId = json.getString("courseId");
        courseAssignManager.changeCourseStatus(courseId, "P");
    }

    @Operation(summary = "下架课件内容")
    @PutMapping(value ="/course/delist")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void delistCourse(@RequestBody String courseJson) {
        JSONObject json = JSONObject.parseObject(courseJson);
        String courseId = json.getString("courseId");
        courseAssignManager.changeCourseStatus(courseId, "N");
    }

    @Operation(summary = "移动课件顺序")
    @PutMapping(value ="/course/move")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void moveCourse(@RequestBody MoveDataOrderDto moveInfo){
        // All four values of the DTO are passed through unchanged, including the source serial,
        // unlike the case move below, which uses only the target.
        courseAssignManager.moveCourse(moveInfo.getRelationId(), moveInfo.getObjectId(),
            moveInfo.getFromSerial(), moveInfo.getToSerial());
    }

    @Operation(summary = "移动课件到不同的计划")
    @PutMapping(value ="/course/moveTo")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void moveCourseTo(@RequestBody MoveCourseDto moveInfo){
        // Moves the courseware to the given plan; any reordering is left to the manager.
        courseAssignManager.moveCourseTo(moveInfo.getCourseId(), moveInfo.getPlanId());
    }

    @Operation(summary = "删除课件内容")
    @DeleteMapping(value ="/course/{courseId}")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void deleteCourse(@PathVariable("courseId") String courseId){
       courseAssignManager.deleteCourse(courseId);
    }

    @Operation(summary = "查询课件的所有题目", description = "查询课程课件的课程内容跟，没有分页功能")
    @GetMapping(value ="/list/case/{courseId}")
    @Parameter(name = "courseId", description = "课件的主键", required = true)
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public List<CaseInfo> listCourseCases(@PathVariable("courseId") String courseId){
       return courseAssignManager.listCourseCases(courseId);
    }

    @Operation(summary = "检索题目", description = "通过全文检索检索题目")
    @GetMapping(value ="/search/case")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public PageQueryResult<Object> searchCases(String keyword, String caseTag, PageDesc pageDesc){
       // A search needs at least one of keyword or caseTag; with both blank it fails with error
       // code 611 before the manager is called.
       if(StringUtils.isBlank(keyword) && StringUtils.isBlank(caseTag)) {
            throw new ObjectException(611, "请输入查询条件keyword、caseTag至少一个不能为空。");
        }
        // The same pageDesc object goes to the search and then to createResult, so whatever the
        // search records in it appears in the page result.
        JSONArray objList = courseAssignManager.searchCases(keyword, caseTag, pageDesc);
        return PageQueryResult.createResult(objList, pageDesc);
    }

    @Operation(summary = "获取题目内容")
    @GetMapping(value ="/case/{caseId}")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    @Parameter(name = "caseId", description = "课程题目的主键", required = true)
    public JSONObject getCaseInfo(@PathVariable("caseId") String caseId){
       // Returns the case as a JSONObject built by the manager, not as a CaseInfo entity.
       return courseAssignManager.fetchCaseInfo(caseId, false);
    }

    @Operation(summary = "新建课件题目内容")
    @PostMapping(value ="/case")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public CaseInfo createCaseInfo(@RequestBody CaseInfo caseInfo, HttpServletRequest request){
        // Only catalogs "C" and "S" are kept; any other value, null included, becomes "C". This
        // endpoint therefore cannot create a "U" case, the kind that updateCaseInfo refuses to
        // change.
        if(!StringUtils.equalsAny(caseInfo.getCaseCatalog(),
            "C",
            "S")) {
            caseInfo.setCaseCatalog("C");
        }
        caseInfo.setCaseStatus("P"); //课程题目默认为发布状态
        UserInfo currentUser = SessionDataUtils.getSessionUser(request);
        // The creator comes from the session user, as in the other create endpoints.
        caseInfo.setCreateUser(currentUser.getUserCode());
        courseAssignManager.addCase(caseInfo);
        return caseInfo;
    }

    @Operation(summary = "修改课件的题目内容")
    @PutMapping(value ="/case")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void updateCaseInfo(@RequestBody CaseInfo caseInfo){
        // The stored case is loaded first, and the checks use its catalog, not the one in the
        // request body. Changing the catalog in the body therefore cannot get past the "U" rule.
        CaseInfo dbCase = courseAssignManager.getCaseInfo(caseInfo.getCaseId());
        if (dbCase == null) {
            // An unknown caseId fails with code 611 instead of reaching updateCase.
            throw new ObjectException(611, "题目信息不存在，请检查");
        }
        if ("U".equals(dbCase.getCaseCatalog())) {
            throw new ObjectException(611, "不能更改用户创建的个人题目");
        }
        caseInfo.setCaseStatus("P"); //修改的题目默认为发布状态
        courseAssignManager.updateCase(caseInfo);
    }

    @Operation(summary = "移动课件的题目顺序")
    @PutMapping(value ="/case/move")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void moveCaseInfo(@RequestBody MoveDataOrderDto moveInfo){
        // Only the target serial is used; fromSerial in the DTO is ignored for cases.
        courseAssignManager.moveCase(moveInfo.getRelationId(), moveInfo.getObjectId(), moveInfo.getToSerial());
    }

    @Operation(summary = "移动题目到不同的课件")
    @PutMapping(value ="/case/moveTo")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void moveCaseInfoTo(@RequestBody MoveCaseDto moveInfo){
        // The copyTo flag is passed through; whether the case is copied or moved is decided by the
        // manager.
        courseAssignManager.moveCaseTo(moveInfo.getCaseId(), moveInfo.getCourseId(), moveInfo.isCopyTo());
    }

    @Operation(summary = "删除课件的题目内容")
    @DeleteMapping(value ="/case/{caseId}")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void deleteCaseInfo(@PathVariable("caseId") String caseId){
       courseAssignManager.deleteCase(caseId);
    }

    @Operation(summary = "新建测试用例")
    @PostMapping(value ="/test")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public CaseTestUnit saveTestCase(@RequestBody CaseTestUnit testUnit){
        // The body is handed to updateTestCase, and the same object is returned afterwards.
        courseAssignManager.updateTestCase(testUnit);
        return testUnit;
    }

    @Operation(summary = "移动测试用例顺序")
    @PutMapping(value ="/test/move")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void moveTestCase(@RequestBody MoveDataOrderDto moveInfo){
        // relationId is not used here; the test unit is found by objectId plus the two serials.
        courseAssignManager.moveTestCase(moveInfo.getObjectId(), moveInfo.getFromSerial(), moveInfo.getToSerial());
    }

    @Operation(summary = "删除测试用例")
    @DeleteMapping(value ="/test/{caseId}")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void deleteTestCase(@PathVariable("caseId") String caseId, Integer serial){
       // serial is an optional query parameter, passed on as given, null included.
       courseAssignManager.deleteTestCase(caseId, serial);
    }

    @Operation(summary = "获取测试用例")
    @GetMapping(value ="/test/{caseId}")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public CaseTestUnit getTestCase(@PathVariable("caseId") String caseId, Integer serial){
       return courseAssignManager.getTestCase(caseId, serial);
    }

    @Operation(summary = "下载测试用例输入文件")
    @GetMapping(value ="/test/{caseId}/input")
    @CertificateFilter(userType = "P")
    public void downloadTestCaseInput(@PathVariable("caseId") String caseId, Integer serial,
                                      HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The download name and the stored file share one naming scheme. For serial 3 the client
        // receives input3.txt, read from input3.txt in the case's runtime directory.
        String outFileName = "input" + serial + ".txt";

        String runtimePath = OsFileStoreUtils.getRuntimePath(caseId);
        String inputFile = runtimePath + File.separatorChar + "input" + serial + ".txt";

        // A size of zero or less sends an empty body under the same download name instead of
        // opening the file.
        long fileSize = FileSystemOpt.fetchFileSize(inputFile);
        if(fileSize<=0) {
            UploadDownloadUtils.downloadFile(new ByteArrayInputStream(new byte[0]), outFileName, response);
            return;
        }
        // Otherwise the file is streamed through the ranged download helper, using its measured
        // size and the "attachment" disposition.
        UploadDownloadUtils.downFileRange(request, response, new FileInputStream(inputFile), fileSize, outFileName, "attachment", null);
    }

    @Operation(summary = "下载测试用例输出文件")
    @GetMapping(value ="/test/{caseId}/output")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public void downloadTestCaseOutput(@PathVariable("caseId") String caseId, Integer serial,
                                       HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Mirrors the input download, using the output prefix for both the stored file and the
        // download name.
        String outFileName = "output" + serial + ".txt";
        String runtimePath = OsFileStoreUtils.getRuntimePath(caseId);
        String outputFile = runtimePath + File.separatorChar + "output" + serial + ".txt";

        long fileSize = FileSystemOpt.fetchFileSize(outputFile);
        // A size of zero or less sends an empty download, exactly as for input files.
        if(fileSize<=0) {
             UploadDownloadUtils.downloadFile(new ByteArrayInputStream(new byte[0]), outFileName, response);
            return;
        }
        UploadDownloadUtils.downFileRange(request, response, new FileInputStream(outputFile), fileSize, outFileName, "attachment", null);
    }

    @Operation(summary = "获取测试用例生成器")
    @GetMapping(value ="/caseBuilder/{caseId}")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public TestCaseBuilder getTestCaseBuilder(@PathVariable("caseId") String caseId){
       // Looks the builder up by the case's id, the same id used for the case itself.
       return caseBuilderManager.getBuilderById(caseId);
    }

    @Operation(summary = "生成测试用例数据，返回测试用例数量")
    @PostMapping(value ="/buildTestCase")
    @WrapUpResponseBody
    @CertificateFilter(userType = "P")
    public Integer buildTestCase(@RequestBody TestCaseBuilder caseBuilder, HttpServletRequest request) throws IOException {
        // This is the only handler that uses the asserting session lookup rather than
        // getSessionUser.
        UserInfo userInfo = SessionDataUtils.assertGetSessionUser(request);
        caseBuilder.setLastUpdateUser(userInfo.getUserCode());
        // The builder settings are saved before anything is generated, so they persist even when
        // the method returns early without building.
        caseBuilderManager.saveBuilder(caseBuilder);

        // 生成测试数据，测试用例总数最多 50 个
        CaseInfo caseInfo = courseAssignManager.getCaseInfo(caseBuilder.getCaseId());
        // The range end is capped at 50. For example, beginCaseNo 45 with buildSum 10 gives 55, so
        // buildSum becomes 5. A beginCaseNo of 50 or more leaves buildSum at zero or below, which
        // the next check catches.
        if(caseBuilder.getBeginCaseNo() + caseBuilder.getBuildSum() > 50) {
            caseBuilder.setBuildSum(50 - caseBuilder.getBeginCaseNo());
        }
        // && binds before ||, so this returns early when neither input nor output was asked for,
        // or when nothing is left to build. In both cases the current testSum is returned
        // unchanged.
        if(!caseBuilder.getBuildInput() && !caseBuilder.getBuildOutput() || caseBuilder.getBuildSum() < 1) {
            return caseInfo.getTestSum();
        }
        if(caseBuilder.getBuildInput()) {
            // Inputs cannot start past the current count, which keeps numbering contiguous. With
            // testSum 4, beginCaseNo 7 and buildSum 3, the start drops to 4 and three inputs are
            // generated. buildSum keeps the value capped earlier from the original start.
            if(caseInfo.getTestSum()<caseBuilder.getBeginCaseNo()) {
                caseBuilder.setBeginCaseNo(caseInfo.getTestSum());
            }
            caseBuilderManager.buildInput(caseBuilder, caseBuilder.getBeginCaseNo(), caseBuilder.getBuildSum());
            // The count only grows. In the example above, 4 + 3 = 7 exceeds 4, so testSum becomes
            // 7 and is stored through updateTestCaseSum.
            if (caseInfo.getTestSum() < caseBuilder.getBeginCaseNo() + caseBuilder.getBuildSum()) {
                caseInfo.setTestSum(caseBuilder.getBeginCaseNo() + caseBuilder.getBuildSum());
                courseAssignManager.updateTestCaseSum(caseBuilder.getCaseId(), caseInfo.getTestSum());
            }
        }
        if(caseBuilder.getBuildOutput()) {
            // Outputs are only built for cases the count covers. With testSum 5, beginCaseNo 3 and
            // buildSum 4, the end of 7 exceeds 5, so buildSum drops to 2. When inputs were
            // generated in the same call, the count already reaches the end of the range and
            // nothing is trimmed.
            Integer buildSum = caseBuilder.getBuildSum();
            if (caseInfo.getTestSum() < caseBuilder.getBeginCaseNo() + buildSum) {
                buildSum = caseInfo.getTestSum() - caseBuilder.getBeginCaseNo();
            }
            // The start is not clamped for output-only requests, so a start at or past testSum
            // gives zero or less, and no output is built.
            if(buildSum>0) {
                caseBuilderManager.buildOutput(caseBuilder, caseBuilder.getBeginCaseNo(), buildSum);
            }
        }

        // The returned count includes any increase made by input generation in this call.
        return caseInfo.getTestSum();
    }

}
