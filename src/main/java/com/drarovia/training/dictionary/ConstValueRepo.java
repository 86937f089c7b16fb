/*
 * Holds the platform's short status and type codes as constants, plus a shared static lookup from
 * a catalog name to the labelled options for each code group. createRepo must run before any
 * reader. It fills the shared map by calling one private builder per group. It also adds a
 * "catalog" group whose codes are the keys of all the other groups, so a caller can discover every
 * group. fetchDictionary, fetchDictionaryMap and mapValue call get on the map directly, so calling
 * them before createRepo throws a NullPointerException. Many codes, such as "P", repeat across
 * groups, so a code only has meaning together with its catalog name.
 */
package com.drarovia.training.dictionary;

import com.alibaba.fastjson2.JSONObject;
import com.drarovia.training.framework.common.DataDictionary;
import com.drarovia.training.framework.common.OptionItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static and the class is abstract, so it is used through the class name rather
 * than through instances.
 */
public abstract class ConstValueRepo {

    /**
     * No catalog built below is made from these two flag codes, so mapValue has no group in which
     * to translate them.
     */
    public final static String DATA_VALID_STATUS_TRUE = "T";
    public final static String DATA_VALID_STATUS_FALSE = "F";

    /**
     * 系统个人处理各项数据最大上限设置
     */
    // 每月课件最大数量
    public final static int MAX_PRIVATE_COURSE_SUM_PRE_MONTH = 50;
    // 每月题目最大数量
    public final static int MAX_PRIVATE_CASE_SUM_PRE_MONTH = 300;
    // 每道题目下设最大子题目数量
    public final static int MAX_SUB_CASE_PRE_CASE = 20;


    /**
     * <p style="color: red">以下为公共定义</p>
     */


    /* 课程类别 */
    public final static String PLAN_ID_PUBLIC = "public";
    /**
     * The plan id values are lowercase words rather than letter codes, and no dictionary registers
     * them, so mapValue cannot turn them into labels.
     */
    public final static String PLAN_ID_PRIVATE = "private";

    /**
     * PLAN_TYPE_ALL is not appended to the planType dictionary, so mapValue("planType", "ALL")
     * finds no match and returns "ALL" unchanged.
     */
    public final static String PLAN_TYPE_PROGRAM = "PRO";
    public final static String PLAN_TYPE_EXTEND = "EXT";
    public final static String PLAN_TYPE_ALL = "ALL";

    /**
     * Plan and course status use the same letters "P" and "N". Lookups pass "planStatus" or
     * "courseStatus" to pick the list, and both lists carry the same labels.
     */
    public final static String PLAN_STATUS_PUBLISHED = "P";
    public final static String PLAN_STATUS_IN_EDIT = "N";

    /* 课件类别 */
    public final static String COURSE_TYPE_QUIZ = "Q";
    /**
     * "T" also appears in the sell status group, so only the catalog name "courseType" yields the
     * training label for it.
     */
    public final static String COURSE_TYPE_TRAINING = "T";

    public final static String COURSE_STATUS_PUBLISHED = "P";
    public final static String COURSE_STATUS_IN_EDIT = "N";

    /* 用户类型 */
    public final static String USER_TYPE_NORMAL = "U";
    /**
     * The userType dictionary appends five of these seven codes. For USER_TYPE_ANY and
     * USER_TYPE_VIP, mapValue finds no option and returns "A" or "V" as given.
     */
    public final static String USER_TYPE_MANAGER = "M";
    public final static String USER_TYPE_OPERATOR = "O";
    public final static String USER_TYPE_PROFESSOR = "P";
    public final static String USER_TYPE_COACH = "C";
    public final static String USER_TYPE_ANY = "A";
    public final static String USER_TYPE_VIP = "V";


    /* 题目类型 */
    public final static String CASE_TYPE_READ = "R";
    /**
     * Inside caseType each code is distinct. So mapValue("caseType", "P") gives the programming
     * label, while the same "P" under "planStatus" gives the published label.
     */
    public final static String CASE_TYPE_PROGRAM = "P";
    public final static String CASE_TYPE_SELECT = "S";
    public final static String CASE_TYPE_MULTI_SELECT = "M";
    public final static String CASE_TYPE_JUDGE = "J";
    public final static String CASE_TYPE_COMPOUND = "C";
    public final static String CASE_TYPE_PRINT = "T";
    public final static String CASE_TYPE_BLANK = "B";

