/*
 * Covers the coach studio, where a coach of type C keeps private courses and cases that other
 * coaches cannot change, and where the public studio lists hold only published items. Publishing
 * comes from outside the studio: a professor's course publish under /assign, or an operator's
 * audit under /piazza. A published case then refuses deletion with 611. Fields that would set the
 * plan, course type, catalog or status are overridden by the server, as the returned values show.
 */
package com.drarovia.training;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CoachStudioControllerTest extends TrainingTestSupport {

    /**
     * True when any row holds value under key; used for both presence and absence checks.
     */
    private static boolean holds(JSONArray rows, String key, String value) {
        return rows.stream().anyMatch(row -> value.equals(((JSONObject) row).getString(key)));
    }

    /**
     * Every course here gets serial 1, since nothing below depends on course order.
     */
    private String newCourse(String coach) throws Exception {
        return postJson(coach, "/studio/course", JSONObject.of("courseTitle", unique("bank"), "courseSerial", 1))
            .getJSONObject("data").getString("courseId");
    }

    private String newCase(String coach, String courseId) throws Exception {
        return postJson(coach, "/studio/case", JSONObject.of("courseId", courseId, "caseTitle", unique("case"),
            "caseContent", "Print 42.")).getJSONObject("data").getString("caseId");
    }

    @Test
    void coachKeepsPrivateCourses() throws Exception {
        String coach = userOfType("C");
        String coachCode = userCodeOf(coach);
        JSONObject course = postJson(coach, "/studio/course", JSONObject.of("courseTitle", unique("bank"),
            "courseSerial", 1, "planId", "PRO")).getJSONObject("data");
        // The PRO plan sent in is replaced by private, and the course type is set to T.
        assertEquals("private", course.getString("planId"));
        assertEquals("T", course.getString("courseType"));
        String courseId = course.getString("courseId");
        assertEquals(0, putCode(coach, "/studio/course", JSONObject.of("courseId", courseId, "courseTitle", "renamed")));
        // The owned list filters by title, so the new title finds the renamed course.
        assertTrue(holds(list(coach, "/studio/owned/course?courseTitle=renamed"), "courseId", courseId));

        JSONObject caseInfo = postJson(coach, "/studio/case", JSONObject.of("courseId", courseId,
            "caseTitle", unique("case"), "caseCatalog", "C")).getJSONObject("data");
        // A top-level case asked for as catalog C is stored as U, and it starts in status S.
        assertEquals("U", caseInfo.getString("caseCatalog"));
        assertEquals("S", caseInfo.getString("caseStatus"));
        String caseId = caseInfo.getString("caseId");
        assertEquals(0, putCode(coach, "/studio/case", JSONObject.of("caseId", caseId, "courseId", courseId,
            "caseTitle", "edited")));
        String otherCourse = newCourse(coach);
        assertEquals(0, putCode(coach, "/studio/case/move", JSONObject.of("caseId", caseId, "courseId", otherCourse)));
        JSONObject stored = getJson(coach, "/studio/case/{caseId}", caseId).getJSONObject("data");
        assertEquals("edited", stored.getString("caseTitle"));
        assertEquals(otherCourse, stored.getString("courseId"));
        // Moving the case keeps it in the private plan.
        assertEquals("private", stored.getString("planId"));
        // the public lists hold only what is published
        assertEquals(0, getJson(coach, "/studio/list/case?createUser=" + coachCode)
            .getJSONObject("data").getJSONObject("pageDesc").getIntValue("totalRows"));
        // A professor publishes the second course through the assign API; the answer is not
        // checked, and the listing below shows the result.
        putJson(userOfType("P"), "/assign/course/publish", JSONObject.of("courseId", otherCourse));
        JSONArray published = list(coach, "/studio/list/course?createUser=" + coachCode);
        assertTrue(holds(published, "courseId", otherCourse));
        // The first course was never published, so it stays out of the public list.
        assertFalse(holds(published, "courseId", courseId));

        assertEquals(0, deleteCode(coach, "/studio/case/" + caseId));
        // A deleted case reads back with no data.
        assertNull(getJson(coach, "/studio/case/{caseId}", caseId).get("data"));
        assertEquals(0, deleteCode(coach, "/studio/course/" + courseId));
        assertFalse(holds(list(coach, "/studio/owned/course"), "courseId", courseId));
    }

    @Test
    void coachChangesOnlyOwnUnpublishedCases() throws Exception {
        String coach = userOfType("C");
        String courseId = newCourse(coach);
        String caseId = newCase(coach, courseId);
        String other = userOfType("C");
        assertEquals(403, putCode(other, "/studio/course", JSONObject.of("courseId", courseId, "courseTitle", "x")));
        assertEquals(403, deleteCode(other, "/studio/course/" + courseId));
        assertEquals(403, putCode(other, "/studio/case", JSONObject.of("caseId", caseId, "caseTitle", "x")));
        assertEquals(403, putCode(other, "/studio/case/move", JSONObject.of("caseId", caseId, "courseId", courseId)));
        assertEquals(403, deleteCode(other, "/studio/case/" + caseId));
        // An unknown case id answers 604, apart from the 403 a stranger gets for a real one.
        assertEquals(604, deleteCode(coach, "/studio/case/" + unique("nocase")));
        // A sub-case, catalog S, with no preCaseId is refused with 611.
        assertEquals(611, postJson(coach, "/studio/case", JSONObject.of("courseId", courseId, "caseCatalog", "S"))
            .getIntValue("code"));
        // cases go only into the coach's own courses
        String otherCourse = newCourse(other);
        assertEquals(403, postJson(coach, "/studio/case", JSONObject.of("courseId", otherCourse)).getIntValue("code"));
        assertEquals(403, putCode(coach, "/studio/case/move", JSONObject.of("caseId", caseId, "courseId", otherCourse)));
        // a sub-case stays one when edited
        String subCase = postJson(coach, "/studio/case", JSONObject.of("courseId", courseId, "caseCatalog", "S",
            "preCaseId", caseId)).getJSONObject("data").getString("caseId");
        assertEquals(0, putCode(coach, "/studio/case", JSONObject.of("caseId", subCase, "caseTitle", "part")));
        // The edit sent no catalog, and the stored value is still S rather than the U a top-level
        // case gets.
        assertEquals("S", getJson(coach, "/studio/case/{caseId}", subCase).getJSONObject("data").getString("caseCatalog"));

        // a case published through the piazza review is listed and kept
        postJson(coach, "/piazza/apply", JSONObject.of("caseId", caseId));
        // A studio case goes through the same apply and audit as a piazza case; neither answer is
        // checked here.
        postJson(userOfType("O"), "/piazza/audit", JSONObject.of("relObjectId", caseId));
        assertTrue(holds(list(coach, "/studio/list/case?createUser=" + userCodeOf(coach)), "caseId", caseId));
        // Once published, the case is kept.
        assertEquals(611, deleteCode(coach, "/studio/case/" + caseId));
    }
}
