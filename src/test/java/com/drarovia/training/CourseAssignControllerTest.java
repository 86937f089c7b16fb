/*
 * Runs a professor, user type P, through the /assign authoring API: plans hold courses, courses
 * hold cases, compound cases hold sub-cases, and cases hold test units of input and output text.
 * The tests check the serial rules: the courses here are numbered from 1 in a plan and cases from
 * 0 in a course, and inserts, moves, moves to another parent, copies and deletes renumber the rest
 * so serials stay distinct and without gaps. They also check derived totals (a plan's courseSum, a
 * course's totalScore, a compound case's score), that updates ignore status fields only publish
 * and delist change, test generation by compiled builder programs, and the refusal codes for bad
 * input.
 */
package com.drarovia.training;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * Authoring of plans, courses, cases and test units by a professor, and the serial rules they keep.
 */
class CourseAssignControllerTest extends TrainingTestSupport {

    /**
     * Generator source: it reads one integer n and prints "n n+1"; the generation tests show
     * serial 2 giving the input "2 3".
     */
    private static final String INPUT_BUILDER = "#include <cstdio>\n"
        + "int main() { int n; scanf(\"%d\", &n); printf(\"%d %d\\n\", n, n + 1); return 0; }\n";
    /**
     * Reads two integers and prints their sum, so input "2 3" gives 5 and input "49 50" gives 99.
     */
    private static final String OUTPUT_BUILDER = "#include <cstdio>\n"
        + "int main() { long a, b; scanf(\"%ld %ld\", &a, &b); printf(\"%ld\\n\", a + b); return 0; }\n";

    /**
     * Fails with the whole answer as the message when the code is not 0, otherwise returns the
     * answer so callers can chain to its data.
     */
    private static JSONObject ok(JSONObject answer) {
        assertEquals(0, answer.getIntValue("code"), answer::toString);
        return answer;
    }


    /**
     * planLevel is fixed at 1; only the plan type varies between callers.
     */
    private String newPlan(String token, String planType) throws Exception {
        return ok(postJson(token, "/assign/plan", JSONObject.of("planName", unique("plan"),
            "planType", planType, "planLevel", 1))).getJSONObject("data").getString("planId");
    }

    /**
     * The caller picks the serial, and a serial already taken pushes the existing courses up, as
     * courseSerialsStayDistinctAndOrdered shows.
     */
    private String newCourse(String token, String planId, int serial) throws Exception {
        return ok(postJson(token, "/assign/course", JSONObject.of("planId", planId,
            "courseTitle", unique("course"), "courseSerial", serial))).getJSONObject("data").getString("courseId");
    }

    /**
     * Sends caseInfo as given, for tests that need fields the short overload does not set.
     */
    private String newCase(String token, JSONObject caseInfo) throws Exception {
        return ok(postJson(token, "/assign/case", caseInfo)).getJSONObject("data").getString("caseId");
    }

    /**
     * The new case is appended after the course's existing top-level cases, as the cases test
     * shows with its second case.
     */
    private String newCase(String token, String courseId, String caseType, int score) throws Exception {
        return newCase(token, JSONObject.of("courseId", courseId, "caseType", caseType,
            "caseTitle", unique("case"), "caseScore", score));
    }

    /**
     * The tests read this list's order as serial order, which assertCourses checks against serials
     * 1 to 4.
     */
    private JSONArray courses(String token, String planId) throws Exception {
        return ok(getJson(token, "/assign/list/course/{planId}", planId)).getJSONArray("data");
    }

    /** The course's top-level case ids in serial order; checks the serials run 0, 1, 2 ... */
    private List<String> caseOrder(String token, String courseId) throws Exception {
        // Only catalog C is kept, so sub-cases of a compound case are left out of both the order
        // and the serial check.
        List<JSONObject> cases = ok(getJson(token, "/assign/list/case/{courseId}", courseId))
            .getJSONArray("data").toList(JSONObject.class).stream()
            .filter(c -> "C".equals(c.getString("caseCatalog"))).toList();
        // Each top-level case must carry its index as serial, so a gap or duplicate fails here;
        // serials 0, 2 fail at index 1.
        for (int i = 0; i < cases.size(); i++) {
            assertEquals(i, cases.get(i).getIntValue("caseSerial"), cases::toString);
        }
        return cases.stream().map(c -> c.getString("caseId")).toList();
    }