    /* 题目分类 */
    public final static String CASE_CATALOG_COURSE = "C";
    /**
     * "C" here also appears as a case type and as the course feedback type; the catalog name
     * "caseCatalog" keeps them apart.
     */
    public final static String CASE_CATALOG_SUB_CASE = "S";
    public final static String CASE_CATALOG_USER_CREATE = "U";

    /* 题目结果比较方式 */
    public final static String CASE_COMPARISON_MODE_EQUAL = "eq";
    /**
     * These codes are two lowercase letters, unlike most groups. Their dictionary is stored under
     * the key "comparisonMode", not a key that starts with "case".
     */
    public final static String CASE_COMPARISON_MODE_IN = "in";
    public final static String CASE_COMPARISON_MODE_REGEX = "re";
    public final static String CASE_COMPARISON_MODE_JAVASCRIPT = "js";
    public final static String CASE_COMPARISON_MODE_CPP = "cp";

    /* 题目审核状态 */
    public final static String CASE_STATUS_PRIVATE = "S";
    /**
     * Case status shares the letters "S", "A", "P" and "R" with experience status. Each group has
     * its own dictionary key, so the labels never mix.
     */
    public final static String CASE_STATUS_PUBLISHED = "P";
    public final static String CASE_STATUS_APPLY = "A";
    public final static String CASE_STATUS_REJECT = "R";

    /* 加入课程方式 */
    public final static String ADD_PLAN_TYPE_AUTO = "A";
    /**
     * "A" and "U" here overlap with user type codes, so these codes are only read through the
     * "addPlanType"-free path of code comparisons; no dictionary key registers them beyond the one
     * built by makeAddPlanTypeDictionary.
     */
    public final static String ADD_PLAN_TYPE_USER = "U";

    /* 课件考试状态 */
    public final static String STUDY_STATUS_ACTIVITY = "A"; // 学习中
    /**
     * The study status dictionary lists all six codes in the order declared here, so every one of
     * them maps to a label.
     */
    public final static String STUDY_STATUS_COMPLETED = "C";    // 已完成
    public final static String STUDY_STATUS_PERFECT = "P";  // 满分
    public final static String STUDY_STATUS_EXCELLENT = "E";    // 杰出
    public final static String STUDY_STATUS_SKIP = "S"; // 跳过
    public final static String STUDY_STATUS_REOPEN = "R";   // 重新评测

    /* 题目提交状态 */
    public final static int MAX_PROGRAM_PRE_CASE = 5; // 编程题目每人允许最多做多少次
    /**
     * Program status codes are one to three letters long; only the not-committed state uses a
     * single letter. MAX_PROGRAM_PRE_CASE above is an int limit kept beside them and is not part
     * of any dictionary.
     */
    public final static String PROGRAM_STATUS_NOT_COMMIT = "N"; // 未提交
    public final static String PROGRAM_STATUS_ACCEPTED = "AC";    // 全部通过
    public final static String PROGRAM_STATUS_COMPILE_ERROR = "CE"; // 编译错误
    public final static String PROGRAM_STATUS_WRONG_ANSWER = "WA"; // 答案完全错误
    public final static String PROGRAM_STATUS_PART_WRONG = "PW";  // 部分数据错误
    public final static String PROGRAM_STATUS_PRESENTATION_ERROR = "PE";  // 格式不符合要求
    public final static String PROGRAM_STATUS_RUNTIME_ERROR = "RE";  // 程序非正常结束
    public final static String PROGRAM_STATUS_TIME_LIMIT_EXCEEDED = "TLE"; // 超过时间限制
    public final static String PROGRAM_STATUS_MEMORY_LIMIT_EXCEEDED = "MLE"; // 超过空间限制
    public final static String PROGRAM_STATUS_OUTPUT_LIMIT_EXCEEDED = "OLE"; // 输出内容超过最大限制


    /* 心得类型 */
    public final static String EXPERIENCE_TYPE_COURSE = "S"; // 课件心得
    /**
     * Course experience uses "S" while course feedback uses "C", so the same idea has different
     * letters in different groups.
     */
    public final static String EXPERIENCE_TYPE_CASE = "C"; // 题目心得

