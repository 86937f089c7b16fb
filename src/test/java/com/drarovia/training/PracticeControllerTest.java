/*
 * Tests the /practice endpoints for plans, courses, cases and saved programs. A professor makes
 * the content through CourseContent, and a fresh user of type "U" uses it. Each test builds its
 * own plan or public course, so the tests share no content. The helpers wrap the HTTP calls and
 * unpack their JSON: find picks a row, userPlan reads the user's view of one plan, and history,
 * answer and programs read their lists. The tests cover subscription rules for EXT and PRO plans,
 * finishing and skipping courses, reopening tests, scoring answers by case type and the count of
 * programs per case. Refusals are checked as the code 611.
 */
package com.drarovia.training;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

class PracticeControllerTest extends TrainingTestSupport {

    /**
     * Scans the rows in order and answers the first whose key equals value, or null if none does.
     * value.equals goes first, so a row without the key just fails to match instead of throwing.
     */
    private static JSONObject find(JSONArray rows, String key, String value) {
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.getJSONObject(i).getString(key))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject userPlan(String user, String planType, String planId) throws Exception {
        // Lists the plans of the given type, each with the user's own userPlanStatus; the type
        // "ALL" is also used.
        return find(getJson(user, "/practice/plan/" + planType).getJSONArray("data"), "planId", planId);
    }

    private int postCode(String user, String url) throws Exception {
        // Posts with no body and reads only the code.
        return call(user, post(url)).getIntValue("code");
    }

    private JSONObject courseDetail(String user, String courseId) throws Exception {
        return getJson(user, "/practice/course/{courseId}", courseId).getJSONObject("data");
    }

    private JSONArray history(String user, String filter) throws Exception {
        // The filter is a raw query string such as "activity=true", "onlySkip=true" or
        // "notFullMark=true"; an empty string applies none.
        return getJson(user, "/practice/history?" + filter).getJSONObject("data").getJSONArray("objList");
    }

    private JSONObject answer(String user, String caseId, String caseRecord) throws Exception {
        return postJson(user, "/practice/answer", JSONObject.of("caseId", caseId, "caseRecord", caseRecord));
    }

    private JSONArray programs(String user, String courseId) throws Exception {
        // Reads only the first case's programList, so the course's first case must be a program
        // case.
        return courseDetail(user, courseId).getJSONArray("caseList").getJSONObject(0).getJSONArray("programList");
    }

    /** A public course (open to every user without a plan) with one case. */
    private String[] publicCourse(String professor, JSONObject course, JSONObject caseInfo) throws Exception {
        // planId "public" opens the course to users without a plan. The caller's objects are
        // changed in place, and the answer is {courseId, caseId}.
        course.put("planId", "public");
        String courseId = CourseContent.course(this, professor, course);
        caseInfo.put("courseId", courseId);
        return new String[]{courseId, CourseContent.newCase(this, professor, caseInfo)};
    }

    @Test
    void subscribeAndUnsubscribePlan() throws Exception {
        String planId = CourseContent.plan(this, userOfType("P"), "EXT");
        String user = userOfType("U");
        // Before subscribing the user has no status. Subscribing gives "A", and unsubscribing
        // leaves the plan listed with "S".
        assertNull(userPlan(user, "EXT", planId).getString("userPlanStatus"));
        assertEquals(0, postCode(user, "/practice/subscribe/" + planId));
        assertEquals("A", userPlan(user, "ALL", planId).getString("userPlanStatus"));
        assertEquals(0, postCode(user, "/practice/unsubscribe/" + planId));
        assertEquals("S", userPlan(user, "EXT", planId).getString("userPlanStatus"));
    }

    @Test
    void mainPlansAreSwitchedNotDropped() throws Exception {
        String professor = userOfType("P");
        String first = CourseContent.plan(this, professor, "PRO");
        String second = CourseContent.plan(this, professor, "PRO");
        String user = userOfType("U");
        // An unknown plan id is refused with 611.
        assertEquals(611, postCode(user, "/practice/subscribe/" + unique("noplan")));
        postCode(user, "/practice/subscribe/" + first);
        // Subscribing a second PRO plan moves the first to "S" and makes the second "A". The
        // active PRO plan cannot be unsubscribed, so it stays "A".
        postCode(user, "/practice/subscribe/" + second);
        assertEquals("S", userPlan(user, "PRO", first).getString("userPlanStatus"));
        assertEquals("A", userPlan(user, "PRO", second).getString("userPlanStatus"));
        assertEquals(611, postCode(user, "/practice/unsubscribe/" + second));
        assertEquals("A", userPlan(user, "PRO", second).getString("userPlanStatus"));
    }

