/*
 * Holds the short string codes the program uses for types and statuses, grouped by domain, and
 * builds lookup lists that pair each code with a label text. createRepo fills one shared static
 * map, keyed by a catalog name, with one option list per group from the private make methods, plus
 * a "catalog" list whose values are those same keys. fetchDictionary only reads that map, so
 * createRepo must run before any fetch; until then the field is null and a fetch throws a
 * NullPointerException. Codes repeat across groups, so a code has meaning only together with its
 * group.
 */
package com.drarovia.training.utils;

import com.drarovia.training.framework.common.DataDictionary;
import com.drarovia.training.framework.common.OptionItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so the class serves as a namespace; being abstract it cannot be
 * instantiated directly.
 */
public abstract class ConstValueRepo {

    /**
     * Codes are unique only within one group: "T" here is also COURSE_TYPE_TRAINING and
     * CASE_TYPE_PRINT, so a stored "T" must be read against the column or group it came from.
     */
    public static final String DATA_VALID_STATUS_TRUE = "T";
    public static final String DATA_VALID_STATUS_FALSE = "F";

    /**
     * PLAN_TYPE_ALL has no entry in the planType dictionary built below, so a lookup list for that
     * group offers only PRO and EXT.
     */
    public static final String PLAN_TYPE_PROGRAM = "PRO";
    public static final String PLAN_TYPE_EXTEND = "EXT";
    public static final String PLAN_TYPE_ALL = "ALL";

    /**
     * Plan, course and program statuses all use "N" for the editing state, and plans and courses
     * share "P" for published.
     */
    public static final String PLAN_STATUS_PUBLISHED = "P";
    public static final String PLAN_STATUS_IN_EDIT = "N";

    public static final String COURSE_TYPE_QUIZ = "Q";
    public static final String COURSE_TYPE_TRAINING = "T";

    public static final String COURSE_STATUS_PUBLISHED = "P";
    public static final String COURSE_STATUS_IN_EDIT = "N";

    /**
     * Only four of these six codes go into the userType dictionary; USER_TYPE_ANY and
     * USER_TYPE_VIP get no label there.
     */
    public static final String USER_TYPE_NORMAL = "U";
    public static final String USER_TYPE_MANAGER = "M";
    public static final String USER_TYPE_OPERATOR = "O";
    public static final String USER_TYPE_PROFESSOR = "P";
    public static final String USER_TYPE_ANY = "A";
    public static final String USER_TYPE_VIP = "V";


    /**
     * The caseType dictionary lists seven of these eight codes; CASE_TYPE_BLANK is not appended to
     * it.
     */
    public static final String CASE_TYPE_READ = "R";
    public static final String CASE_TYPE_PROGRAM = "P";
    public static final String CASE_TYPE_SELECT = "S";
    public static final String CASE_TYPE_MULTI_SELECT = "M";
    public static final String CASE_TYPE_JUDGE = "J";
    public static final String CASE_TYPE_COMPOUND = "C";
    public static final String CASE_TYPE_PRINT = "T";
    public static final String CASE_TYPE_BLANK = "B";

    /**
     * Within this group "C" and "S" mean course and sub-case, while the same letters mean compound
     * and select among the case types above.
     */
    public static final String CASE_CATALOG_COURSE = "C";
    public static final String CASE_CATALOG_SUB_CASE = "S";
    public static final String CASE_CATALOG_USER_CREATE = "U";

    /**
     * Unlike the other groups, comparison modes use two lowercase letters.
     */
    public static final String CASE_COMPARISON_MODE_EQUAL = "eq";
    public static final String CASE_COMPARISON_MODE_IN = "in";
    public static final String CASE_COMPARISON_MODE_REGEX = "re";
    public static final String CASE_COMPARISON_MODE_JAVASCRIPT = "js";

    /**
     * Case statuses and experience statuses use the same four letters S, A, P and R, in the same
     * roles as their names show.
     */
    public static final String CASE_STATUS_PRIVATE = "S";
    public static final String CASE_STATUS_PUBLISHED = "P";
    public static final String CASE_STATUS_APPLY = "A";
    public static final String CASE_STATUS_REJECT = "R";