    private JSONObject testUnit(String token, String caseId, int serial) throws Exception {
        // Asking for a serial with no unit still answers 0, with null fields, as testUnits and the
        // limits test rely on.
        return ok(call(token, get("/assign/test/{caseId}", caseId).param("serial", String.valueOf(serial))))
            .getJSONObject("data");
    }

    private int testSum(String token, String caseId) throws Exception {
        // testSum is read from the case detail rather than counted from the units.
        return ok(getJson(token, "/assign/case/{caseId}", caseId)).getJSONObject("data").getIntValue("testSum");
    }

    private static boolean listed(JSONObject answer, String key, String id) {
        // Runs ok first, so an error answer fails the test instead of reading as not listed.
        return ok(answer).getJSONArray("data").stream().anyMatch(o -> id.equals(((JSONObject) o).getString(key)));
    }

    @Test
    void coursePlans() throws Exception {
        String prof = userOfType("P");
        JSONObject created = ok(postJson(prof, "/assign/plan", JSONObject.of("planName", unique("plan"),
            "planType", "EXT", "planLevel", 3))).getJSONObject("data");
        String planId = created.getString("planId");
        // A new plan starts unpublished as N with no courses, owned by its creator.
        assertEquals("N", created.getString("planStatus"));
        assertEquals(0, created.getIntValue("courseSum"));
        assertEquals(userCodeOf(prof), created.getString("createUser"));

        // an update keeps the status: only publish and delist change it
        ok(putJson(prof, "/assign/plan", JSONObject.of("planId", planId, "planName", "renamed plan",
            "planStatus", "P")));
        JSONObject plan = ok(getJson(prof, "/assign/plan/{planId}", planId)).getJSONObject("data");
        assertEquals("renamed plan", plan.getString("planName"));
        assertEquals("N", plan.getString("planStatus"));
        // planLevel 3 survives the update although it was not sent.
        assertEquals(3, plan.getIntValue("planLevel"));

        // The path takes the plan type and ALL matches every type; isPublished=true keeps only P
        // plans, so this N plan is missing there.
        assertTrue(listed(getJson(prof, "/assign/list/plan/EXT"), "planId", planId));
        assertTrue(listed(getJson(prof, "/assign/list/plan/ALL"), "planId", planId));
        assertFalse(listed(getJson(prof, "/assign/list/plan/PRO"), "planId", planId));
        assertFalse(listed(getJson(prof, "/assign/list/plan/EXT?isPublished=true"), "planId", planId));

        ok(putJson(prof, "/assign/plan/publish", JSONObject.of("planId", planId)));
        assertEquals("P", ok(getJson(prof, "/assign/plan/{planId}", planId)).getJSONObject("data")
            .getString("planStatus"));
        assertTrue(listed(getJson(prof, "/assign/list/plan/EXT?isPublished=true"), "planId", planId));

        ok(putJson(prof, "/assign/plan/delist", JSONObject.of("planId", planId)));
        assertEquals("N", ok(getJson(prof, "/assign/plan/{planId}", planId)).getJSONObject("data")
            .getString("planStatus"));
        // After delist the plan is gone from the published list even under ALL.
        assertFalse(listed(getJson(prof, "/assign/list/plan/ALL?isPublished=true"), "planId", planId));
    }