    @Test
    void studyCourseOfPlan() throws Exception {
        String professor = userOfType("P");
        String planId = CourseContent.plan(this, professor, "PRO");
        String courseId = CourseContent.course(this, professor, JSONObject.of("planId", planId));
        String caseId = CourseContent.newCase(this, professor, JSONObject.of("courseId", courseId,
            "caseType", "S", "caseScore", 10, "standardAnswer", "A"));
        String user = userOfType("U");
        postCode(user, "/practice/subscribe/" + planId);

        // The newly subscribed plan's course shows in the current list with completionStatus "A".
        JSONObject current = find(getJson(user, "/practice/current").getJSONArray("data"), "courseId", courseId);
        assertEquals("A", current.getString("completionStatus"));
        assertEquals(caseId, courseDetail(user, courseId).getJSONArray("caseList").getJSONObject(0).getString("caseId"));
        assertEquals("1 + 1 = ?", getJson(user, "/practice/case/{caseId}", caseId).getJSONObject("data")
            .getString("caseContent"));
        // below the standard and before the deadline the course cannot be finished
        assertEquals(611, postCode(user, "/practice/complete/" + courseId));
        answer(user, caseId, "A");
        assertEquals(0, postCode(user, "/practice/complete/" + courseId));
        assertEquals(10, find(history(user, ""), "courseId", courseId).getIntValue("courseScore"));
        assertNull(find(history(user, "activity=true"), "courseId", courseId));
    }

    @Test
    void courseAccessAndSkipping() throws Exception {
        String professor = userOfType("P");
        String planId = CourseContent.plan(this, professor, "EXT");
        String planCourse = CourseContent.course(this, professor, JSONObject.of("planId", planId));
        String courseId = publicCourse(professor, JSONObject.of("estimatedTime", 0),
            JSONObject.of("caseType", "S", "caseScore", 10, "standardAnswer", "A"))[0];
        String user = userOfType("U");
        // A plan's course cannot be opened without subscribing, and a public course cannot be
        // completed before its detail is read.
        assertEquals(611, getJson(user, "/practice/course/{courseId}", planCourse).getIntValue("code"));
        assertEquals(611, postCode(user, "/practice/complete/" + courseId));

        // past its deadline a course below the standard is skipped
        courseDetail(user, courseId);
        // Completing at 0 points after the deadline succeeds but marks the course "S"; it shows
        // under onlySkip with score 0 and under notFullMark.
        assertEquals(0, postCode(user, "/practice/complete/" + courseId));
        assertEquals("S", courseDetail(user, courseId).getString("completionStatus"));
        assertEquals(0, find(history(user, "onlySkip=true"), "courseId", courseId).getIntValue("courseScore"));
        assertNotNull(find(history(user, "notFullMark=true"), "courseId", courseId));
        // only tests can be reopened
        assertEquals(611, postJson(user, "/practice/reset/test", JSONObject.of("courseId", courseId)).getIntValue("code"));
    }

    @Test
    void reopenFinishedTest() throws Exception {
        // A "Q" course with estimatedTime 0 is the kind that can be reopened with reset/test.
        String[] quiz = publicCourse(userOfType("P"), JSONObject.of("courseType", "Q", "estimatedTime", 0),
            JSONObject.of("caseType", "S", "caseScore", 10, "standardAnswer", "A"));
        String user = userOfType("U");
        courseDetail(user, quiz[0]);
        JSONObject reset = JSONObject.of("courseId", quiz[0]);
        // the test time is over: no answers, and no reopening before it is finished
        assertEquals(611, answer(user, quiz[1], "A").getIntValue("code"));
        // Reset is refused while the test is unfinished. After completion it succeeds once, moving
        // the course to "R" while it stays in the skip history; a second reset is refused.
        assertEquals(611, postJson(user, "/practice/reset/test", reset).getIntValue("code"));
        assertEquals(0, postCode(user, "/practice/complete/" + quiz[0]));
        assertEquals(0, postJson(user, "/practice/reset/test", reset).getIntValue("code"));
        assertEquals("R", courseDetail(user, quiz[0]).getString("completionStatus"));
        assertNotNull(find(history(user, "onlySkip=true"), "courseId", quiz[0]));
        assertEquals(611, postJson(user, "/practice/reset/test", reset).getIntValue("code"));
    }

    @Test
    void answerCase() throws Exception {
        String[] course = publicCourse(userOfType("P"), new JSONObject(), JSONObject.of("caseType", "S",
            "caseScore", 10, "standardAnswer", "B", "programTemplate", "B is right"));
        String user = userOfType("U");
        courseDetail(user, course[0]);
        // The wrong answer "A" scores 0. The right answer "B" scores the full 10 and returns the
        // case's programTemplate as explicate.
        JSONObject wrong = answer(user, course[1], "A").getJSONObject("data");
        assertEquals(0, wrong.getIntValue("userScore"));
        assertEquals("答案错误！", wrong.getString("message"));
        JSONObject right = answer(user, course[1], "B").getJSONObject("data");
        assertEquals(10, right.getIntValue("userScore"));
        assertEquals("答案正确！", right.getString("message"));
        assertEquals("B is right", right.getString("explicate"));

        // The case keeps the last record and score, and the course score sums them to 10.
        JSONObject userCase = getJson(user, "/practice/case/{caseId}", course[1]).getJSONObject("data");
        assertEquals("B", userCase.getString("caseRecord"));
        assertEquals(10, userCase.getIntValue("userScore"));
        assertEquals(10, courseDetail(user, course[0]).getIntValue("courseScore"));
    }