    /**
     * Two codes, each listed with its own label in the addPlanType dictionary below.
     */
    public static final String ADD_PLAN_TYPE_AUTO = "A";
    public static final String ADD_PLAN_TYPE_USER = "U";

    /**
     * All five study status codes appear in the studyStatus dictionary.
     */
    public static final String STUDY_STATUS_ACTIVITY = "A";
    public static final String STUDY_STATUS_COMPLETED = "C";
    public static final String STUDY_STATUS_PERFECT = "P";
    public static final String STUDY_STATUS_EXCELLENT = "E";
    public static final String STUDY_STATUS_SKIP = "S";

    /**
     * The only int constant here; it is not placed in any dictionary.
     */
    public static final int MAX_PROGRAM_PRE_CASE = 5;

    /**
     * Program status codes vary in length from one letter ("N") to three ("TLE", "MLE", "OLE"), so
     * any column holding them needs room for three characters.
     */
    public static final String PROGRAM_STATUS_NOT_COMMIT = "N";
    public static final String PROGRAM_STATUS_ACCEPTED = "AC";
    public static final String PROGRAM_STATUS_COMPILE_ERROR = "CE";
    public static final String PROGRAM_STATUS_WRONG_ANSWER = "WA";

    public static final String PROGRAM_STATUS_PRESENTATION_ERROR = "PE";
    public static final String PROGRAM_STATUS_RUNTIME_ERROR = "RE";
    public static final String PROGRAM_STATUS_TIME_LIMIT_EXCEEDED = "TLE";
    public static final String PROGRAM_STATUS_MEMORY_LIMIT_EXCEEDED = "MLE";
    public static final String PROGRAM_STATUS_OUTPUT_LIMIT_EXCEEDED = "OLE";

    /**
     * Experience types reuse "S" and "C" with the course and case meanings swapped relative to
     * CASE_CATALOG_SUB_CASE and CASE_CATALOG_COURSE.
     */
    public static final String EXPERIENCE_TYPE_COURSE = "S";
    public static final String EXPERIENCE_TYPE_CASE = "C";

    public static final String EXPERIENCE_STATUS_PRIVATE = "S";
    public static final String EXPERIENCE_STATUS_APPLY = "A";
    public static final String EXPERIENCE_STATUS_PUBLIC = "P";
    public static final String EXPERIENCE_STATUS_REJECT = "R";

    /**
     * Eight feedback types, each with a distinct letter; all eight are appended to the
     * feedbackType dictionary.
     */
    public static final String FEEDBACK_TYPE_SYSTEM = "S";
    public static final String FEEDBACK_TYPE_COURSE = "C";
    public static final String FEEDBACK_TYPE_PROGRAM = "P";
    public static final String FEEDBACK_TYPE_NOTIFY = "N";
    public static final String FEEDBACK_TYPE_ORDER = "O";
    public static final String FEEDBACK_TYPE_REPLY = "R";
    public static final String FEEDBACK_TYPE_AUDIT_EXPERIENCE = "E";
    public static final String FEEDBACK_TYPE_AUDIT_PROGRAM = "G";

    /**
     * Feedback status "R" means replied here, while FEEDBACK_TYPE_REPLY also uses "R" for a reply
     * entry.
     */
    public static final String FEEDBACK_STATUS_UNREAD = "U";
    public static final String FEEDBACK_STATUS_REPLY = "R";
    public static final String FEEDBACK_STATUS_NO_NEED_REPLY = "N";

    /**
     * Notify types and notify statuses each have their own dictionary entry under the catalog
     * names notifyType and notifyStatus.
     */
    public static final String NOTIFY_TYPE_NOTICE = "N";
    public static final String NOTIFY_TYPE_IMPORTANT = "I";
    public static final String NOTIFY_TYPE_URGENT = "U";

    /**
     * Draft and formal are the only two notification states listed.
     */
    public static final String NOTIFY_STATUS_DRAFT = "D";
    public static final String NOTIFY_STATUS_FORMAL = "F";

    /**
     * Shared lookup table from catalog name to option list; it stays null until createRepo assigns
     * a new HashMap.
     */
    private static Map<String, List<OptionItem>> dataDictionaries;

