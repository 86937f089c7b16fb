/*
 * Runs the practice side of the training service. Users join course plans, get a current course
 * ware for each active plan, open courses and cases, submit answers and programs, and receive
 * scores. Plan membership is kept in user plan rows whose status is switched between "A" and "S".
 * Course progress is kept in user course rows that are created on demand from the next course ware
 * of a plan. Case results go in user case rows and program attempts in user program rows. A case
 * answer or program submission updates the user case first, and then the DAO recomputes the
 * compound case score and the course score. Course wares of type "Q" are timed: while the deadline
 * is ahead and the course status is "A" or "R", responses hide answers and show zeroed scores.
 * After the deadline, answer and score changes are refused.
 */
package com.drarovia.training.service.impl;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.DatetimeOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.dictionary.ConstValueRepo;
import com.drarovia.training.dto.ProgramDto;
import com.drarovia.training.framework.common.ResponseData;
import com.drarovia.training.module.CaseInfo;
import com.drarovia.training.module.CoursePlan;
import com.drarovia.training.module.CourseWare;
import com.drarovia.training.module.UserCase;
import com.drarovia.training.module.UserCourse;
import com.drarovia.training.module.UserInfo;
import com.drarovia.training.module.UserPlan;
import com.drarovia.training.module.UserProgram;
import com.drarovia.training.repository.CaseInfoDao;
import com.drarovia.training.repository.CoursePlanDao;
import com.drarovia.training.repository.CourseWareDao;
import com.drarovia.training.repository.UserCaseDao;
import com.drarovia.training.repository.UserCourseDao;
import com.drarovia.training.repository.UserPlanDao;
import com.drarovia.training.repository.UserProgramDao;
import com.drarovia.training.service.PracticeManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class PracticeManagerImpl implements PracticeManager {
    /**
     * Each DAO is injected by field injection. Several of them also serve as the query source
     * handed to DatabaseOptUtils for raw SQL listings.
     */
    @Autowired
    protected CoursePlanDao coursePlanDao;

    @Autowired
    protected CourseWareDao courseWareDao;

    @Autowired
    protected CaseInfoDao caseInfoDao;

    @Autowired
    protected UserPlanDao userPlanDao;

    @Autowired
    protected UserCourseDao userCourseDao;

    @Autowired
    protected UserCaseDao userCaseDao;

    @Autowired
    protected UserProgramDao userProgramDao;

    /**
     * Lists every published plan (PLAN_STATUS 'P') left-joined with this user's plan row. Plans
     * the user never joined still appear, with null user columns. The user filter sits inside the
     * subquery rather than the outer where clause, which is what keeps those unjoined plans in the
     * result.
     */
    @Override
    public JSONArray listUserPlans(String userCode, String planType) {

        String sqlSen = "select a.PLAN_ID, a.PLAN_NAME, a.logo_image, a.PLAN_STATUS, a.PLAN_TYPE, a.PLAN_DESC, a.PLAN_LEVEL, " +
                "b.USER_CODE, b.START_TIME, b.USER_PLAN_STATUS, b.COMPLETED_COURSES, a.COURSE_SUM, b.PLAN_SCORE, b.LAST_UPDATE_TIME " +
                " from COURSE_PLAN a left join " +
                " (select * from USER_PLAN where USER_CODE= ? ) b " +
                " on a.PLAN_ID = b.PLAN_ID " +
                " where a.PLAN_STATUS='P' ";
        // Only "PRO" or "EXT" narrows the listing to one type, ordered by level. Any other value,
        // including null, lists all published plans ordered by type and then level. userCode
        // always binds the first placeholder and planType the second.
        if(StringUtils.equalsAny(planType, "PRO", "EXT")) {
            return DatabaseOptUtils.listObjectsBySqlAsJson(userPlanDao,  sqlSen + " and a.PLAN_TYPE = ? order by a.PLAN_LEVEL",
                    new Object[]{userCode, planType});
        } else {
            return DatabaseOptUtils.listObjectsBySqlAsJson(userPlanDao,  sqlSen + " order by a.PLAN_TYPE, a.PLAN_LEVEL",
                    new Object[]{userCode});
        }
    }

    /**
     * Makes coursePlan the user's active plan for its plan type. If it already is the current
     * plan, nothing changes. Otherwise an existing row is set to "A", or a new row is inserted
     * with zero score, zero completed courses and the given join type. The previous current plan
     * is set to "S" only after the new one is active. Example: a user on PRO plan X who subscribes
     * to PRO plan Y ends with Y as "A" and X as "S".
     */
    private void changeCoursePlan(String userCode, CoursePlan coursePlan, String joinType){
        UserPlan currentPlan = userPlanDao.getUserCurrentPlan(userCode, coursePlan.getPlanType());
        if(currentPlan!=null && currentPlan.getPlanId().equals(coursePlan.getPlanId())){
            return;
        }
        UserPlan userPlan = userPlanDao.getUserPlan(userCode, coursePlan.getPlanId());
        if(userPlan==null){
            userPlan = new UserPlan();
            userPlan.setUserCode(userCode);
            userPlan.setPlanId(coursePlan.getPlanId());
            userPlan.setJoinPlanType(joinType);
            userPlan.setUserPlanStatus("A");
            userPlan.setPlanScore(0);
            userPlan.setCompletedCourses(0);
            userPlanDao.saveNewObject(userPlan);
        } else {
            userPlanDao.updateUserPlanStatus(userCode, coursePlan.getPlanId(), "A");
        }

        if(currentPlan!=null){
            userPlanDao.updateUserPlanStatus(userCode, currentPlan.getPlanId(), "S");
        }
    }

    /**
     * Throws error 611 for an unknown plan id. Otherwise it switches the user to the plan with
     * join type "U".
     */
    @Override
    public void subscribeCoursePlan(String userCode, String planId) {
        CoursePlan coursePlan = coursePlanDao.getObjectById(planId);
        if(coursePlan==null){
            throw new ObjectException(611,
                    "课程计划不存在，请检查输入！");
        }
        changeCoursePlan(userCode, coursePlan, "U");
    }

    /**
     * A plan of type "PRO" cannot be dropped; the user can only switch to another one through
     * subscribe. Any other type simply gets status "S".
     */
    @Override
    public void unsubscribeCoursePlan(String userCode, String planId) {
        CoursePlan coursePlan = coursePlanDao.getObjectById(planId);
        if(coursePlan==null){
            throw new ObjectException(611,
                    "课程计划不存在，请检查输入！");
        }
        if("PRO".equals(coursePlan.getPlanType())){
            throw new ObjectException(611,
                    "不可以取消主干课程计划，如果您觉得难度不合适可以调整其他主干课程计划！");
        }
        userPlanDao.updateUserPlanStatus(userCode, planId, "S");
    }

    /**
     * Builds an unsaved in-progress row; the caller must persist it. For course type "Q" the
     * estimated time counts as minutes, otherwise as days. Example: estimatedTime 30 gives a
     * deadline 30 minutes from now for a quiz, or 30 days from now for any other course ware.
     */
    private UserCourse createUserCourse(CourseWare courseWare,  String userCode) {
        UserCourse userCourse = new UserCourse();
        userCourse.setUserCode(userCode);
        userCourse.setPlanId(courseWare.getPlanId());
        userCourse.setCourseId(courseWare.getCourseId());
        userCourse.setCompletionStatus("A");// A 学习中
        userCourse.setCourseScore(0);
        Date currentTime = DatetimeOpt.currentUtilDate();
        userCourse.setStartTime(currentTime);
        if("Q".equals(courseWare.getCourseType())){
            userCourse.setDeadlineTime(DatetimeOpt.addMinutes(currentTime, courseWare.getEstimatedTime()));
        } else {
            userCourse.setDeadlineTime(DatetimeOpt.addDays(currentTime, courseWare.getEstimatedTime()));
        }
        return userCourse;
    }

    /**
     * Returns the user's current course in the plan. If there is none, the value from
     * fetchUserCourseSerial selects the next course ware, and a new row for it is saved. The
     * method returns null when the plan yields no further course ware. listUserCourses relies on
     * that null to advance the PRO track.
     */
    private UserCourse fetchUserCourse(String userCode, String planId) {
        UserCourse userCourse = userCourseDao.fetchUserCourse(userCode, planId);
        if (userCourse == null) {
            Integer finishedCourse = userCourseDao.fetchUserCourseSerial(userCode, planId);
            CourseWare courseWare = courseWareDao.fetchNextCourses(planId, finishedCourse);
            if (courseWare != null) {
                userCourse = createUserCourse(courseWare, userCode);
                userCourseDao.saveNewObject(userCourse);
            }
        }
        return userCourse;
    }

    /**
     * Overlays the user course onto the course ware, so same-named keys such as courseId and
     * planId take the user course values. It returns null when the course ware row is missing, and
     * callers then skip the entry.
     */
    private JSONObject userCourseToJson(UserCourse userCourse) {
        JSONObject userCourseJson = JSONObject.from(userCourse);
        CourseWare courseWare = courseWareDao.getObjectById(userCourse.getCourseId());
        if (courseWare == null) {
            return null;
        }
        JSONObject courseJson = JSONObject.from(courseWare);
        courseJson.putAll(userCourseJson);
        return courseJson;
    }

    /**
     * The result puts the PRO course first, followed by one current course for each other active
     * plan. Fetching a course can insert user course rows, and it can also switch the user's PRO
     * plan.
     */
    @Override
    public JSONArray listUserCourses(String userCode) {
        CoursePlan proPlan = null;
        List<UserCourse> userCourses = new ArrayList<>(8);
        List<CoursePlan> userPlans =  coursePlanDao.listUserCurrentPlan(userCode);
        if(userPlans!=null && !userPlans.isEmpty()){
            // PRO plans are only remembered here and handled after the loop. If several are
            // returned, the last one wins.
            for(CoursePlan coursePlan : userPlans) {
                if("PRO".equals(coursePlan.getPlanType())){
                    proPlan = coursePlan;
                    continue;
                }
                UserCourse userCourse = fetchUserCourse(userCode, coursePlan.getPlanId());
                if (userCourse != null) {
                    userCourses.add(userCourse);
                }
            }
        }

        UserCourse userCourse = null;
        // With no active PRO plan, the first PRO plan is used as the default. It is not subscribed
        // through changeCoursePlan, although fetchUserCourse may still create a course row for it.
        if(proPlan==null){
            proPlan = coursePlanDao.fetchFirstPlan("PRO");
        }
        if(proPlan!=null){
            userCourse = fetchUserCourse(userCode, proPlan.getPlanId());
            // The PRO plan has no course left, so the user moves to the plan above the level that
            // fetchUserPlanLevel reports. That plan is activated with join type "A" and its first
            // course is fetched. When no higher plan exists, no PRO course appears in the result.
            if(userCourse==null){
                Integer maxLevel = userPlanDao.fetchUserPlanLevel(userCode, "PRO");
                CoursePlan nextPlan = coursePlanDao.fetchNextLevelPlan("PRO", maxLevel);
                if(nextPlan!=null) {
                    changeCoursePlan(userCode, nextPlan, "A");
                    userCourse = fetchUserCourse(userCode, nextPlan.getPlanId());
                }
            }
        }

        JSONArray jsonArray = new JSONArray();
        if (userCourse != null) {
            JSONObject object = userCourseToJson(userCourse);
            if (object != null) {
                jsonArray.add(object);
            }
        }
        for(UserCourse uc : userCourses) {
            JSONObject object = userCourseToJson(uc);
            if (object != null) {
                jsonArray.add(object);
            }
        }
        return jsonArray;
    }

    /**
     * Pages the user's courses newest first. The flags take priority in order: notFullMark, then
     * activity, then onlySkip. With none set, every course whose status is not "A" is listed.
     * Example: notFullMark and activity both true gives only non-"A" courses scoring below their
     * total score. Rows with status 'R' report COURSE_SCORE as 0.
     */
    @Override
    public JSONArray listUserCompletedCourses(String userCode, boolean onlySkip,
                                              boolean notFullMark, boolean activity,
                                              PageDesc pageDesc) {
        String sqlSen = "select b.USER_CODE, b.COURSE_ID, b.PLAN_ID, " +
                "b.START_TIME, b.LAST_UPDATE_TIME, " +
                " case when b.COMPLETION_STATUS !='R' then b.COURSE_SCORE else 0 end as COURSE_SCORE, " +
                " a.COURSE_TYPE, a.COURSE_TITLE, a.COURSE_DESC, a.COVER_IMAGE, a.TOTAL_SCORE, b.DEADLINE_TIME" +
                " from COURSE_WARE a join USER_COURSE b " +
                " on a.COURSE_ID = b.COURSE_ID where b.USER_CODE =? ";
        if (notFullMark) {
            sqlSen += " and b.COMPLETION_STATUS <>'A' and b.COURSE_SCORE < a.TOTAL_SCORE ";
        } else if (activity) {
            sqlSen += " and b.COMPLETION_STATUS = 'A' ";
        } else if (onlySkip) {
            sqlSen += " and b.COMPLETION_STATUS in ('S','R') ";
        }else{
            sqlSen += " and b.COMPLETION_STATUS <> 'A' ";
        }
        return DatabaseOptUtils.listObjectsBySqlAsJson(userCourseDao, sqlSen + " order by b.START_TIME desc",
            new Object[]{userCode}, pageDesc);
    }

    /**
     * Linear scan that returns the first user case with a matching caseId, or null. Two null ids
     * count as a match.
     */
    private UserCase filterUserCase(List<UserCase> userCases, String caseId) {
        for(UserCase userCase : userCases) {
            if (StringUtils.equals(caseId, userCase.getCaseId())) {
                return userCase;
            }
        }
        return null;
    }

    /**
     * Returns the children of preCaseId in a compound case. standardAnswer is always removed from
     * each child. In quiz mode, the matched user cases are zeroed on the shared objects
     * themselves, so later reads of userCases in the same call also see zero score and zero pass
     * count.
     */
    private JSONArray filterSubCase(List<CaseInfo> courseCases, List<UserCase> userCases,
                                    String preCaseId, boolean inQuiz) {
        JSONArray subCases = new JSONArray();
        for(CaseInfo caseInfo : courseCases) {
            if (StringUtils.equals(preCaseId, caseInfo.getPreCaseId())) {
                JSONObject caseJson = JSONObject.from(caseInfo);
                caseJson.remove("standardAnswer");
                UserCase userCase = filterUserCase(userCases, caseInfo.getCaseId());
                if(userCase!=null){
                    if(inQuiz){
                        userCase.setUserScore(0);
                        userCase.setPassTimes(0);
                    }
                    caseJson.putAll(JSONObject.from(userCase));
                }
                subCases.add(caseJson);
            }
        }
        return subCases;
    }

    /**
     * Returns null for an unknown case. Its course ware must exist, because the course type is
     * read directly. A user with no course row may open non-quiz cases but gets error 611 for a
     * quiz.
     */
    @Override
    public JSONObject fetchUserCaseInfo(String userCode, String caseId) {
        CaseInfo caseInfo = caseInfoDao.getObjectById(caseId);
        if(caseInfo == null) {
            return null;
        }
        CourseWare courseWare = courseWareDao.getObjectById(caseInfo.getCourseId());
        UserCourse userCourse = userCourseDao.getUserCourse(userCode, caseInfo.getCourseId());
        if ("Q".equals(courseWare.getCourseType()) && userCourse == null) {
            throw new ObjectException(611, "您没有权限访问本课件！");
        }
        // The && chain short-circuits, so userCourse is only dereferenced for a "Q" course ware,
        // where it was checked above.
        boolean inQuiz =  "Q".equals(courseWare.getCourseType())
                    && StringUtils.equalsAny(userCourse.getCompletionStatus(), "A", "R")
                    && userCourse.getDeadlineTime().after(DatetimeOpt.currentUtilDate());
        JSONObject json = JSONObject.from(caseInfo);
        // One query supplies the user cases for both the case itself and the sub-cases matched
        // below.
        List<UserCase> userCases = userCaseDao.listUserCaseWithSub(userCode, caseId);
        if("C".equals(caseInfo.getCaseType())) { //组合题目查询
            JSONArray jsonArray = caseInfoDao.listSubCases(caseId, inQuiz, inQuiz);
            if(jsonArray!=null && !jsonArray.isEmpty()){
                for(Object object : jsonArray){
                    if(object instanceof JSONObject caseBaseInfo){
                        String cid = caseBaseInfo.getString("caseId");
                        if(cid!=null){
                            UserCase userCase = filterUserCase(userCases, cid);
                            if(userCase!=null) {
                                caseBaseInfo.putAll(JSONObject.from(userCase));
                            }
                            // userScore is removed after the user record is merged in, so a
                            // running quiz never reveals per-sub-case scores.
                            if(inQuiz) {
                                caseBaseInfo.remove("userScore");
                            }
                        }
                    }
                }
                json.put("subCases", jsonArray);
            }
        }

        UserCase userCase = filterUserCase(userCases, caseInfo.getCaseId());
        if(userCase!=null){
            json.putAll(JSONObject.from(userCase));
        }

        // During a live quiz, the answer, the program template and the score of the main case are
        // all removed from the response.
        if(inQuiz) {
            json.remove("standardAnswer");
            json.remove("programTemplate");
            json.remove("userScore");
        }
        return json;
    }

    /**
     * Returns the course ware merged with the user's progress and a caseList. A missing course row
     * is created on demand only when the course ware belongs to plan "public"; any other course
     * gets error 611.
     */
    @Override
    public JSONObject fetchUserCourseDetail(String userCode, String courseId) {
        CourseWare courseWare = courseWareDao.getObjectById(courseId);
        UserCourse userCourse = userCourseDao.getUserCourse(userCode, courseId);
        if (userCourse==null) {
            if (!"public".equals(courseWare.getPlanId())) {
                throw new ObjectException(611,
                         "您没有权限访问本课件！");
            }
            userCourse = createUserCourse(courseWare, userCode);
            userCourseDao.saveNewObject(userCourse);
        }
        Date currentTime = DatetimeOpt.currentUtilDate();
        // Access is refused while the start time is more than five seconds after now, so a start
        // time only a few seconds ahead still opens.
        if(userCourse.getStartTime().after(DatetimeOpt.addSeconds(currentTime, 5))){
            throw new ObjectException(611,
                    "课件将在："+ DatetimeOpt.convertDateToSmartString(userCourse.getStartTime()) +"开始，请等待！");
        }

        List<CaseInfo> courseCases = caseInfoDao.listCourseCases(courseId, true);
        List<UserCase> userCases = userCaseDao.listUserCourseCase(userCode, courseId);

        boolean inQuiz = "Q".equals(courseWare.getCourseType())
                && StringUtils.equalsAny(userCourse.getCompletionStatus(), "A", "R")
                && userCourse.getDeadlineTime().after(currentTime);
        // Only the in-memory course row is zeroed here; the response then shows 0 instead of the
        // running quiz score.
        if(inQuiz){
            userCourse.setCourseScore(0);
        }

        JSONObject json = JSONObject.from(courseWare);
        json.putAll(JSONObject.from(userCourse));
        JSONArray caseList = new JSONArray();
        for(CaseInfo caseInfo : courseCases) {
            // Cases of catalog "S" are skipped at the top level. They appear only nested under
            // their compound parent through filterSubCase.
            if ("S".equals(caseInfo.getCaseCatalog())) {
                continue; // 丢弃组合题目子题目
            }
            JSONObject caseJson = JSONObject.from(caseInfo);
            UserCase userCase = filterUserCase(userCases, caseInfo.getCaseId());
            // A placeholder user case is returned for every case that has none, but only compound
            // ("C") and program ("P") cases are actually saved.
            if(userCase==null) {
                userCase = new UserCase();
                userCase.setUserCode(userCode);
                userCase.setCaseId(caseInfo.getCaseId());
                userCase.setCourseId(courseId);
                userCase.setTrainStatus("A"); // A-未开始
                userCase.setUserScore(0);
                if(StringUtils.equalsAny(caseInfo.getCaseType(), "C", "P")){
                    // C-组合题目  P-编程题目
                    userCaseDao.saveNewObject(userCase);
                }
            }else if(inQuiz){
                // During a live quiz, existing non-program cases are shown as not started with
                // zero score. Program cases keep their values.
                if (!"P".equals(caseInfo.getCaseType())) {
                    userCase.setUserScore(0);
                    userCase.setPassTimes(0);
                    userCase.setTrainStatus("A");
                }
            }
            caseJson.putAll(JSONObject.from(userCase));
            if("C".equals(caseInfo.getCaseType())) {
                caseJson.put("subCases", filterSubCase(courseCases, userCases, caseInfo.getCaseId(), inQuiz));
            } else if("P".equals(caseInfo.getCaseType())) { //编程题目
                List<UserProgram> programs = userProgramDao.listUserCaseProgram(userCode, caseInfo.getCaseId());
                // Every program case is given at least one program. When the user has none, a
                // default program with status "N" is saved, using the case's test count.
                if(programs==null || programs.isEmpty()) {
                    programs = new ArrayList<>();
                    UserProgram program = new UserProgram();
                    program.setUserCode(userCode);
                    program.setCourseId(courseId);
                    program.setCaseId(caseInfo.getCaseId());
                    //N：未运行
                    program.setProgramStatus("N");
                    program.setProgramScore(0);
                    program.setProgramName("我的代码");
                    program.setPassCaseSum(0);
                    program.setTestCaseSum(caseInfo.getTestSum());
                    program.setLastUpdateTime(currentTime);
                    userProgramDao.saveNewObject(program);
                    programs.add(program);
                }
                caseJson.put("programList", programs);
            }
            caseList.add(caseJson);
        }
        json.put("caseList", caseList);
        return json;
    }

    /**
     * Non-"T" course wares are always marked "C". For "T", a user of type "U" cannot finish below
     * byStandard before the deadline, while other user types may, and so may anyone after the
     * deadline. Example: byStandard 60, score 45, user type "U", deadline tomorrow gives error
     * 611. Once the deadline has passed, the same course is marked "S".
     */
    @Override
    public void completeCourse(UserInfo userInfo, String courseId) {
        CourseWare courseWare =  courseWareDao.getObjectById(courseId);
        UserCourse userCourse = userCourseDao.getUserCourse(userInfo.getUserCode(), courseId);
        if(courseWare == null || userCourse==null) {
            throw new ObjectException(611,
                    "用户没有对应的课程："+courseId +"，提交的数据出错了！");
        }

        // Only the completionStatus column is written back, so other fields of userCourse are not
        // updated here.
        String completionStatus = "C"; // C-完成 S-跳过
        if(courseWare.getCourseType().equals("T")) {
            if ("U".equals(userInfo.getUserType())
                    && userCourse.getCourseScore() < courseWare.getByStandard() // 未完成不能结束
                    && userCourse.getDeadlineTime().after(DatetimeOpt.currentUtilDate())) {
                throw new ObjectException(611,
                        "您还没有完成本课程的学习，请继续学习！");
            }
            if(userCourse.getCourseScore() < courseWare.getByStandard()) {
                completionStatus = "S"; // S-跳过
            }
        }
        userCourse.setCompletionStatus(completionStatus);
        userCourseDao.updateObject(new String[]{"completionStatus"}, userCourse);
    }

    @Override
    public JSONObject submitCaseAnswer(UserCase userCase) {
        JSONObject retJson = new JSONObject();

        CaseInfo caseInfo = caseInfoDao.getObjectById(userCase.getCaseId());
        // Program cases are answered with a message rather than an exception; their scoring goes
        // through submitCaseProgram.
        if(StringUtils.equals(caseInfo.getCaseType(),"P")){
            retJson.put("message", "编程题目，请调用 submitCaseProgram方法。");
            return retJson;
        }

        boolean hasChangeScore = false;
        Date currentTime = DatetimeOpt.currentUtilDate();

        CourseWare courseWare = courseWareDao.getObjectById(caseInfo.getCourseId());
        UserCourse userCourse = userCourseDao.getUserCourse(userCase.getUserCode(), caseInfo.getCourseId());

        // For a quiz the user course must exist. Once its deadline has passed, answers are refused
        // with error 611.
        if("Q".equals(courseWare.getCourseType())
                && userCourse.getDeadlineTime().before(currentTime)){
            throw new ObjectException(611,
                    "测试时间已经结束，不能更改答案，只能查看题目和评测编程题！");
        }

        // An exact string match with the standard answer earns the full case score and sets the
        // pass count to 1. A wrong answer scores 0 but leaves the pass count as submitted.
        // tryTimes is unboxed and incremented, so the submitted value must not be null.
        if(StringUtils.equalsAny(caseInfo.getCaseType(),"J","S","M", "B")){
            // 固定标准答案问答 和 用户记录的答案比较
            if(StringUtils.equals(userCase.getCaseRecord(), caseInfo.getStandardAnswer())){
                userCase.setUserScore(caseInfo.getCaseScore());
                userCase.setPassTimes(1);
            } else {
                userCase.setUserScore(0);
            }
            userCase.setTryTimes(userCase.getTryTimes() + 1);
            hasChangeScore = true;
        } else if(StringUtils.equals(caseInfo.getCaseType(),"T")){ //T-自我评判问答
            if(userCase.getUserScore()==null) {
                userCase.setUserScore(caseInfo.getCaseScore());
            }
            hasChangeScore = true;
        } else if(StringUtils.equals(caseInfo.getCaseType(),"R")){
            userCase.setUserScore(caseInfo.getCaseScore());
            hasChangeScore = true;
        }
        // The course id is taken from the case, not from the client, so the row is always filed
        // under the case's own course.
        userCase.setCourseId(caseInfo.getCourseId());
        userCase.setTrainStatus("C");
        userCase.setLastUpdateTime(currentTime);

        UserCase dbUserCase = userCaseDao.getUserCase(userCase.getUserCode(), userCase.getCaseId());
        if(dbUserCase==null) {
            userCaseDao.saveNewObject(userCase);
        } else {
            // For a compound case, only the status and time columns are updated, so the score
            // built from its sub-cases is not overwritten by the client's value.
            if("C".equals(caseInfo.getCaseType())) {
                userCaseDao.updateObject(CollectionsOpt.createList("trainStatus","lastUpdateTime"),userCase);
            } else {
                userCaseDao.updateObject(userCase);
            }
        }

        // The compound parent is rescored before the course, so the course total already includes
        // the new compound score.
        if (hasChangeScore) {
            if ("S".equals(caseInfo.getCaseCatalog())) {
                userCaseDao.updateCompoundCaseScore(userCase.getUserCode(), caseInfo.getPreCaseId());
            }
            userCourseDao.updateCourseScore(userCase.getUserCode(), caseInfo.getCourseId());
        }

        // A quiz reply only confirms that the answer was saved, and a compound reply only confirms
        // the status change. Every other type reports its score, a right or wrong message, and
        // programTemplate as the explanation.
        if("Q".equals(courseWare.getCourseType())) {
            retJson.put("message", "答案已保存。");
        } else if ("C".equals(caseInfo.getCaseType())) {
            retJson.put("message", "题目状态已更新。");
        } else {
            // J、S、M、B、T、R
            retJson.put("userScore", userCase.getUserScore());
            if (userCase.getUserScore()==null || userCase.getUserScore() == 0) {
                retJson.put("message", "答案错误！");
            } else {
                retJson.put("message", "答案正确！");
            }
            retJson.put("explicate", caseInfo.getProgramTemplate());
        }
        return retJson;
    }

    /**
     * True only for a "Q" course ware whose deadline is before now. The case, its course ware and
     * the user's course row must all exist.
     */
    private boolean inTestAndExpired(UserProgram userProgram) {
        CaseInfo caseInfo = caseInfoDao.getObjectById(userProgram.getCaseId());
        CourseWare courseWare = courseWareDao.getObjectById(caseInfo.getCourseId());
        UserCourse userCourse = userCourseDao.getUserCourse(userProgram.getUserCode(), caseInfo.getCourseId());
        return "Q".equals(courseWare.getCourseType())
                && userCourse.getDeadlineTime().before(DatetimeOpt.currentUtilDate());
    }

    @Override
    public void addCaseProgram(UserProgram userProgram) {
        if(inTestAndExpired(userProgram)) {
            throw new ObjectException(611,
                    "测试时间已经结束，不能添加运行方案！");
        }

        // Adding is refused once the user already has ConstValueRepo.MAX_PROGRAM_PRE_CASE programs
        // for the case. Each new program is stored with status "N".
        int pc = userProgramDao.countUserCaseProgram(userProgram.getUserCode(), userProgram.getCaseId());
        if(pc>=ConstValueRepo.MAX_PROGRAM_PRE_CASE) {
            throw new ObjectException(611,
                    "一个编程题目最有可以创建5个解决方案！");
        }

        userProgram.setProgramStatus("N");
        userProgram.setLastUpdateTime(DatetimeOpt.currentUtilDate());
        userProgramDao.saveNewObject(userProgram);
    }

    @Override
    public void updateProgramName(String programId, String programName) {
        userProgramDao.updateProgramName(programId, programName);
    }

    @Override
    public UserProgram getUserProgramById(String programId) {
        return userProgramDao.getObjectById(programId);
    }

    @Override
    public List<UserProgram> listUserPrograms(String userCode, String caseId) {
        return userProgramDao.listUserCaseProgram(userCode, caseId);
    }

    /**
     * The qt value picks the listing. "optimal" lists accepted ("AC") programs by running time,
     * and "shortest" lists accepted programs by size. "byUser" lists one user's programs, newest
     * first. Anything else lists every program except the never-run "N" ones, newest first.
     * userCode is bound only in the "byUser" case.
     */
    @Override
    public JSONArray listUserPrograms(String caseId, String qt, String userCode,
                                      PageDesc pageDesc) {
        String sqlSen = "select a.PROGRAM_ID, a.user_code, a.COURSE_ID, a.case_id, a.PROGRAM_NAME, " +
                "a.PROGRAM_STATUS, a.PROGRAM_SCORE, a.RUNNING_TIME, a.MEMORY_SIZE, a.PROGRAM_CODE, " +
                "a.PROGRAM_SIZE, a.TEST_CASE_SUM, a.PASS_CASE_SUM, a.LAST_UPDATE_TIME, b.LOGIN_NAME, b.USER_NAME " +
                "from USER_PROGRAM a join USER_INFO b on (a.user_code = b.user_code) ";
        if("optimal".equals(qt)) {
            return DatabaseOptUtils.listObjectsBySqlAsJson(userProgramDao, sqlSen +
                            "where a.case_id = ? and a.PROGRAM_STATUS = 'AC' order by a.RUNNING_TIME",
                    new Object[]{caseId}, pageDesc);
        } else if ("shortest".equals(qt)) {
            return DatabaseOptUtils.listObjectsBySqlAsJson(userProgramDao, sqlSen +
                            "where a.case_id = ? and a.PROGRAM_STATUS = 'AC' order by a.PROGRAM_SIZE",
                    new Object[]{caseId}, pageDesc);
        } else if ("byUser".equals(qt)) {
            return DatabaseOptUtils.listObjectsBySqlAsJson(userProgramDao, sqlSen +
                            "where a.case_id = ? and a.user_code = ? order by a.LAST_UPDATE_TIME desc",
                    new Object[]{caseId, userCode}, pageDesc);
        } else {
            return DatabaseOptUtils.listObjectsBySqlAsJson(userProgramDao, sqlSen +
                            "where a.case_id = ? and a.PROGRAM_STATUS <> 'N' order by a.LAST_UPDATE_TIME desc",
                    new Object[]{caseId}, pageDesc);
        }
    }

    @Override
    public ResponseData submitCaseProgram(UserProgram userProgram) {
        CaseInfo caseInfo = caseInfoDao.getObjectById(userProgram.getCaseId());
        CourseWare courseWare = courseWareDao.getObjectById(caseInfo.getCourseId());
        UserCourse userCourse = userCourseDao.getUserCourse(userProgram.getUserCode(), caseInfo.getCourseId());

        // The score comes from integer arithmetic, so it rounds down. Example: case score 10 and
        // 75 percent passed gives 750 / 100 = 7. A test count of 0 gives 0.
        if(userProgram.getTestCaseSum()>0) {
            userProgram.setProgramScore(caseInfo.getCaseScore() * userProgram.getPassCasePercent() /100);
        }else{
            userProgram.setProgramScore(0);
        }

        // The program row is saved before the deadline check, so a quiz program can still run
        // after time is up. The response then carries code 0 with the program data, and no case or
        // course score changes.
        userProgramDao.updateUserProgram(userProgram);
        if("Q".equals(courseWare.getCourseType())
                && userCourse.getDeadlineTime().before(DatetimeOpt.currentUtilDate())){
            // 测试情况下时间已经结束，不影响后续得分 但是可以运行
            return ResponseData.makeErrorMessageWithData(userProgram, 0,
                    "测试时间已经结束，不能更改答题分数，但任可运行！");
        }
        // The case score is the best program score, starting from this submission. hasScoreCases
        // counts the programs that reach the full case score.
        String caseStatus = "C";
        int caseScore = userProgram.getProgramScore();
        int hasScoreCases = 0;

        List<UserProgram> programs = userProgramDao.listUserCaseProgram(userProgram.getUserCode(), userProgram.getCaseId());
        for(UserProgram program : programs) {
            int thisScore = program.getProgramScore();
            if(caseScore <  thisScore){
                caseScore = thisScore;
            }
            if(thisScore >= caseInfo.getCaseScore()) {
                hasScoreCases++;
            }
        }
        // The score is capped at the case score. Status "E" means more than one program reached
        // full score, "P" exactly one, and otherwise the status stays "C". Example: case score 10
        // with programs 10, 10 and 6 gives score 10 and status "E".
        if(caseScore >= caseInfo.getCaseScore()) {
            caseScore = caseInfo.getCaseScore();
            if(hasScoreCases>1) {
                caseStatus = "E";
            } else {
                caseStatus = "P";
            }
        }

        // The last argument is true when this program passed every test case. The course score is
        // then recomputed from the updated case.
        userCaseDao.updateCaseScore(userProgram.getUserCode(), userProgram.getCaseId(), caseStatus,
                caseScore, userProgram.getPassCaseSum().equals(userProgram.getTestCaseSum()));
        userCourseDao.updateCourseScore(userProgram.getUserCode(), caseInfo.getCourseId());

        return ResponseData.makeResponseData(userProgram);
    }

    /**
     * The program must exist. Deletion is refused after a quiz deadline and whenever it would
     * leave the case without any program.
     */
    @Override
    public void deleteCaseProgram(String programId) {
        UserProgram userProgram = userProgramDao.getObjectById(programId);
        if(inTestAndExpired(userProgram)) {
            throw new ObjectException(611,
                    "测试时间已经结束，不能删除运行方案！");
        }

        int pc = userProgramDao.countUserCaseProgram(userProgram.getUserCode(), userProgram.getCaseId());
        if(pc<=1) {
            throw new ObjectException(611,
                    "每个题目至少需要保留一个解决方案！");
        }

        userProgramDao.deleteObject(userProgram);
    }

    @Override
    public void saveProgramRunData(ProgramDto programDto, JSONObject runInformation) {
        UserProgram userProgram = userProgramDao.getObjectById(programDto.getProgramId());
        // An unknown program or a different user's program is ignored without error, as is an
        // expired quiz.
        if(userProgram==null || !StringUtils.equals(programDto.getUserCode(), userProgram.getUserCode())) {
            return;
        }
        CourseWare courseWare = courseWareDao.getObjectById(userProgram.getCourseId());
        UserCourse userCourse = userCourseDao.getUserCourse(userProgram.getUserCode(), userProgram.getCourseId());
        if("Q".equals(courseWare.getCourseType())
                && userCourse.getDeadlineTime().before(DatetimeOpt.currentUtilDate())){
            return; // 测试时间已经结束，不能更改答題分数，但任可运行！
        }

        userProgram.setProgramCode(programDto.getProgramCode());
        userProgram.setRunInformation(runInformation);
        // The program size is the character length of the code, and 0 when the code is null.
        // lastUpdateTime is in the column list but is not set here, so the value already loaded is
        // written back.
        userProgram.setProgramSize(StringUtils.length(programDto.getProgramCode()));
        userProgramDao.updateObject(new String[]{"programCode","programSize","runInformation","lastUpdateTime"},userProgram);
    }

    @Override
    public CaseInfo getCaseInfo(String caseId) {
        return caseInfoDao.getObjectById(caseId);
    }

    /**
     * An unknown course ware or a missing user course returns silently. A non-quiz course gets
     * error 611.
     */
    @Override
    public void resetTest(String userCode, String courseId) {
        CourseWare courseWare = courseWareDao.getObjectById(courseId);
        if(courseWare == null) {
            return;
        }
        if(!"Q".equals(courseWare.getCourseType())){
            throw new ObjectException(611,
                    "当前课件不是测试，只有已经结束的测试可以重新打开！");
        }

        UserCourse userCourse = userCourseDao.getUserCourse(userCode, courseId);
        if(userCourse==null) {
            return;
        }
        Date currentTime = DatetimeOpt.currentUtilDate();
        // Only a completed ("C") quiz whose deadline is not after now can be reopened. Reopening
        // gives it status "R", a new window of estimatedTime minutes and zero score. It also
        // resets the user cases and deletes the programs before saving the course row. Status "R"
        // then counts as a live quiz in the fetch methods.
        if("C".equals(userCourse.getCompletionStatus()) && !userCourse.getDeadlineTime().after(currentTime)) {
            //只有已经完成并且测试时间过了才可以重新打开
            userCourse.setCompletionStatus("R");
            userCourse.setStartTime(currentTime);
            userCourse.setDeadlineTime(DatetimeOpt.addMinutes(currentTime, courseWare.getEstimatedTime()));
            userCourse.setCourseScore(0);
            userCaseDao.resetUserCaseByCourseId(userCode, courseId);
            userProgramDao.deleteUserProgramByCourseId(userCode, courseId);
            userCourseDao.updateObject(userCourse);
            return;
        }

        throw new ObjectException(611,
                "当前测试仍在进行中，只有已经结束的测试可以重新打开！");
    }

    @Override
    public Map<String, Object> statUserProgram(String userCode) {
        return userProgramDao.statUserProgram(userCode);
    }

    /**
     * Returns null for an unknown case. Score statistics are always included, program statistics
     * only for "P" cases, and course statistics for the case's course.
     */
    @Override
    public JSONObject statCaseTrainingInfo(String caseId) {
        CaseInfo caseInfo = caseInfoDao.getObjectById(caseId);
        if(caseInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("scoreInfo", userCaseDao.statCaseScoreInfo(caseId));
        if("P".equals(caseInfo.getCaseType())) {
            jsonObject.put("programInfo", userCaseDao.statProgramInfo(caseId));
        }
        jsonObject.put("courseInfo", userCourseDao.statCourseTrainingInfo(caseInfo.getCourseId()));

        return jsonObject;
    }
}