    /* 心得状态 */
    public final static int MAX_EXPERIENCE_PRE_CASE = 5;    // 每道题目最多心得数量
    /**
     * The experience status dictionary appends all five codes, including the withdraw code "D",
     * which case status lacks.
     */
    public final static String EXPERIENCE_STATUS_PRIVATE = "S"; // 非公开
    public final static String EXPERIENCE_STATUS_WITHDRAW = "D"; // 撤回申请
    public final static String EXPERIENCE_STATUS_APPLY = "A"; // 申请公开
    public final static String EXPERIENCE_STATUS_PUBLIC = "P"; // 公开
    public final static String EXPERIENCE_STATUS_REJECT = "R"; // 申请被驳回

    /* 反馈类别类型 */
    public final static String FEEDBACK_TYPE_SYSTEM = "S";  // 对系统的反馈
    /**
     * In this group "P" is the code whose label names feedback on a case, while "C" is the course
     * one.
     */
    public final static String FEEDBACK_TYPE_COURSE = "C";  // 对课件的反馈
    public final static String FEEDBACK_TYPE_PROGRAM = "P"; // 对题目的反馈
    public final static String FEEDBACK_TYPE_NOTIFY = "N";  // 对通知的反馈
    public final static String FEEDBACK_TYPE_ORDER = "O";  // 对订单的反馈
    public final static String FEEDBACK_TYPE_REPLY = "R";  // 反馈回复
    public final static String FEEDBACK_TYPE_AUDIT_EXPERIENCE = "E";  // 心得审核
    public final static String FEEDBACK_TYPE_AUDIT_PROGRAM = "G";  // 编程题审核

    /* 反馈类别状态 */
    public final static String FEEDBACK_STATUS_UNREAD = "U";   // 未回复/未读
    /**
     * Three feedback states. Each label covers two readings, replied or read, so one code serves
     * both cases.
     */
    public final static String FEEDBACK_STATUS_REPLY = "R";    // 已回复/已读
    public final static String FEEDBACK_STATUS_CLOSED = "C";   // 已关闭

    /* 通知类型 */
    public final static String NOTIFY_TYPE_NOTICE = "N";    // 一般通知
    /**
     * The notice, important and urgent types are ordinary entries; "O" is added to its dictionary
     * by hand with a disabled flag.
     */
    public final static String NOTIFY_TYPE_IMPORTANT = "I";    // 重要通知
    public final static String NOTIFY_TYPE_URGENT = "U";    // 紧急通知
    public final static String NOTIFY_TYPE_OPT = "O";    // 业务通知

    /* 通知状态 */
    public final static String NOTIFY_STATUS_DRAFT = "D";    // 草稿
    /**
     * Only two notice states exist, so any other code passed with "notifyStatus" comes back from
     * mapValue unchanged.
     */
    public final static String NOTIFY_STATUS_FORMAL = "F";  // 正式

    /* 销售状态类型 */
    public final static String SELL_STATUS_TO_BE_SOLD = "T";   // 代销售
    /**
     * "T" and "S" here collide with course type, case catalog and other letters; only the
     * "sellStatus" key selects these labels.
     */
    public final static String SELL_STATUS_SOLD = "S";         // 已销售
    public final static String SELL_STATUS_USED = "U";         // 已使用
    public final static String SELL_STATUS_VOID = "V";         // 作废

    /**
     * Null until createRepo runs. After that it maps each catalog name to its option list: 21
     * keys, the 20 code groups plus "catalog". Each call to createRepo replaces the whole map with
     * a new one.
     */
    private static Map<String, List<OptionItem>> dataDictionaries;

    /**
     * Each builder starts a new DataDictionary, appends one display text per code constant and
     * converts the result to a list of OptionItem. A builder makes a new list on every call, and
     * createRepo calls each one once.
     */
    private static List<OptionItem> makePlanTypeDictionary() {
        return (DataDictionary.createDictionary()
                .append("主干课程", PLAN_TYPE_PROGRAM)
                .append("拓展课程", PLAN_TYPE_EXTEND)
        ).toOptionList();
    }

    private static List<OptionItem> makePlanStatusDictionary() {
        return (DataDictionary.createDictionary()
                .append("已发布", PLAN_STATUS_PUBLISHED)
                .append("编辑中", PLAN_STATUS_IN_EDIT)
        ).toOptionList();
    }

    private static List<OptionItem> makeCourseTypeDictionary() {
        return (DataDictionary.createDictionary()
                .append("测试", COURSE_TYPE_QUIZ)
                .append("训练", COURSE_TYPE_TRAINING)
        ).toOptionList();
    }

