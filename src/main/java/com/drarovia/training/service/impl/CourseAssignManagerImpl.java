/*
 * Service logic for course plans, the courses inside them, the cases inside each course and the
 * test input/output files of each case. Order is kept with serial numbers: courses within a plan,
 * cases within a course, sub-cases within a compound case, and test file pairs within a case.
 * Inserts, moves and deletes shift neighbouring serials through the DAOs. Totals are recomputed
 * after each change: the plan's course sum, the course total score and the compound case score.
 * Each test unit lives as an inputN.txt/outputN.txt pair in the case's runtime directory, and the
 * case's testSum records how many pairs exist.
 */
package com.drarovia.training.service.impl;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.DatetimeOpt;
import com.centit.support.algorithm.UuidOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.database.utils.PageDesc;
import com.centit.support.file.FileIOOpt;
import com.centit.support.file.FileSystemOpt;
import com.drarovia.training.dictionary.ConstValueRepo;
import com.drarovia.training.module.CaseInfo;
import com.drarovia.training.module.CaseTestUnit;
import com.drarovia.training.module.CoursePlan;
import com.drarovia.training.module.CourseWare;
import com.drarovia.training.repository.CaseInfoDao;
import com.drarovia.training.repository.CoursePlanDao;
import com.drarovia.training.repository.CourseWareDao;
import com.drarovia.training.repository.TestCaseBuilderDao;
import com.drarovia.training.service.CourseAssignManager;
import com.drarovia.training.service.ResultComparer;
import com.drarovia.training.utils.OsFileStoreUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CourseAssignManagerImpl implements CourseAssignManager {

    /**
     * The logger is looked up by the name "courseAssign" rather than by class, so logging
     * configuration must refer to that name.
     */
    private static final Logger log = LoggerFactory.getLogger("courseAssign");

    /**
     * A serial far above any real one. addCourse passes it as the from-position when shifting
     * courses, and moveTestCase uses it as a temporary file slot.
     */
    private static final Integer MAX_COURSE_SERIAL = 10000000;

    /**
     * File-size threshold of 2048 bytes (1024 * 2). Test files larger than this are reported as
     * file-backed, and only their leading part is returned as text.
     */
    private static final long maxTestLengthInString = 1024L * 2;

    @Autowired
    protected CoursePlanDao coursePlanDao;

    @Autowired
    protected CourseWareDao courseWareDao;

    @Autowired
    protected CaseInfoDao caseInfoDao;

    @Autowired
    protected ResultComparer resultComparer;

    @Autowired
    private TestCaseBuilderDao testCaseBuilderDao;

    @Override
    public List<CoursePlan> listCoursePlans(String planType, boolean isPublished) {
        // planType filters only when it is "PRO" or "EXT". Any other value, null included, lists
        // plans of every type. isPublished restricts the result to status "P".
        if (StringUtils.equalsAny(planType, "PRO", "EXT")) {
            if (isPublished) {
                return coursePlanDao.listObjectsByProperties(CollectionsOpt.createHashMap(
                    "planType", planType, "planStatus", "P"));
            }
            return coursePlanDao.listObjectsByProperties(CollectionsOpt.createHashMap("planType", planType));
        } else {
            if (isPublished) {
                return coursePlanDao.listObjectsByProperties(CollectionsOpt.createHashMap("planStatus", "P"));
            }
            return coursePlanDao.listObjects();
        }
    }

    @Override
    public List<CourseWare> listPlanCourses(String planId) {
        return courseWareDao.listPlanCourses(planId);
    }

    @Override
    public List<CaseInfo> listCourseCases(String courseId) {
        return caseInfoDao.listCourseCases(courseId, true);
    }

    @Override
    public JSONArray searchCases(String keyword, String caseTag, PageDesc pageDesc) {
        // The inner join supplies the course title, so a case whose COURSE_ID has no COURSE_WARE
        // row is left out of the results.
        String sql = "select c.CASE_ID, c.CASE_CATALOG, c.CASE_TYPE, c.CASE_STATUS, c.COURSE_ID, " +
            "w.COURSE_TITLE, c.PLAN_ID, c.CASE_TITLE, c.CASE_TAGS, c.CREATE_TIME  " +
            "from CASE_INFO c join COURSE_WARE w on (c.COURSE_ID = w.COURSE_ID) ";
        Object[] params;
        // There are three branches. Keyword and tag together use a full-text match plus a tag
        // substring, a tag alone uses only the tag, and everything else uses the keyword alone.
        // For example, keyword "loop" with an empty tag binds "loop" to the MATCH clause.
        if (StringUtils.isNotBlank(keyword) && StringUtils.isNotBlank(caseTag)) {
            sql += " where match(c.CASE_CONTENT) against (?) and c.CASE_TAGS like ? ";
            // The tag is wrapped in % so it matches anywhere in CASE_TAGS; for example, "java"
            // matches "basic,java,io".
            params = new Object[]{keyword, "%" + caseTag + "%"};
        } else if (StringUtils.isNotBlank(caseTag)) {
            sql += " where c.CASE_TAGS like ? ";
            params = new Object[]{"%" + caseTag + "%"};
        } else {
            sql += " where match(c.CASE_CONTENT) against (?) ";
            params = new Object[]{keyword};
        }
        // Rows are paged according to pageDesc and returned as JSON objects keyed by the selected
        // columns.
        return DatabaseOptUtils.listObjectsBySqlAsJson(caseInfoDao, sql, params, pageDesc);
    }

    @Override
    public int countCourseCases(String courseId) {
        return caseInfoDao.countCourseCases(courseId);
    }

    @Override
    public int countPrivateCourses(String userCode, Date startDate) {
        return courseWareDao.countPrivateCourse(userCode, startDate);
    }

    @Override
    public int countPrivateCases(String userCode, Date startDate) {
        return caseInfoDao.countPrivateCase(userCode, startDate);
    }

    @Override
    public CoursePlan getCoursePlan(String planId) {
        return coursePlanDao.getObjectById(planId);
    }

    @Override
    public void createCoursePlan(CoursePlan coursePlan) {
        // Whatever the caller sets, a new plan starts with status "N" and a course sum of 0.
        // addCourse and deleteCourse later recompute the sum.
        coursePlan.setPlanStatus("N");
        coursePlan.setCourseSum(0);
        coursePlanDao.saveNewObject(coursePlan);
    }

    @Override
    public void updateCoursePlan(CoursePlan coursePlan) {
        // The status is cleared on the object before the generic update. changePlanStatus is the
        // method that writes PLAN_STATUS directly.
        coursePlan.setPlanStatus(null);
        coursePlanDao.updateObject(coursePlan);
    }

    @Override
    public void changePlanStatus(String planId, String status) {
        // This is a direct SQL update with no existence check, so an unknown planId changes zero
        // rows without error.
        DatabaseOptUtils.doExecuteSql(coursePlanDao,
            "update COURSE_PLAN set PLAN_STATUS=? where PLAN_ID=?", new Object[]{status, planId});
    }

    @Override
    public String addCourse(CourseWare courseWare) {
        // A course must name its plan; otherwise the call fails with code 611 before anything is
        // written.
        if (StringUtils.isBlank(courseWare.getPlanId())) {
            throw new ObjectException(611, "课程计划不能为空");
        }
        // an occupied serial shifts the following courses to make room
        if (courseWareDao.isExistSerial(courseWare.getPlanId(), courseWare.getCourseSerial())) {
            // MAX_COURSE_SERIAL goes in as the from-position and the requested serial as the
            // target. This runs before the insert so the requested serial is free when the new
            // course is saved.
            courseWareDao.moveCourseSerial(courseWare.getPlanId(),
                MAX_COURSE_SERIAL, courseWare.getCourseSerial());
        }

        // New courses always start with status "N".
        courseWare.setCourseStatus("N");
        courseWareDao.saveNewObject(courseWare);
        // The plan's course sum is recomputed after the save, so the count includes the new
        // course.
        coursePlanDao.changeCourseSum(courseWare.getPlanId());
        return courseWare.getCourseId();
    }

    @Override
    public void moveCourse(String planId, String courseId, Integer fromSerial, Integer toSerial) {
        // fromSerial must not be null, because equals is called on it. Equal serials make the call
        // a no-op.
        if (fromSerial.equals(toSerial)) {
            return;
        }
        CourseWare courseWare = courseWareDao.getObjectById(courseId);
        if (courseWare == null) {
            throw new ObjectException(604, "找不到对应的课件" + courseId);
        }
        // The courses in the range are shifted first, and the moved course is written at toSerial
        // afterwards, so its final serial is the one set last.
        courseWareDao.moveCourseSerial(planId, fromSerial, toSerial);
        courseWareDao.updateCourseSerial(courseWare.getCourseId(), toSerial);
    }

    @Override
    public void moveCourseTo(String courseId, String planId) {
        CourseWare courseWare = courseWareDao.getObjectById(courseId);
        CoursePlan coursePlan = coursePlanDao.getObjectById(planId);
        // Both the course and the target plan must exist. Otherwise one ObjectException naming
        // both ids is thrown.
        if (courseWare == null || coursePlan == null) {
            throw new ObjectException("请选择正确的课件ID（"+courseId+"）和课程计划ID（"+ planId +"）。");
        }
        // A course already in the target plan is left untouched.
        if (StringUtils.equals(courseWare.getPlanId(), planId)) {
            return;
        }
        courseWareDao.moveCourseTo(courseId, planId);
    }

    @Override
    public void changeCourseStatus(String courseId, String status) {
        // This is a direct SQL write of the status; an unknown courseId updates nothing.
        DatabaseOptUtils.doExecuteSql(courseWareDao,
            "update COURSE_WARE set COURSE_STATUS=? where COURSE_ID=?", new Object[]{status, courseId});
    }

    @Override
    public void updateCourse(CourseWare courseWare) {
        // The status is cleared before the generic update. changeCourseStatus is the method that
        // writes COURSE_STATUS directly.
        courseWare.setCourseStatus(null);
        courseWareDao.updateObject(courseWare);
    }

    @Override
    public void deleteCourse(String courseId) {
        // Deleting a missing course is a silent no-op.
        CourseWare courseWare = courseWareDao.getObjectById(courseId);
        if (courseWare == null) {
            return;
        }
        // A course that still holds cases cannot be deleted; its cases must be removed first.
        if (caseInfoDao.countCourseCases(courseId) > 0) {
            throw new ObjectException(611,
                "课件中含有题目，不能直接删除，请先删除课件中的题目再删除课件！");
        }
        courseWareDao.deleteObjectById(courseId);
        // The plan id comes from the record loaded before deletion, and the plan's course sum is
        // recomputed afterwards.
        coursePlanDao.changeCourseSum(courseWare.getPlanId());
    }

    @Override
    public CourseWare getCourseWare(String courseId) {
        return courseWareDao.getObjectById(courseId);
    }

    @Override
    public String addCase(CaseInfo caseInfo) {
        // A blank course id and an unknown course id raise the same error.
        if (StringUtils.isBlank(caseInfo.getCourseId())) {
            throw new ObjectException(611, "题目必须属于一个课程！");
        }
        CourseWare courseWare = courseWareDao.getObjectById(caseInfo.getCourseId());
        if (courseWare == null) {
            throw new ObjectException(611, "题目必须属于一个课程！");
        }

        // Catalog "S" marks a sub-case, which must name its compound case in preCaseId. Its serial
        // is the current number of sub-cases, so it is appended at the end. For example, with
        // sub-cases 0, 1 and 2 already present, the new one gets serial 3. Once the count reaches
        // MAX_SUB_CASE_PRE_CASE, the insert is rejected.
        if ("S".equals(caseInfo.getCaseCatalog())) {
            if (StringUtils.isBlank(caseInfo.getPreCaseId())) {
                throw new ObjectException(611, "子题目必须从属于一个复合题！");
            }

            int nCount = caseInfoDao.countSubCases(caseInfo.getPreCaseId());
            if (nCount >= ConstValueRepo.MAX_SUB_CASE_PRE_CASE) { // 约定每个复合题最多20个子题目
                throw new ObjectException(611, "一个复合题最多有20个子题目！");
            }

            caseInfo.setCaseSerial(nCount);
        } else {
            // Any other case is appended after the cases the course already counts.
            caseInfo.setCaseSerial(caseInfoDao.countCourseCases(caseInfo.getCourseId()));
        }

        // The case takes its plan from the course, so case and course always agree on the plan.
        caseInfo.setPlanId(courseWare.getPlanId());
        caseInfoDao.saveNewObject(caseInfo);

        // The scores are recomputed after the save so they include the new case: first the
        // compound case's score, then the course total.
        if ("S".equals(caseInfo.getCaseCatalog())) {
            caseInfoDao.updateCompoundCaseScore(caseInfo.getPreCaseId());
        }
        courseWareDao.updateCourseTotalScore(caseInfo.getCourseId());
        return caseInfo.getCaseId();
    }

    @Override
    public List<CaseInfo> pageQueryCases(Map<String, Object> filters, PageDesc pageDesc) {
        return caseInfoDao.listObjectsByProperties(filters, pageDesc);
    }

    @Override
    public List<CourseWare> pageQueryCourse(Map<String, Object> filters, PageDesc pageDesc) {
        return courseWareDao.listObjectsByProperties(filters, pageDesc);
    }

    @Override
    public CaseInfo getCaseInfo(String caseId) {
        return caseInfoDao.getObjectById(caseId);
    }

    @Override
    public JSONObject fetchCaseInfo(String caseId, boolean removeAnswer) {
        CaseInfo caseInfo = caseInfoDao.getObjectById(caseId);
        if (caseInfo == null) {
            // Returns null when the case does not exist.
            return null;
        }
        JSONObject json = JSONObject.from(caseInfo);
        // Compound cases ("C") get their sub-cases under "subCases". removeAnswer is also passed
        // to listSubCases.
        if ("C".equals(caseInfo.getCaseType())) {
            JSONArray jsonArray = caseInfoDao.listSubCases(caseId, removeAnswer, false);
            if (jsonArray != null) {
                json.put("subCases", jsonArray);
            }
        }

        if (removeAnswer) {
            // Here the answer is removed only from the top-level case object.
            json.remove("standardAnswer");
        }
        return json;
    }

    @Override
    public void updateCase(CaseInfo caseInfo) {
        caseInfoDao.updateObject(caseInfo);
        // After the update, the compound score is refreshed for sub-cases,
        // resultComparer.clearSpjExe is called for comparison mode "cp", and the course total is
        // refreshed for every case.
        if ("S".equals(caseInfo.getCaseCatalog())) {
            caseInfoDao.updateCompoundCaseScore(caseInfo.getPreCaseId());
        }
        if ("cp".equals(caseInfo.getComparisonMode())) {
            resultComparer.clearSpjExe(caseInfo);
        }
        courseWareDao.updateCourseTotalScore(caseInfo.getCourseId());
    }

    @Override
    public void moveCaseTo(String caseId, String courseId, boolean isCopyTo) {
        CaseInfo caseInfo = caseInfoDao.getObjectById(caseId);
        CourseWare courseInfo = courseWareDao.getObjectById(courseId);
        if (caseInfo == null || courseInfo == null) {
            throw new ObjectException("请选择正确的题目ID（"+caseId+"）和课件ID（"+ courseId +"）。");
        }

        // A sub-case can move only together with its compound case.
        if ("S".equals(caseInfo.getCaseCatalog())) {
            throw new ObjectException("子题目不能在课件之间迁移，必须和母题一起迁移。");
        }

        // The case's own course is accepted as a target only in copy mode.
        if (StringUtils.equals(caseInfo.getCourseId(), courseId) && !isCopyTo) {
            throw new ObjectException("目标课件为当前课件，" +
                "如果希望在当前目录下复制请勾选“复制到”选项。");
        }

        if (isCopyTo) {
            Date currentTime = DatetimeOpt.currentUtilDate();
            // The old id is kept before it is overwritten, because the test-file copy and the
            // builder copy need the source id.
            String oldCaseId = caseInfo.getCaseId();
            String newCaseId = UuidOpt.getUuidAsString22();
            // The loaded object is reused with a new 22-character id, the target course and plan,
            // the current time and a serial at the end of the target. saveNewObject then inserts
            // it as a separate row, leaving the source row as it was.
            caseInfo.setCaseId(newCaseId);
            caseInfo.setCourseId(courseId);
            caseInfo.setPlanId(courseInfo.getPlanId());
            caseInfo.setCreateTime(currentTime);
            caseInfo.setCaseSerial(caseInfoDao.countCourseCases(courseId));
            caseInfoDao.saveNewObject(caseInfo);
            // For type "P", testSum file pairs are copied. An IOException is logged and not
            // rethrown, so the new case record is still kept.
            if ("P".equals(caseInfo.getCaseType())) {
                if (caseInfo.getTestSum() > 0) {
                    try {
                        copyTestCase(oldCaseId, newCaseId, caseInfo.getTestSum());
                    } catch (IOException e) {
                        log.error("复制测试用例错误：" + caseId + "，" + e.getMessage(), e);
                    }
                }
                // The test builder is copied for every "P" case, even when testSum is 0.
                testCaseBuilderDao.copyTestBuilder(oldCaseId, newCaseId);
            } else if ("C".equals(caseInfo.getCaseType())) {
                // For a compound case, each sub-case gets a new id, is pointed at the new parent,
                // and takes the target course and plan and the shared creation time. Its sub-case
                // serial is unchanged.
                List<CaseInfo> subCases = caseInfoDao.listSubCasesWithLazyColumns(oldCaseId);
                if (subCases != null && !subCases.isEmpty()) {
                    for (CaseInfo subCase : subCases) {
                        subCase.setCaseId(UuidOpt.getUuidAsString22());
                        subCase.setPreCaseId(newCaseId);
                        subCase.setCourseId(courseInfo.getCourseId());
                        subCase.setPlanId(courseInfo.getPlanId());
                        subCase.setCreateTime(currentTime);
                        caseInfoDao.saveNewObject(subCase);
                    }
                }
            }
        } else {
            // The old course and serial are read before being overwritten, because they are needed
            // to close the gap left behind.
            String oldCourseId = caseInfo.getCourseId();
            int oldCaseSerial = caseInfo.getCaseSerial();
            caseInfo.setCourseId(courseId);
            caseInfo.setPlanId(courseInfo.getPlanId());
            caseInfo.setCaseSerial(caseInfoDao.countCourseCases(courseId));
            // Only the course, plan and serial columns are written.
            caseInfoDao.updateObject(CollectionsOpt.createList("courseId", "planId", "caseSerial"), caseInfo);

            if ("C".equals(caseInfo.getCaseType())) {
                // The sub-cases of a compound case follow it to the new course and plan.
                caseInfoDao.moveSubCaseCourse(caseInfo.getCaseId(), courseId, courseInfo.getPlanId());
            }
            // The gap at the old serial in the old course is closed, and then the old course's
            // score is recomputed.
            caseInfoDao.removeCaseSerial(oldCourseId, oldCaseSerial);
            courseWareDao.updateCourseTotalScore(oldCourseId);
        }
        // The target course's total score is recomputed after both a copy and a move.
        courseWareDao.updateCourseTotalScore(courseInfo.getCourseId());
    }

    @Override
    public void moveCase(String courseId, String caseId, Integer toSerial) {
        CaseInfo caseInfo = caseInfoDao.getObjectById(caseId);
        if (caseInfo == null) {
            throw new ObjectException(604, "找不到对应的题目 " + caseId);
        }
        // The starting serial comes from the stored record, not from the caller. courseId is used
        // only for non-sub cases.
        Integer fromSerial = caseInfo.getCaseSerial();
        if (fromSerial.equals(toSerial)) {
            return;
        }
        if ("S".equals(caseInfo.getCaseCatalog())) {
            // Sub-cases are reordered within their compound case; other cases are reordered within
            // the given course.
            caseInfoDao.moveSubCaseSerial(caseInfo.getPreCaseId(), fromSerial, toSerial);
        } else {
            caseInfoDao.moveCaseSerial(courseId, fromSerial, toSerial);
        }
        caseInfoDao.updateCaseSerial(caseInfo.getCaseId(), toSerial);
    }

    @Override
    public void deleteCase(String caseId) {
        CaseInfo caseInfo = caseInfoDao.getObjectById(caseId);
        if (caseInfo == null) {
            return;
        }
        // A compound case that still has sub-cases is rejected. It can be deleted only once it has
        // none.
        if ("C".equals(caseInfo.getCaseType()) && caseInfoDao.countSubCases(caseId) > 0) {
            throw new ObjectException(611,
                "含有子题目的复合题，不能直接删除，请先删除子题目再删除复合题！");
        }
        caseInfoDao.deleteObjectById(caseId);

        if ("P".equals(caseInfo.getCaseType())) {
            // For type "P", the case's runtime directory with its test files is deleted after the
            // record.
            OsFileStoreUtils.deleteRuntimePath(caseInfo.getCaseId());
        }
        if ("S".equals(caseInfo.getCaseCatalog())) {
            // For a sub-case, the compound score is refreshed and the gap among its siblings is
            // closed. For any other case, the gap in the course ordering is closed.
            caseInfoDao.updateCompoundCaseScore(caseInfo.getPreCaseId());
            caseInfoDao.removeSubCaseSerial(caseInfo.getPreCaseId(), caseInfo.getCaseSerial());
        } else {
            caseInfoDao.removeCaseSerial(caseInfo.getCourseId(), caseInfo.getCaseSerial());
        }
        courseWareDao.updateCourseTotalScore(caseInfo.getCourseId());
    }

    // ======================== 测试用例相关内容

    @Override
    public void updateTestCase(CaseTestUnit testUnit) {
        // IOExceptions from the file operations are rethrown as ObjectException with code 800.
        try {
            CaseInfo caseInfo = caseInfoDao.getObjectById(testUnit.getCaseId());
            if (caseInfo == null) {
                throw new ObjectException(611, "题目信息不存在！");
            }

            // The files are named inputN.txt and outputN.txt, where N is the test serial. Writing
            // to an existing serial replaces that pair.
            String runtimeDir = OsFileStoreUtils.getRuntimePath(testUnit.getCaseId());

            // The content comes either from a stored upload copied into place, or from the inline
            // text written directly.
            if (testUnit.isInputInFile()) {
                FileSystemOpt.fileCopy(OsFileStoreUtils.mapFileAbsolutePath(testUnit.getTestInputFileId()),
                    runtimeDir + File.separatorChar + "input" + testUnit.getTestSerial() + ".txt");

            } else {
                FileIOOpt.writeStringToFile(testUnit.getTestInput(),
                    runtimeDir + File.separatorChar + "input" + testUnit.getTestSerial() + ".txt");
            }

            if (testUnit.isOutputInFile()) {
                FileSystemOpt.fileCopy(OsFileStoreUtils.mapFileAbsolutePath(testUnit.getTestOutputFileId()),
                    runtimeDir + File.separatorChar + "output" + testUnit.getTestSerial() + ".txt");
            } else {
                FileIOOpt.writeStringToFile(testUnit.getTestOutput(),
                    runtimeDir + File.separatorChar + "output" + testUnit.getTestSerial() + ".txt");
            }

            // testSum grows only when the serial is at or beyond it. For example, with testSum 3,
            // serial 3 gives 4, serial 5 gives 6, and serial 1 leaves it at 3.
            if (caseInfo.getTestSum() <= testUnit.getTestSerial()) {
                caseInfoDao.updateCaseTestSum(caseInfo.getCaseId(), testUnit.getTestSerial() + 1);
            }

        } catch (IOException e) {
            throw new ObjectException(800, e.getMessage(), e);
        }
    }

    @Override
    public CaseTestUnit getTestCase(String caseId, Integer testSerial) {
        try {
            CaseTestUnit testUnit = new CaseTestUnit(caseId, testSerial);

            // The paths are built the same way as in updateTestCase, so reads match the names
            // written there.
            String runtimeDir = OsFileStoreUtils.getRuntimePath(testUnit.getCaseId());
            String inputPath = runtimeDir + File.separatorChar + "input" + testUnit.getTestSerial() + ".txt";
            String outputPath = runtimeDir + File.separatorChar + "output" + testUnit.getTestSerial() + ".txt";

            long inputLen = FileSystemOpt.fetchFileSize(inputPath);
            // Above 2048 bytes, only the leading part is returned and inputInFile is set.
            // Otherwise the whole file is read. A zero-length file leaves the input unset.
            if (inputLen > maxTestLengthInString) {
                testUnit.setTestInput(OsFileStoreUtils.readStringFromFile(inputPath, maxTestLengthInString));
                testUnit.setInputInFile(true);
            } else {
                testUnit.setInputInFile(false);
                if (inputLen > 0) {
                    testUnit.setTestInput(FileIOOpt.readStringFromFile(inputPath));
                }
            }

            long outputLen = FileSystemOpt.fetchFileSize(outputPath);
            // The output file follows the same threshold rule as the input.
            if (outputLen > maxTestLengthInString) {
                testUnit.setTestOutput(OsFileStoreUtils.readStringFromFile(outputPath, maxTestLengthInString));
                testUnit.setOutputInFile(true);
            } else {
                testUnit.setOutputInFile(false);
                if (outputLen > 0) {
                    testUnit.setTestOutput(FileIOOpt.readStringFromFile(outputPath));
                }
            }

            return testUnit;
        } catch (IOException e) {
            throw new ObjectException(800, e.getMessage(), e);
        }
    }

    /**
     * Renames both files of one test pair from one serial to another. deleteTestCase and
     * moveTestCase call it to shift pairs and to park a pair under MAX_COURSE_SERIAL.
     */
    private void renameTestCase(String caseId, Integer fromSerial, Integer toSerial) {
        String runtimeDir = OsFileStoreUtils.getRuntimePath(caseId);
        new File(runtimeDir + File.separatorChar + "input" + fromSerial + ".txt")
            .renameTo(new File(runtimeDir + File.separatorChar + "input" + toSerial + ".txt"));

        new File(runtimeDir + File.separatorChar + "output" + fromSerial + ".txt")
            .renameTo(new File(runtimeDir + File.separatorChar + "output" + toSerial + ".txt"));
    }

    private void copyTestCase(String fromCaseId, String toCaseId, int testSum) throws IOException {
        String fromDir = OsFileStoreUtils.getRuntimePath(fromCaseId);
        String destDir = OsFileStoreUtils.getRuntimePath(toCaseId);
        // Copies pairs 0 to testSum-1, replacing files already at the destination. Files.copy
        // throws NoSuchFileException for a missing source, which stops the remaining copies.
        for (int i = 0; i < testSum; i++) {
            Files.copy(Paths.get(fromDir + File.separatorChar + "input" + i + ".txt"),
                Paths.get(destDir + File.separatorChar + "input" + i + ".txt"),
                StandardCopyOption.REPLACE_EXISTING);
            Files.copy(Paths.get(fromDir + File.separatorChar + "output" + i + ".txt"),
                Paths.get(destDir + File.separatorChar + "output" + i + ".txt"),
                StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Override
    public void deleteTestCase(String caseId, Integer testSerial) {
        CaseInfo caseInfo = caseInfoDao.getObjectById(caseId);
        if (caseInfo == null) {
            throw new ObjectException(611, "题目信息不存在！");
        }
        String runtimeDir = OsFileStoreUtils.getRuntimePath(caseId);
        // The pair is removed and every higher pair is shifted down by one. For example, with
        // testSum 5, deleting 1 renames 2→1, 3→2 and 4→3, and the sum becomes 4.
        FileSystemOpt.deleteFile(runtimeDir + File.separatorChar + "input" + testSerial + ".txt");
        FileSystemOpt.deleteFile(runtimeDir + File.separatorChar + "output" + testSerial + ".txt");

        for (int i = testSerial + 1; i < caseInfo.getTestSum(); i++) {
            renameTestCase(caseId, i, i - 1);
        }

        caseInfoDao.updateCaseTestSum(caseInfo.getCaseId(), caseInfo.getTestSum() - 1);
    }

    @Override
    public void moveTestCase(String caseId, Integer fromSerial, Integer toSerial) {
        if (fromSerial.equals(toSerial)) {
            return;
        }
        // The moving pair is parked at MAX_COURSE_SERIAL so its slot is free, the pairs in between
        // are shifted, and then it is placed. From 1 to 3: 1→park, 2→1, 3→2, park→3. From 3 to 1:
        // 3→park, 2→3, 1→2, park→1.
        renameTestCase(caseId, fromSerial, MAX_COURSE_SERIAL);
        if (fromSerial < toSerial) {
            for (int i = fromSerial + 1; i <= toSerial; i++) {
                renameTestCase(caseId, i, i - 1);
            }
        } else {
            for (int i = fromSerial - 1; i >= toSerial; i--) {
                renameTestCase(caseId, i, i + 1);
            }

        }
        renameTestCase(caseId, MAX_COURSE_SERIAL, toSerial);
    }

    @Override
    public void updateTestCaseSum(String caseId, Integer testCaseSum) {
        // Sets the stored count directly without touching any test files.
        caseInfoDao.updateCaseTestSum(caseId, testCaseSum);
    }
}