    @Test
    void courses() throws Exception {
        String prof = userOfType("P");
        String planId = newPlan(prof, "PRO");
        String otherPlan = newPlan(prof, "PRO");
        JSONObject created = ok(postJson(prof, "/assign/course", JSONObject.of("planId", planId,
            "courseTitle", "first course", "courseSerial", 1))).getJSONObject("data");
        String first = created.getString("courseId");
        // A new course has type T and starts unpublished.
        assertEquals("T", created.getString("courseType"));
        assertEquals("N", created.getString("courseStatus"));
        String second = newCourse(prof, planId, 2);
        // courseSum now counts both courses.
        assertEquals(2, ok(getJson(prof, "/assign/plan/{planId}", planId)).getJSONObject("data")
            .getIntValue("courseSum"));

        assertEquals(List.of(first, second), courses(prof, planId).toList(JSONObject.class).stream()
            .map(c -> c.getString("courseId")).toList());

        // As with plans, the courseStatus P sent here is ignored.
        ok(putJson(prof, "/assign/course", JSONObject.of("courseId", first, "courseTitle", "renamed course",
            "courseStatus", "P")));
        JSONObject course = ok(getJson(prof, "/assign/course/{courseId}", first)).getJSONObject("data");
        assertEquals("renamed course", course.getString("courseTitle"));
        assertEquals("N", course.getString("courseStatus"));
        assertEquals(userCodeOf(prof), course.getString("createUser"));

        ok(putJson(prof, "/assign/course/publish", JSONObject.of("courseId", first)));
        assertEquals("P", ok(getJson(prof, "/assign/course/{courseId}", first)).getJSONObject("data")
            .getString("courseStatus"));
        ok(putJson(prof, "/assign/course/delist", JSONObject.of("courseId", first)));
        assertEquals("N", ok(getJson(prof, "/assign/course/{courseId}", first)).getJSONObject("data")
            .getString("courseStatus"));

        // Moving the second course from serial 2 to 1 pushes the first to 2, so the list then
        // starts with the second at serial 1.
        ok(putJson(prof, "/assign/course/move", JSONObject.of("relationId", planId, "objectId", second,
            "fromSerial", 2, "toSerial", 1)));
        assertEquals(second, courses(prof, planId).getJSONObject(0).getString("courseId"));
        assertEquals(1, courses(prof, planId).getJSONObject(0).getIntValue("courseSerial"));

        // a case moves with its course into the other plan
        String caseId = newCase(prof, first, "J", 5);
        ok(putJson(prof, "/assign/course/moveTo", JSONObject.of("courseId", first, "planId", otherPlan)));
        assertEquals(otherPlan, ok(getJson(prof, "/assign/course/{courseId}", first)).getJSONObject("data")
            .getString("planId"));
        // The case's planId follows its course, so moveTo updates the cases as well as the course.
        assertEquals(otherPlan, ok(getJson(prof, "/assign/case/{caseId}", caseId)).getJSONObject("data")
            .getString("planId"));
        // Only the second course is left in the first plan.
        assertEquals(List.of(second), courses(prof, planId).toList(JSONObject.class).stream()
            .map(c -> c.getString("courseId")).toList());

        ok(call(prof, delete("/assign/course/{courseId}", second)));
        assertNull(getJson(prof, "/assign/course/{courseId}", second).get("data"));
        // courseSum falls to 0 because the first course moved out and the second was deleted.
        assertEquals(0, ok(getJson(prof, "/assign/plan/{planId}", planId)).getJSONObject("data")
            .getIntValue("courseSum"));
    }