    private static List<OptionItem> makeCourseStatusDictionary() {
        return (DataDictionary.createDictionary()
                .append("已发布", COURSE_STATUS_PUBLISHED)
                .append("编辑中", COURSE_STATUS_IN_EDIT)
        ).toOptionList();
    }

    /**
     * Five entries; the labels, not the codes, fix the meaning of each letter for display.
     */
    private static List<OptionItem> makeUserTypeDictionary() {
        return (DataDictionary.createDictionary()
                .append("学员", USER_TYPE_NORMAL)
                .append("专家", USER_TYPE_PROFESSOR)
                .append("运维", USER_TYPE_OPERATOR)
                .append("管理员", USER_TYPE_MANAGER)
                .append("教练", USER_TYPE_COACH)
        ).toOptionList();
    }

    /**
     * Seven case types are appended, so mapValue("caseType", code) returns a label for each of
     * these seven letters.
     */
    private static List<OptionItem> makeCaseTypeDictionary() {
        return (DataDictionary.createDictionary()
                .append("阅读题", CASE_TYPE_READ)
                .append("编程题", CASE_TYPE_PROGRAM)
                .append("判断题", CASE_TYPE_JUDGE)
                .append("单选题", CASE_TYPE_SELECT)
                .append("多选题", CASE_TYPE_MULTI_SELECT)
                .append("复合题", CASE_TYPE_COMPOUND)
                .append("打字训练", CASE_TYPE_PRINT)
        ).toOptionList();
    }

    private static List<OptionItem> makeCaseCatalogDictionary() {
        return (DataDictionary.createDictionary()
                .append("课件题目", CASE_CATALOG_COURSE)
                .append("子题目", CASE_CATALOG_SUB_CASE)
                .append("用户创建", CASE_CATALOG_USER_CREATE)
        ).toOptionList();
    }

    /**
     * The labels of the two script modes name the language used to judge the answer; the codes
     * stay two letters.
     */
    private static List<OptionItem> makeCaseComparisonModeDictionary() {
        return (DataDictionary.createDictionary()
                .append("相等", CASE_COMPARISON_MODE_EQUAL)
                .append("包含(###---)", CASE_COMPARISON_MODE_IN)
                .append("正则匹配", CASE_COMPARISON_MODE_REGEX)
                .append("JS代码判断", CASE_COMPARISON_MODE_JAVASCRIPT)
                .append("C++代码判断", CASE_COMPARISON_MODE_CPP)
        ).toOptionList();
    }

    private static List<OptionItem> makeCaseStatusDictionary() {
        return (DataDictionary.createDictionary()
                .append("私有题目", CASE_STATUS_PRIVATE)
                .append("申请公开", CASE_STATUS_APPLY)
                .append("已公开", CASE_STATUS_PUBLISHED)
                .append("申请被驳回", CASE_STATUS_REJECT)
        ).toOptionList();
    }

    private static List<OptionItem> makeAddPlanTypeDictionary() {
        return (DataDictionary.createDictionary()
                .append("系统自动创建", ADD_PLAN_TYPE_AUTO)
                .append("用户自行加入", ADD_PLAN_TYPE_USER)
        ).toOptionList();
    }

    private static List<OptionItem> makeStudyStatusDictionary() {
        return (DataDictionary.createDictionary()
                .append("学习中", STUDY_STATUS_ACTIVITY)
                .append("已完成", STUDY_STATUS_COMPLETED)
                .append("满分", STUDY_STATUS_PERFECT)
                .append("杰出", STUDY_STATUS_EXCELLENT)
                .append("跳过", STUDY_STATUS_SKIP)
                .append("重新评测", STUDY_STATUS_REOPEN)
        ).toOptionList();
    }