    /**
     * Each make method calls createDictionary, then passes a label text first and the code
     * constant second to each append, and converts the chain to a list with toOptionList.
     */
    private static List<OptionItem> makePlanTypeDictionary(){
        return DataDictionary.createDictionary()
            .append("主干课程", PLAN_TYPE_PROGRAM)
            .append("拓展课程", PLAN_TYPE_EXTEND)
            .toOptionList();
    }

    private static List<OptionItem> makePlanStatusDictionary(){
        return DataDictionary.createDictionary()
            .append("已发布", PLAN_STATUS_PUBLISHED)
            .append("编辑中", PLAN_STATUS_IN_EDIT)
            .toOptionList();
    }

    private static List<OptionItem> makeCourseTypeDictionary(){
        return DataDictionary.createDictionary()
            .append("测试", COURSE_TYPE_QUIZ)
            .append("训练", COURSE_TYPE_TRAINING)
            .toOptionList();
    }

    private static List<OptionItem> makeCourseStatusDictionary(){
        return DataDictionary.createDictionary()
            .append("已发布", COURSE_STATUS_PUBLISHED)
            .append("编辑中", COURSE_STATUS_IN_EDIT)
            .toOptionList();
    }

    /**
     * Entries are appended in the order normal, professor, operator, manager, which differs from
     * the order of the constants above.
     */
    private static List<OptionItem> makeUserTypeDictionary(){
        return DataDictionary.createDictionary()
            .append("学员", USER_TYPE_NORMAL)
            .append("教师", USER_TYPE_PROFESSOR)
            .append("运维", USER_TYPE_OPERATOR)
            .append("管理员", USER_TYPE_MANAGER)
            .toOptionList();
    }

    /**
     * The case type entries are appended with judge before select and multi-select, not in the
     * order the constants are declared.
     */
    private static List<OptionItem> makeCaseTypeDictionary(){
        return DataDictionary.createDictionary()
            .append("阅读题", CASE_TYPE_READ)
            .append("编程题", CASE_TYPE_PROGRAM)
            .append("判断题", CASE_TYPE_JUDGE)
            .append("单选题", CASE_TYPE_SELECT)
            .append("多选题", CASE_TYPE_MULTI_SELECT)
            .append("复合题", CASE_TYPE_COMPOUND)
            .append("打字训练", CASE_TYPE_PRINT)
            .toOptionList();
    }

    private static List<OptionItem> makeCaseCatalogDictionary(){
        return DataDictionary.createDictionary()
            .append("课件题目", CASE_CATALOG_COURSE)
            .append("子题目", CASE_CATALOG_SUB_CASE)
            .append("用户创建", CASE_CATALOG_USER_CREATE)
            .toOptionList();
    }

    private static List<OptionItem> makeCaseComparisonModeDictionary(){
        return DataDictionary.createDictionary()
            .append("相等", CASE_COMPARISON_MODE_EQUAL)
            .append("包含", CASE_COMPARISON_MODE_IN)
            .append("正则匹配", CASE_COMPARISON_MODE_REGEX)
            .append("JS代码判断", CASE_COMPARISON_MODE_JAVASCRIPT)
            .toOptionList();
    }

    /**
     * Apply is appended before published, so the chain follows the order private, apply,
     * published, reject.
     */
    private static List<OptionItem> makeCaseStatusDictionary(){
        return DataDictionary.createDictionary()
            .append("私有题目", CASE_STATUS_PRIVATE)
            .append("申请公开", CASE_STATUS_APPLY)
            .append("已公开", CASE_STATUS_PUBLISHED)
            .append("申请被驳回", CASE_STATUS_REJECT)
            .toOptionList();
    }

    private static List<OptionItem> makeAddPlanTypeDictionary(){
        return DataDictionary.createDictionary()
            .append("系统自动创建", ADD_PLAN_TYPE_AUTO)
            .append("用户自行加入", ADD_PLAN_TYPE_USER)
            .toOptionList();
    }