    @Test
    void cases() throws Exception {
        String prof = userOfType("P");
        String planId = newPlan(prof, "PRO");
        String courseId = newCourse(prof, planId, 1);
        String otherCourse = newCourse(prof, planId, 2);
        String word = unique("word");
        String tag = unique("tag");
        // The request asks for catalog U, yet the created top-level case comes back as C below.
        JSONObject created = ok(postJson(prof, "/assign/case", JSONObject.of("courseId", courseId,
            "caseCatalog", "U", "caseType", "S", "caseTitle", "first case", "caseScore", 10,
            "caseContent", "which one is " + word + " ?", "standardAnswer", "B", "caseTags", tag + ",loop")))
            .getJSONObject("data");
        String first = created.getString("caseId");
        assertEquals("C", created.getString("caseCatalog"));
        // A case made here starts as P, and its planId is taken from its course.
        assertEquals("P", created.getString("caseStatus"));
        assertEquals(planId, created.getString("planId"));
        // The first case in a course takes serial 0.
        assertEquals(0, created.getIntValue("caseSerial"));
        String second = newCase(prof, courseId, "J", 20);
        assertEquals(List.of(first, second), caseOrder(prof, courseId));
        // totalScore sums the case scores: 10 + 20 = 30.
        assertEquals(30, ok(getJson(prof, "/assign/course/{courseId}", courseId)).getJSONObject("data")
            .getIntValue("totalScore"));

        // The unique word in caseContent finds exactly this case.
        JSONObject found = ok(getJson(prof, "/assign/search/case?keyword=" + word)).getJSONObject("data");
        assertEquals(1, found.getJSONObject("pageDesc").getIntValue("totalRows"));
        assertEquals(first, found.getJSONArray("objList").getJSONObject(0).getString("caseId"));
        assertEquals("first case", found.getJSONArray("objList").getJSONObject(0).getString("caseTitle"));
        // caseTags was sent comma-separated, and one of its tags alone finds the case.
        found = ok(getJson(prof, "/assign/search/case?caseTag=" + tag)).getJSONObject("data");
        assertEquals(first, found.getJSONArray("objList").getJSONObject(0).getString("caseId"));
        // With neither keyword nor tag the search is refused with 611.
        assertEquals(611, getJson(prof, "/assign/search/case").getIntValue("code"));

        ok(putJson(prof, "/assign/case", JSONObject.of("caseId", first, "courseId", courseId,
            "caseTitle", "edited case", "caseScore", 15, "caseStatus", "N")));
        JSONObject caseInfo = ok(getJson(prof, "/assign/case/{caseId}", first)).getJSONObject("data");
        assertEquals("edited case", caseInfo.getString("caseTitle"));
        // The caseStatus N sent is ignored, and standardAnswer and content, which were not sent,
        // keep their stored values.
        assertEquals("P", caseInfo.getString("caseStatus"));
        assertEquals("B", caseInfo.getString("standardAnswer"));
        assertEquals("which one is " + word + " ?", caseInfo.getString("caseContent"));
        // Raising the first case from 10 to 15 makes the total 15 + 20 = 35.
        assertEquals(35, ok(getJson(prof, "/assign/course/{courseId}", courseId)).getJSONObject("data")
            .getIntValue("totalScore"));
        // An update naming an unknown case answers 611.
        assertEquals(611, putJson(prof, "/assign/case", JSONObject.of("caseId", unique("none")))
            .getIntValue("code"));

        // A case move needs no fromSerial; toSerial 0 puts the second case first.
        ok(putJson(prof, "/assign/case/move", JSONObject.of("relationId", courseId, "objectId", second,
            "toSerial", 0)));
        assertEquals(List.of(second, first), caseOrder(prof, courseId));

        ok(putJson(prof, "/assign/case/moveTo", JSONObject.of("caseId", second, "courseId", otherCourse)));
        assertEquals(List.of(first), caseOrder(prof, courseId));
        assertEquals(List.of(second), caseOrder(prof, otherCourse));
        // After the move each course totals only its own cases: 15 here and 20 there.
        assertEquals(15, ok(getJson(prof, "/assign/course/{courseId}", courseId)).getJSONObject("data")
            .getIntValue("totalScore"));
        assertEquals(20, ok(getJson(prof, "/assign/course/{courseId}", otherCourse)).getJSONObject("data")
            .getIntValue("totalScore"));

        ok(call(prof, delete("/assign/case/{caseId}", first)));
        assertNull(getJson(prof, "/assign/case/{caseId}", first).get("data"));
        // Deleting the last case leaves an empty order, which caseOrder accepts.
        assertEquals(List.of(), caseOrder(prof, courseId));
    }

    @Test
    void testUnits() throws Exception {
        String prof = userOfType("P");
        String caseId = newCase(prof, newCourse(prof, newPlan(prof, "PRO"), 1), "P", 10);
        // The caller sets testSerial, and the saved unit is echoed back with its input.
        JSONObject saved = ok(postJson(prof, "/assign/test", JSONObject.of("caseId", caseId,
            "testSerial", 0, "testInput", "1 2\n", "testOutput", "3\n"))).getJSONObject("data");
        assertEquals("1 2\n", saved.getString("testInput"));
        ok(postJson(prof, "/assign/test", JSONObject.of("caseId", caseId, "testSerial", 1,
            "testInput", "5 6\n", "testOutput", "11\n")));
        assertEquals(2, testSum(prof, caseId));
        JSONObject unit = testUnit(prof, caseId, 1);
        assertEquals("5 6\n", unit.getString("testInput"));
        assertEquals("11\n", unit.getString("testOutput"));
        // A short input is shown inline, so inputInFile is false.
        assertFalse(unit.getBooleanValue("inputInFile"));

        // For test units, objectId is the case and the serials pick units; moving 1 to 0 swaps the
        // two.
        ok(putJson(prof, "/assign/test/move", JSONObject.of("objectId", caseId, "fromSerial", 1, "toSerial", 0)));
        assertEquals("11\n", testUnit(prof, caseId, 0).getString("testOutput"));
        assertEquals("3\n", testUnit(prof, caseId, 1).getString("testOutput"));

        MockHttpServletResponse input = perform(prof, get("/assign/test/{caseId}/input", caseId).param("serial", "0"));
        assertEquals("5 6\n", input.getContentAsString(StandardCharsets.UTF_8));
        // The download filename carries the unit's serial, input0.txt here and output1.txt below.
        assertTrue(input.getHeader("Content-Disposition").contains("input0.txt"));
        MockHttpServletResponse output = perform(prof, get("/assign/test/{caseId}/output", caseId).param("serial", "1"));
        assertEquals("3\n", output.getContentAsString(StandardCharsets.UTF_8));
        assertTrue(output.getHeader("Content-Disposition").contains("output1.txt"));

        // Deleting serial 0 shifts the other unit down to 0, leaving serial 1 empty.
        ok(call(prof, delete("/assign/test/{caseId}", caseId).param("serial", "0")));
        assertEquals(1, testSum(prof, caseId));
        assertEquals("1 2\n", testUnit(prof, caseId, 0).getString("testInput"));
        assertNull(testUnit(prof, caseId, 1).getString("testInput"));

        // a long input is shown as the start of a file
        ok(postJson(prof, "/assign/test", JSONObject.of("caseId", caseId, "testSerial", 1,
            "testInput", "7".repeat(3000), "testOutput", "7\n")));
        // A 3000-character input is too long to show inline: inputInFile turns true and the view
        // holds only the first 2048 characters.
        unit = testUnit(prof, caseId, 1);
        assertTrue(unit.getBooleanValue("inputInFile"));
        assertEquals("7".repeat(2048), unit.getString("testInput"));
        // A test unit for an unknown case is refused with 611.
        assertEquals(611, postJson(prof, "/assign/test", JSONObject.of("caseId", unique("none"),
            "testInput", "1", "testOutput", "1")).getIntValue("code"));
    }