    /**
     * Ten entries; each label starts with the same short code it stands for, except the
     * not-committed state, whose label reads as editing.
     */
    private static List<OptionItem> makeProgramStatusDictionary() {
        return (DataDictionary.createDictionary()
                .append("编辑中", PROGRAM_STATUS_NOT_COMMIT)
                .append("AC通过", PROGRAM_STATUS_ACCEPTED)
                .append("CE编译错误", PROGRAM_STATUS_COMPILE_ERROR)
                .append("WA答案错误", PROGRAM_STATUS_WRONG_ANSWER)
                .append("PW答案部分错误", PROGRAM_STATUS_PART_WRONG)
                .append("PE格式不符合要求", PROGRAM_STATUS_PRESENTATION_ERROR)
                .append("RE程序非正常结束", PROGRAM_STATUS_RUNTIME_ERROR)
                .append("TLE超过时间限制", PROGRAM_STATUS_TIME_LIMIT_EXCEEDED)
                .append("MLE超过空间限制", PROGRAM_STATUS_MEMORY_LIMIT_EXCEEDED)
                .append("OLE输出内容超过最大限制", PROGRAM_STATUS_OUTPUT_LIMIT_EXCEEDED)
        ).toOptionList();
    }

    private static List<OptionItem> makeExperienceTypeDictionary() {
        return (DataDictionary.createDictionary()
                .append("课件心得", EXPERIENCE_TYPE_COURSE)
                .append("题目心得", EXPERIENCE_TYPE_CASE)
        ).toOptionList();
    }

    private static List<OptionItem> makeExperienceStatusDictionary() {
        return (DataDictionary.createDictionary()
                .append("私有", EXPERIENCE_STATUS_PRIVATE)
                .append("申请公开中", EXPERIENCE_STATUS_APPLY)
                .append("公开", EXPERIENCE_STATUS_PUBLIC)
                .append("申请被驳回", EXPERIENCE_STATUS_REJECT)
                .append("已撤回申请", EXPERIENCE_STATUS_WITHDRAW)
        ).toOptionList();
    }

    private static List<OptionItem> makeFeedbackTypeDictionary() {
        return (DataDictionary.createDictionary()
                .append("对系统的反馈", FEEDBACK_TYPE_SYSTEM)
                .append("对课件的反馈", FEEDBACK_TYPE_COURSE)
                .append("对题目的反馈", FEEDBACK_TYPE_PROGRAM)
                .append("对通知的反馈", FEEDBACK_TYPE_NOTIFY)
                .append("对订单的反馈", FEEDBACK_TYPE_ORDER)
                .append("反馈回复", FEEDBACK_TYPE_REPLY)
                .append("心得审核", FEEDBACK_TYPE_AUDIT_EXPERIENCE)
                .append("编程题审核", FEEDBACK_TYPE_AUDIT_PROGRAM)
        ).toOptionList();
    }

    private static List<OptionItem> makeFeedbackStatusDictionary() {
        return (DataDictionary.createDictionary()
                .append("未回复/未读", FEEDBACK_STATUS_UNREAD)
                .append("已回复/已读", FEEDBACK_STATUS_REPLY)
                .append("已关闭", FEEDBACK_STATUS_CLOSED)
        ).toOptionList();
    }

    /**
     * The operational notice option is built as an OptionItem directly so it can be flagged
     * disabled, which the label-and-code append form used for the other three does not set. It
     * still sits in the list, so mapValue("notifyType", "O") still returns its label, because
     * mapValue ignores the disabled flag.
     */
    private static List<OptionItem> makeNotifyTypeDictionary() {
        OptionItem optionItem = new OptionItem();
        optionItem.setValue(NOTIFY_TYPE_OPT);
        optionItem.setLabel("业务通知");
        optionItem.setDisabled(true);

        return (DataDictionary.createDictionary()
                .append("一般通知", NOTIFY_TYPE_NOTICE)
                .append("重要通知", NOTIFY_TYPE_IMPORTANT)
                .append("紧急通知", NOTIFY_TYPE_URGENT)
                .append(optionItem)
        ).toOptionList();
    }

    private static List<OptionItem> makeNotifyStatusDictionary() {
        return (DataDictionary.createDictionary()
                .append("草稿", NOTIFY_STATUS_DRAFT)
                .append("正式", NOTIFY_STATUS_FORMAL)
        ).toOptionList();
    }

    /**
     * Each tag uses the same text as label and code, so mapValue("tagList", tag) returns the tag
     * itself whether or not it is listed.
     */
    private static List<OptionItem> makeTagList() {
        return (DataDictionary.createDictionary()
                .append("教程", "教程")
                .append("测试", "测试")
                .append("入门", "入门")
                .append("基础", "基础")
                .append("普及", "普及")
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
                .append("数据结构", "数据结构")
                .append("GESP", "GESP")
                .append("CSP", "CSP")
                .append("NOIP", "NOIP")
                .append("NOI", "NOI")
                .append("IOI", "IOI")
        ).toOptionList();
    }