    private static List<OptionItem> makeStudyStatusDictionary(){
        return DataDictionary.createDictionary()
            .append("学习中", STUDY_STATUS_ACTIVITY)
            .append("已完成", STUDY_STATUS_COMPLETED)
            .append("满分", STUDY_STATUS_PERFECT)
            .append("杰出", STUDY_STATUS_EXCELLENT)
            .append("跳过", STUDY_STATUS_SKIP)
            .toOptionList();
    }

    /**
     * Nine entries, one for each PROGRAM_STATUS constant, with NOT_COMMIT first.
     */
    private static List<OptionItem> makeProgramStatusDictionary(){
        return DataDictionary.createDictionary()
            .append("编辑中", PROGRAM_STATUS_NOT_COMMIT)
            .append("AC通过", PROGRAM_STATUS_ACCEPTED)
            .append("编译错误", PROGRAM_STATUS_COMPILE_ERROR)
            .append("答案错误", PROGRAM_STATUS_WRONG_ANSWER)
            .append("格式不符合要求", PROGRAM_STATUS_PRESENTATION_ERROR)
            .append("程序非正常结束", PROGRAM_STATUS_RUNTIME_ERROR)
            .append("超过时间限制", PROGRAM_STATUS_TIME_LIMIT_EXCEEDED)
            .append("超过空间限制", PROGRAM_STATUS_MEMORY_LIMIT_EXCEEDED)
            .append("输出内容超过最大限制", PROGRAM_STATUS_OUTPUT_LIMIT_EXCEEDED)
            .toOptionList();
    }

    private static List<OptionItem> makeExperienceTypeDictionary(){
        return DataDictionary.createDictionary()
            .append("课件心得", EXPERIENCE_TYPE_COURSE)
            .append("题目心得", EXPERIENCE_TYPE_CASE)
            .toOptionList();
    }

    private static List<OptionItem> makeExperienceStatusDictionary(){
        return DataDictionary.createDictionary()
            .append("私有", EXPERIENCE_STATUS_PRIVATE)
            .append("申请公开中", EXPERIENCE_STATUS_APPLY)
            .append("公开", EXPERIENCE_STATUS_PUBLIC)
            .append("申请被驳回", EXPERIENCE_STATUS_REJECT)
            .toOptionList();
    }

    /**
     * The two audit types come last, after the reply type.
     */
    private static List<OptionItem> makeFeedbackTypeDictionary(){
        return DataDictionary.createDictionary()
            .append("对系统的反馈", FEEDBACK_TYPE_SYSTEM)
            .append("对课件的反馈", FEEDBACK_TYPE_COURSE)
            .append("对编程题的反馈", FEEDBACK_TYPE_PROGRAM)
            .append("对通知的反馈", FEEDBACK_TYPE_NOTIFY)
            .append("对订单的反馈", FEEDBACK_TYPE_ORDER)
            .append("反馈回复", FEEDBACK_TYPE_REPLY)
            .append("心得审核", FEEDBACK_TYPE_AUDIT_EXPERIENCE)
            .append("编程题审核", FEEDBACK_TYPE_AUDIT_PROGRAM)
            .toOptionList();
    }

    private static List<OptionItem> makeFeedbackStatusDictionary(){
        return DataDictionary.createDictionary()
            .append("未回复", FEEDBACK_STATUS_UNREAD)
            .append("已回复", FEEDBACK_STATUS_REPLY)
            .append("无需回复", FEEDBACK_STATUS_NO_NEED_REPLY)
            .toOptionList();
    }

    private static List<OptionItem> makeNotifyTypeDictionary(){
        return DataDictionary.createDictionary()
            .append("一般通知", NOTIFY_TYPE_NOTICE)
            .append("重要通知", NOTIFY_TYPE_IMPORTANT)
            .append("紧急通知", NOTIFY_TYPE_URGENT)
            .toOptionList();
    }

    private static List<OptionItem> makeNotifyStatusDictionary(){
        return DataDictionary.createDictionary()
            .append("草稿", NOTIFY_STATUS_DRAFT)
            .append("正式", NOTIFY_STATUS_FORMAL)
            .toOptionList();
    }