    @Test
    void testCaseGeneration() throws Exception {
        String prof = userOfType("P");
        String caseId = newCase(prof, newCourse(prof, newPlan(prof, "PRO"), 1), "P", 10);
        // Builds 3 units from serial 0, and data answers the unit count afterwards.
        assertEquals(3, ok(postJson(prof, "/assign/buildTestCase", JSONObject.of("caseId", caseId,
            "buildInput", true, "inputBuilder", INPUT_BUILDER, "buildOutput", true, "outputBuilder", OUTPUT_BUILDER,
            "beginCaseNo", 0, "buildSum", 3))).getIntValue("data"));
        assertEquals(3, testSum(prof, caseId));
        JSONObject unit = testUnit(prof, caseId, 2);
        // Unit 2 came from n = 2: input "2 3", output 2 + 3 = 5.
        assertEquals("2 3", unit.getString("testInput").trim());
        assertEquals("5", unit.getString("testOutput").trim());

        // The builder sources and settings are stored per case and read back, with the professor
        // as lastUpdateUser.
        JSONObject builder = ok(getJson(prof, "/assign/caseBuilder/{caseId}", caseId)).getJSONObject("data");
        assertEquals(INPUT_BUILDER, builder.getString("inputBuilder"));
        assertEquals(OUTPUT_BUILDER, builder.getString("outputBuilder"));
        assertTrue(builder.getBooleanValue("buildInput"));
        assertEquals(3, builder.getIntValue("buildSum"));
        assertEquals(userCodeOf(prof), builder.getString("lastUpdateUser"));
    }

    @Test
    void testCaseGenerationLimits() throws Exception {
        String prof = userOfType("P");
        String caseId = newCase(prof, newCourse(prof, newPlan(prof, "PRO"), 1), "P", 10);
        JSONObject build = JSONObject.of("caseId", caseId, "buildInput", true, "inputBuilder", INPUT_BUILDER,
            "buildOutput", true, "outputBuilder", OUTPUT_BUILDER, "beginCaseNo", 0, "buildSum", 2);
        // The first run makes serials 0 and 1.
        assertEquals(2, ok(postJson(prof, "/assign/buildTestCase", build)).getIntValue("data"));
        // a start past the existing tests goes on from the last one, leaving no gap
        build.put("beginCaseNo", 7);
        // beginCaseNo 7 lies past the last serial, 1, so generation goes on at 2 and makes serials
        // 2 and 3: 4 units in all.
        assertEquals(4, ok(postJson(prof, "/assign/buildTestCase", build)).getIntValue("data"));
        assertEquals("2 3", testUnit(prof, caseId, 2).getString("testInput").trim());
        // Serial 3 gives input "3 4" and output 7.
        assertEquals("7", testUnit(prof, caseId, 3).getString("testOutput").trim());
        // at most 50 tests
        build.put("beginCaseNo", 0);
        build.put("buildSum", 60);
        // Asking for 60 from serial 0 stops at 50 units, serials 0 to 49.
        assertEquals(50, ok(postJson(prof, "/assign/buildTestCase", build)).getIntValue("data"));
        // Serial 49 gives 49 + 50 = 99.
        assertEquals("99", testUnit(prof, caseId, 49).getString("testOutput").trim());
        assertNull(testUnit(prof, caseId, 50).getString("testInput"));
        // nothing to build answers the count as it is
        build.put("buildInput", false);
        build.put("buildOutput", false);
        // With both builds off nothing is generated, and data still answers 50.
        assertEquals(50, ok(postJson(prof, "/assign/buildTestCase", build)).getIntValue("data"));

        build.put("buildInput", true);
        build.put("inputBuilder", "int main( { return 0; }");
        // The input builder does not compile, so the answer is 713 with a message that starts with
        // the field name inputBuilder.
        JSONObject failed = postJson(prof, "/assign/buildTestCase", build);
        assertEquals(713, failed.getIntValue("code"));
        assertTrue(failed.getString("message").startsWith("inputBuilder"), failed::toString);
    }