    /**
     * Four sale states, from waiting for sale to void. A code outside them falls through mapValue
     * unchanged.
     */
    private static List<OptionItem> makeSellStatusDictionary() {
        return (DataDictionary.createDictionary()
                .append("代销售", SELL_STATUS_TO_BE_SOLD)
                .append("已销售", SELL_STATUS_SOLD)
                .append("已使用", SELL_STATUS_USED)
                .append("作废", SELL_STATUS_VOID)
        ).toOptionList();
    }

    /**
     * These codes are literal words written inline rather than constants declared above, so they
     * can only be changed here.
     */
    private static List<OptionItem> makeDocumentTypeDictionary() {
        return (DataDictionary.createDictionary()
                .append("用户协议", "agreement")
                .append("使用手册", "manual")
                .append("常见问题Q&A", "QandA")
                .append("大事记", "memorabilia")
                .append("关于平台", "copyright")
        ).toOptionList();
    }

    /**
     * 按不同catalog获得对应数据表
     */
    public static List<OptionItem> fetchDictionary(String catalog) {
        // Returns the stored list itself for a known catalog. For an unknown one it returns null,
        // because HashMap.get gives null for an absent key.
        return dataDictionaries.get(catalog);
    }

    /**
     * Conversion to a map is delegated to DataDictionary.optionsToMap. For an unknown catalog it
     * receives null.
     */
    public static Map<String, String> fetchDictionaryMap(String catalog) {
        return DataDictionary.optionsToMap(dataDictionaries.get(catalog));
    }

    /**
     * 按catalog将数据编码转换为对应名称,找不到时返回原编码
     */
    public static String mapValue(String catalog, String dataCode) {
        // An unknown catalog is not an error: the code is echoed back, the same result as a known
        // catalog with no matching option.
        List<OptionItem> optionItems = dataDictionaries.get(catalog);
        if (optionItems == null) {
            return dataCode;
        }

        // A linear scan; the first option whose value matches wins, so if a code were appended
        // twice only its earlier label would ever be returned.
        for (OptionItem optionItem : optionItems) {
            // StringUtils.equals treats two nulls as equal, so a null dataCode matches only an
            // option whose value is null. Example: mapValue("studyStatus", "C") reaches the second
            // entry and returns "已完成".
            if (StringUtils.equals(optionItem.getValue(), dataCode)) {
                return optionItem.getLabel();
            }
        }

        // No option matched. For example, mapValue("courseType", "X") scans both entries and
        // returns "X".
        return dataCode;
    }

    /**
     * 初始化数据
     */
    public static void createRepo() {
        // A new map is assigned first and then filled, so a second call discards the earlier map
        // rather than adding to it.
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
        dataDictionaries.put("tagList", makeTagList());
        dataDictionaries.put("sellStatus", makeSellStatusDictionary());
        dataDictionaries.put("documentType", makeDocumentTypeDictionary());
        // The catalog group's codes are exactly the 20 keys put above. So
        // fetchDictionary("catalog") lists every group, and mapValue("catalog", "caseType")
        // returns the Chinese name of that group.
        dataDictionaries.put("catalog", DataDictionary.createDictionary()
                .append("课程类别", "planType")
                .append("课程状态", "planStatus")
                .append("课件类别", "courseType")
                .append("课件状态", "courseStatus")
                .append("用户类别", "userType")
                .append("题目类型", "caseType")
                .append("题目分类", "caseCatalog")
                .append("题目状态", "caseStatus")
                .append("比对方式", "comparisonMode")
                .append("学习完成状态", "studyStatus")
                .append("程序状态", "programStatus")
                .append("心得类型", "experienceType")
                .append("心得状态", "experienceStatus")
                .append("反馈类型", "feedbackType")
                .append("反馈状态", "feedbackStatus")
                .append("通知类型", "notifyType")
                .append("通知状态", "notifyStatus")
                .append("标签列表", "tagList")
                .append("销售状态", "sellStatus")
                .append("文档类别", "documentType")
                .toOptionList());
    }

    public static JSONObject cacheDictionary() {
        // Converts the whole map, the "catalog" group included, into a fastjson JSONObject keyed
        // by catalog name, so all groups can be handed out in one object.
        return JSONObject.from(dataDictionaries);
    }
}
