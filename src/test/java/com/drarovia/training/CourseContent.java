package com.drarovia.training;

import com.alibaba.fastjson2.JSONObject;

/**
 * Course content made by a professor through /assign: published plans and courses, and cases.
 * Each method takes the running test and the professor's session token, and answers the new id.
 */
final class CourseContent {

    private CourseContent() {
    }

    private static JSONObject data(JSONObject answer) {
        if (answer.getIntValue("code") != 0) {
            throw new IllegalStateException(answer.toString());
        }
        return answer.getJSONObject("data");
    }

    /** A published plan of the type (PRO or EXT). */
    static String plan(TrainingTestSupport test, String professor, String planType) throws Exception {
        String planId = data(test.postJson(professor, "/assign/plan", JSONObject.of("planName",
            TrainingTestSupport.unique("plan"), "planType", planType, "planLevel", 1))).getString("planId");
        data(test.putJson(professor, "/assign/plan/publish", JSONObject.of("planId", planId)));
        return planId;
    }

    /**
     * A published course; fields hold planId and may override the defaults: serial 1, type T,
     * seven days, standard 10.
     */
    static String course(TrainingTestSupport test, String professor, JSONObject fields) throws Exception {
        JSONObject course = JSONObject.of("courseTitle", TrainingTestSupport.unique("course"), "courseSerial", 1,
            "courseType", "T", "estimatedTime", 7, "byStandard", 10);
        course.putAll(fields);
        String courseId = data(test.postJson(professor, "/assign/course", course)).getString("courseId");
        data(test.putJson(professor, "/assign/course/publish", JSONObject.of("courseId", courseId)));
        return courseId;
    }

    /** A case; fields hold courseId, caseType and what that type needs (score, answer). */
    static String newCase(TrainingTestSupport test, String professor, JSONObject fields) throws Exception {
        JSONObject caseInfo = JSONObject.of("caseTitle", TrainingTestSupport.unique("case"), "caseContent", "1 + 1 = ?");
        caseInfo.putAll(fields);
        return data(test.postJson(professor, "/assign/case", caseInfo)).getString("caseId");
    }
}