    @Test
    void courseSerialsStayDistinctAndOrdered() throws Exception {
        String prof = userOfType("P");
        String planId = newPlan(prof, "PRO");
        String a = newCourse(prof, planId, 1);
        String b = newCourse(prof, planId, 2);
        String c = newCourse(prof, planId, 3);
        // inserting at a taken serial pushes that course and the following ones up
        String d = newCourse(prof, planId, 2);
        // The four courses now hold serials 1 to 4 in the order a, d, b, c.
        assertCourses(prof, planId, List.of(a, d, b, c));
        // down the list and back up
        ok(putJson(prof, "/assign/course/move", JSONObject.of("relationId", planId, "objectId", a,
            "fromSerial", 1, "toSerial", 3)));
        // Moving a from 1 to 3 shifts d and b down to 1 and 2.
        assertCourses(prof, planId, List.of(d, b, a, c));
        ok(putJson(prof, "/assign/course/move", JSONObject.of("relationId", planId, "objectId", c,
            "fromSerial", 4, "toSerial", 1)));
        // Moving c from 4 to 1 puts it first and shifts the others up by one.
        assertCourses(prof, planId, List.of(c, d, b, a));
    }

    /**
     * Checks both the order and that the serials are exactly 1 to 4, so it fits only four-course
     * plans.
     */
    private void assertCourses(String token, String planId, List<String> courseIds) throws Exception {
        JSONArray listed = courses(token, planId);
        assertEquals(courseIds, listed.toList(JSONObject.class).stream().map(c -> c.getString("courseId")).toList());
        assertEquals(List.of(1, 2, 3, 4), listed.toList(JSONObject.class).stream()
            .map(c -> c.getInteger("courseSerial")).toList());
    }

    @Test
    void caseSerialsStayDistinctAndOrdered() throws Exception {
        String prof = userOfType("P");
        String planId = newPlan(prof, "PRO");
        String courseId = newCourse(prof, planId, 1);
        String otherCourse = newCourse(prof, planId, 2);
        // Every case scores 1; these checks look only at serial order.
        String a = newCase(prof, courseId, "J", 1);
        String b = newCase(prof, courseId, "J", 1);
        String c = newCase(prof, courseId, "J", 1);
        String d = newCase(prof, courseId, "J", 1);
        String e = newCase(prof, otherCourse, "J", 1);
        // Moving d from 3 to 0 shifts a, b and c up by one.
        ok(putJson(prof, "/assign/case/move", JSONObject.of("relationId", courseId, "objectId", d, "toSerial", 0)));
        assertEquals(List.of(d, a, b, c), caseOrder(prof, courseId));
        // Moving d from 0 to 2 shifts a and b back down, leaving c at 3.
        ok(putJson(prof, "/assign/case/move", JSONObject.of("relationId", courseId, "objectId", d, "toSerial", 2)));
        assertEquals(List.of(a, b, d, c), caseOrder(prof, courseId));
        // moving out closes the gap and appends in the target; a copy is appended too
        ok(putJson(prof, "/assign/case/moveTo", JSONObject.of("caseId", b, "courseId", otherCourse)));
        assertEquals(List.of(a, d, c), caseOrder(prof, courseId));
        // copyTo with the case's own course keeps a where it is and appends a copy with a new id
        // at serial 3.
        ok(putJson(prof, "/assign/case/moveTo", JSONObject.of("caseId", a, "courseId", courseId, "copyTo", true)));
        List<String> copied = caseOrder(prof, courseId);
        assertEquals(List.of(a, d, c), copied.subList(0, 3));
        assertEquals(4, copied.size());
        // e was made in the other course first, so b comes after it.
        assertEquals(List.of(e, b), caseOrder(prof, otherCourse));
        ok(call(prof, delete("/assign/case/{caseId}", d)));
        // Deleting d closes its gap: a, c and the copy hold 0, 1, 2.
        assertEquals(List.of(a, c, copied.get(3)), caseOrder(prof, courseId));
        // moving onto its own course without copying is refused
        assertEquals(500, putJson(prof, "/assign/case/moveTo", JSONObject.of("caseId", a, "courseId", courseId))
            .getIntValue("code"));
    }

