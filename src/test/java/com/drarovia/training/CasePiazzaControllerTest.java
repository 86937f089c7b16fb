/*
 * Drives the piazza workflow: a plain user writes courses and cases, applies to publish a case,
 * and an operator audits or rejects it. Ownership is checked at each step: other users get 403 or
 * 611, and moves and edits cannot change a case's status or author. The operator's decision
 * reaches the author through the notification list, which notice searches by case id. The status
 * letters traced here are S before review, R after a rejection and P after a passed audit, and a P
 * case refuses deletion.
 */
package com.drarovia.training;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CasePiazzaControllerTest extends TrainingTestSupport {

    /**
     * Returns the first row whose key holds value, or null; value is the receiver of equals, so a
     * row lacking the key simply does not match.
     */
    private static JSONObject find(JSONArray rows, String key, String value) {
        return (JSONObject) rows.stream().filter(row -> value.equals(((JSONObject) row).getString(key)))
            .findFirst().orElse(null);
    }

    private String newCourse(String user) throws Exception {
        return postJson(user, "/piazza/course", JSONObject.of("courseTitle", unique("mine")))
            .getJSONObject("data").getString("courseId");
    }

    private String newCase(String user, String courseId) throws Exception {
        return postJson(user, "/piazza/case", JSONObject.of("courseId", courseId, "caseTitle", unique("case"),
            "caseContent", "Sum two numbers.")).getJSONObject("data").getString("caseId");
    }

    private String caseStatus(String token, String caseId) throws Exception {
        return getJson(token, "/piazza/case/{caseId}", caseId).getJSONObject("data").getString("caseStatus");
    }

    /** The author's notice about the case. */
    private JSONObject notice(String user, String caseId) throws Exception {
        return find(list(user, "/operation/userNotify"), "relOptId", caseId);
    }

    @Test
    void userCasePublishedAfterAudit() throws Exception {
        String user = userOfType("U");
        String userCode = userCodeOf(user);
        JSONObject course = postJson(user, "/piazza/course", JSONObject.of("courseTitle", unique("mine")))
            .getJSONObject("data");
        // Courses made here land in the plan "piazza" whatever the request holds.
        assertEquals("piazza", course.getString("planId"));
        String courseId = course.getString("courseId");
        assertEquals(0, putCode(user, "/piazza/course", JSONObject.of("courseId", courseId, "courseTitle", "renamed")));
        String caseId = newCase(user, courseId);
        assertEquals(0, putCode(user, "/piazza/case", JSONObject.of("caseId", caseId, "caseTitle", "edited")));
        String otherCourse = newCourse(user);
        // The move empties the first course, which is why its delete below answers 0.
        assertEquals(0, putCode(user, "/piazza/case/move", JSONObject.of("caseId", caseId, "courseId", otherCourse)));
        JSONObject owned = find(list(user, "/piazza/owner"), "caseId", caseId);
        assertEquals("edited", owned.getString("caseTitle"));
        assertEquals(otherCourse, owned.getString("courseId"));
        assertEquals(0, deleteCode(user, "/piazza/course/" + courseId));

        assertEquals(0, postJson(user, "/piazza/apply", JSONObject.of("caseId", caseId)).getIntValue("code"));
        String operator = userOfType("O");
        // The operator finds the applied case in the review list filtered by its author's user
        // code.
        assertNotNull(find(list(operator, "/piazza/review?createUser=" + userCode), "caseId", caseId));
        assertEquals(0, postJson(operator, "/piazza/audit", JSONObject.of("relObjectId", caseId,
            "feedbackContent", "Well posed.")).getIntValue("code"));
        assertEquals("P", caseStatus(user, caseId));
        assertNotNull(find(list(user, "/piazza/list?createUser=" + userCode), "caseId", caseId));
        JSONObject notice = notice(user, caseId);
        // The subject carries the case title as last edited.
        assertEquals("您提交的题目 edited 公开审核通过！", notice.getString("notifySubject"));
        // The operator's feedback text closes the notice content.
        assertTrue(notice.getString("notifyContent").endsWith("Well posed."));
        // a published case is kept
        assertEquals(611, deleteCode(user, "/piazza/case/" + caseId));
    }

    @Test
    void rejectedCaseGoesBackToItsAuthor() throws Exception {
        String user = userOfType("U");
        String courseId = newCourse(user);
        String caseId = newCase(user, courseId);
        String other = userOfType("U");
        // Only the author may apply; a stranger gets 611 here and 403 for edit and delete.
        assertEquals(611, postJson(other, "/piazza/apply", JSONObject.of("caseId", caseId)).getIntValue("code"));
        assertEquals(403, putCode(other, "/piazza/case", JSONObject.of("caseId", caseId, "caseTitle", "x")));
        assertEquals(403, deleteCode(other, "/piazza/case/" + caseId));
        // a case goes only into its author's courses, and a move neither publishes nor gives it away
        String otherCourse = newCourse(other);
        assertEquals(403, postJson(user, "/piazza/case", JSONObject.of("courseId", otherCourse, "caseTitle", "x"))
            .getIntValue("code"));
        assertEquals(403, putCode(user, "/piazza/case/move", JSONObject.of("caseId", caseId, "courseId", otherCourse)));
        // The extra caseStatus and createUser fields are ignored: the case stays S and the other
        // user still cannot edit it.
        assertEquals(0, putCode(user, "/piazza/case/move", JSONObject.of("caseId", caseId, "courseId", courseId,
            "caseStatus", "P", "createUser", userCodeOf(other))));
        assertEquals("S", caseStatus(user, caseId));
        assertEquals(403, putCode(other, "/piazza/case", JSONObject.of("caseId", caseId, "caseTitle", "x")));
        // The apply answer is not checked; what the test measures is who may reject afterwards.
        postJson(user, "/piazza/apply", JSONObject.of("caseId", caseId));
        // Another plain user cannot reject; the reject below comes from an operator of type O.
        assertEquals(403, postJson(other, "/piazza/reject", JSONObject.of("relObjectId", caseId)).getIntValue("code"));

        assertEquals(0, postJson(userOfType("O"), "/piazza/reject", JSONObject.of("relObjectId", caseId))
            .getIntValue("code"));
        assertEquals("R", caseStatus(user, caseId));
        // With no feedback sent, the content holds the fixed texts alone.
        assertEquals("您提交的题目公开审核未获通过！\n题目公开审核未获通过！", notice(user, caseId).getString("notifyContent"));
        // the author edits it again, or drops it
        assertEquals(0, putCode(user, "/piazza/case", JSONObject.of("caseId", caseId, "caseTitle", "again")));
        assertEquals("S", caseStatus(user, caseId));
        // Unlike a published case, a rejected one can be deleted by its author.
        assertEquals(0, deleteCode(user, "/piazza/case/" + caseId));
        assertEquals(0, deleteCode(user, "/piazza/course/" + courseId));
    }
}