    /**
     * Unlike the other dictionaries, the tag list has no constants: each append passes the same
     * text as both label and value, so the stored value is the tag text itself.
     */
    private static List<OptionItem> makeTagList(){
        return DataDictionary.createDictionary()
            .append("教程", "教程")
            .append("测试", "测试")
            .append("基础", "基础")
            .append("提高", "提高")
            .append("困难", "困难")
            .append("枚举", "枚举")
            .append("模拟", "模拟")
            .append("递归", "递归")
            .append("递推", "递推")
            .append("高精度", "高精度")
            .append("分治", "分治")
            .append("贪心", "贪心")
            .append("回溯", "回溯")
            .append("搜索", "搜索")
            .append("动态规划", "动态规划")
            .append("线性回归", "线性回归")
            .append("数论", "数论")
            .append("统计", "统计")
            .append("概率", "概率")
            .append("组合数学", "组合数学")
            .append("树", "树")
            .append("图论", "图论")
            .append("数据结构","数据结构")
            .append("CSP","CSP")
            .append("NOIP","NOIP")
            .append("NOI","NOI")
            .append("IOI","IOI")
            .toOptionList();
    }
    /**
     * Returns the list object held in the map for the given key, so callers share it; an unknown
     * or null catalog name gives null, since HashMap.get returns null for a missing key.
     */
    public static List<OptionItem> fetchDictionary(String catalog){
        return dataDictionaries.get(catalog);
    }
    /**
     * Builds every dictionary at once; calling it again replaces the whole map with a fresh one
     * and rebuilds each list.
     */
    public static void createRepo()
    {
        // A new map is assigned before any put, so a repeated call never mixes old and new entries
        // in the same map.
        dataDictionaries = new HashMap<>();
        dataDictionaries.put("planType", makePlanTypeDictionary());
        dataDictionaries.put("planStatus", makePlanStatusDictionary());
        dataDictionaries.put("courseType", makeCourseTypeDictionary());
        dataDictionaries.put("courseStatus", makeCourseStatusDictionary());
        dataDictionaries.put("userType", makeUserTypeDictionary());
        dataDictionaries.put("caseType", makeCaseTypeDictionary());
        dataDictionaries.put("caseCatalog", makeCaseCatalogDictionary());
        dataDictionaries.put("caseStatus", makeCaseStatusDictionary());
        dataDictionaries.put("comparisonMode", makeCaseComparisonModeDictionary());
        dataDictionaries.put("studyStatus", makeStudyStatusDictionary());
        dataDictionaries.put("programStatus", makeProgramStatusDictionary());
        dataDictionaries.put("experienceType", makeExperienceTypeDictionary());
        dataDictionaries.put("experienceStatus", makeExperienceStatusDictionary());
        dataDictionaries.put("feedbackType", makeFeedbackTypeDictionary());
        dataDictionaries.put("feedbackStatus", makeFeedbackStatusDictionary());
        dataDictionaries.put("notifyType", makeNotifyTypeDictionary());
        dataDictionaries.put("notifyStatus", makeNotifyStatusDictionary());
        // These string keys are the names fetchDictionary callers must use, for example
        // "programStatus" returns the nine-entry list built by makeProgramStatusDictionary.
        dataDictionaries.put("tagList", makeTagList());

        // The "catalog" entry indexes the others: each value is one of the keys put above, so its
        // values must stay in step with those put calls, or a value read from it leads
        // fetchDictionary to null.
        dataDictionaries.put("catalog", DataDictionary.createDictionary()
            .append("课程类别","planType")
            .append("课程状态","planStatus")
            .append("课件类别","courseType")
            .append("课件状态","courseStatus")
            .append("用户类别","userType")
            .append("题目类型","caseType")
            .append("题目分类","caseCatalog")
            .append("题目状态","caseStatus")
            .append("比对方式","comparisonMode")
            .append("学习完成状态","studyStatus")
            .append("程序状态","programStatus")
            .append("心得类型","experienceType")
            .append("心得状态","experienceStatus")
            .append("反馈类型","feedbackType")
            .append("反馈状态","feedbackStatus")
            .append("通知类型","notifyType")
            .append("通知状态","notifyStatus")
            .append("标签列表","tagList")
            .toOptionList());
    }
}