    @Test
    void compoundCasesAndRefusals() throws Exception {
        String prof = userOfType("P");
        String planId = newPlan(prof, "PRO");
        String courseId = newCourse(prof, planId, 1);
        // Created with score 0 as type C; its score is later summed from its sub-cases.
        String compound = newCase(prof, courseId, "C", 0);
        // A sub-case, catalog S, with no preCaseId is refused with 611.
        assertEquals(611, postJson(prof, "/assign/case", JSONObject.of("courseId", courseId,
            "caseCatalog", "S", "caseType", "S")).getIntValue("code"));
        // A case with no courseId is refused with 611.
        assertEquals(611, postJson(prof, "/assign/case", JSONObject.of("caseType", "S")).getIntValue("code"));
        String sub0 = newCase(prof, JSONObject.of("courseId", courseId, "caseCatalog", "S", "caseType", "S",
            "preCaseId", compound, "caseScore", 4));
        String sub1 = newCase(prof, JSONObject.of("courseId", courseId, "caseCatalog", "S", "caseType", "J",
            "preCaseId", compound, "caseScore", 6));
        JSONObject caseInfo = ok(getJson(prof, "/assign/case/{caseId}", compound)).getJSONObject("data");
        // The compound score is the sum of its sub-cases: 4 + 6 = 10.
        assertEquals(10, caseInfo.getIntValue("caseScore"));
        assertEquals(List.of(sub0, sub1), caseInfo.getJSONArray("subCases").toList(JSONObject.class).stream()
            .map(s -> s.getString("caseId")).toList());
        // Moving a sub-case reorders the compound's subCases, although relationId names the
        // course.
        ok(putJson(prof, "/assign/case/move", JSONObject.of("relationId", courseId, "objectId", sub1, "toSerial", 0)));
        caseInfo = ok(getJson(prof, "/assign/case/{caseId}", compound)).getJSONObject("data");
        assertEquals(List.of(sub1, sub0), caseInfo.getJSONArray("subCases").toList(JSONObject.class).stream()
            .map(s -> s.getString("caseId")).toList());
        // The top-level order still holds only the compound case.
        assertEquals(List.of(compound), caseOrder(prof, courseId));
        // Moving a sub-case to another course answers 500.
        assertEquals(500, putJson(prof, "/assign/case/moveTo", JSONObject.of("caseId", sub0,
            "courseId", newCourse(prof, planId, 2))).getIntValue("code"));

        // the compound case, and then the course, go only once emptied
        assertEquals(611, call(prof, delete("/assign/case/{caseId}", compound)).getIntValue("code"));
        ok(call(prof, delete("/assign/case/{caseId}", sub1)));
        // With sub1 gone, the compound score falls to sub0's 4.
        assertEquals(4, ok(getJson(prof, "/assign/case/{caseId}", compound)).getJSONObject("data")
            .getIntValue("caseScore"));
        ok(call(prof, delete("/assign/case/{caseId}", sub0)));
        // The course still holds the compound case, so it cannot be deleted yet.
        assertEquals(611, call(prof, delete("/assign/course/{courseId}", courseId)).getIntValue("code"));
        ok(call(prof, delete("/assign/case/{caseId}", compound)));
        ok(call(prof, delete("/assign/course/{courseId}", courseId)));
        // A course with no planId is refused with 611.
        assertEquals(611, postJson(prof, "/assign/course", JSONObject.of("courseTitle", "no plan")).getIntValue("code"));
    }
}