    @Test
    void answerScoresByCaseType() throws Exception {
        String professor = userOfType("P");
        String[] course = publicCourse(professor, new JSONObject(), JSONObject.of("caseType", "C", "caseCatalog", "C"));
        // Two "J" sub-cases worth 5 each hang under the compound case through preCaseId.
        String[] subCases = new String[2];
        for (int i = 0; i < 2; i++) {
            subCases[i] = CourseContent.newCase(this, professor, JSONObject.of("courseId", course[0],
                "caseCatalog", "S", "preCaseId", course[1], "caseType", "J", "caseScore", 5, "standardAnswer", "T"));
        }
        String selfJudged = CourseContent.newCase(this, professor, JSONObject.of("courseId", course[0],
            "caseType", "T", "caseScore", 8));
        String program = CourseContent.newCase(this, professor, JSONObject.of("courseId", course[0],
            "caseType", "P", "caseScore", 10));
        String user = userOfType("U");
        courseDetail(user, course[0]);

        // a compound case scores the sum of its sub-cases
        answer(user, subCases[0], "T");
        // "T" is right and "F" is wrong, so the compound case scores 5 + 0 = 5.
        answer(user, subCases[1], "F");
        JSONObject compound = getJson(user, "/practice/case/{caseId}", course[1]).getJSONObject("data");
        assertEquals(5, compound.getIntValue("userScore"));
        assertEquals(5, find(compound.getJSONArray("subCases"), "caseId", subCases[0]).getIntValue("userScore"));
        // a self-judged answer keeps the score the user gives
        assertEquals(3, postJson(user, "/practice/answer", JSONObject.of("caseId", selfJudged, "userScore", 3))
            .getJSONObject("data").getIntValue("userScore"));
        // Course score 8 = compound 5 + self-judged 3 + 0 for the unanswered program case.
        assertEquals(8, courseDetail(user, course[0]).getIntValue("courseScore"));
        // Answering a program case through /practice/answer only returns this message instead of
        // judging the code.
        assertEquals("编程题目，请调用 submitCaseProgram方法。",
            answer(user, program, "int main(){}").getJSONObject("data").getString("message"));
    }

    @Test
    void savedPrograms() throws Exception {
        String professor = userOfType("P");
        String[] course = publicCourse(professor, new JSONObject(), JSONObject.of("caseType", "P", "caseScore", 10));
        String user = userOfType("U");
        // A program case gives each user one default program before anything is saved.
        assertEquals("我的代码", programs(user, course[0]).getJSONObject(0).getString("programName"));
        postJson(user, "/practice/program", JSONObject.of("caseId", course[1], "courseId", course[0],
            "programName", "second", "programCode", "int main() { return 0; }"));
        String programId = find(programs(user, course[0]), "programName", "second").getString("programId");

        // The update sends only the name, and the stored code stays as it was. The professor can
        // read the user's program by its id.
        putJson(user, "/practice/program", JSONObject.of("programId", programId,
            "programName", "renamed"));
        JSONObject program = getJson(professor, "/practice/program/{programId}", programId).getJSONObject("data");
        assertEquals("renamed", program.getString("programName"));
        assertEquals("int main() { return 0; }", program.getString("programCode"));

        assertEquals(0, call(user, delete("/practice/program/{programId}", programId)).getIntValue("code"));
        // After the delete, only the default program is left.
        assertEquals(1, programs(user, course[0]).size());
    }

    @Test
    void programCountLimits() throws Exception {
        String[] course = publicCourse(userOfType("P"), new JSONObject(), JSONObject.of("caseType", "P", "caseScore", 10));
        String user = userOfType("U");
        String first = programs(user, course[0]).getJSONObject(0).getString("programId");
        // one to five programs a case
        assertEquals(611, call(user, delete("/practice/program/{programId}", first)).getIntValue("code"));
        JSONObject program = JSONObject.of("caseId", course[1], "courseId", course[0], "programName", "more");
        for (int i = 0; i < 4; i++) {
            assertEquals(0, postJson(user, "/practice/program", program).getIntValue("code"));
        }
        assertEquals(611, postJson(user, "/practice/program", program).getIntValue("code"));
        assertEquals(5, programs(user, course[0]).size());
    }
}
