/*
 * Drives the /operation endpoints as users of several types, each made fresh by userOfType.
 * Experiences on a case go through saving, editing, applying, withdrawal, audit or rejection, and
 * then rating by other users. System notices go from draft to publication, and each user then
 * reads or deletes them. Feedback collects replies from both sides and is closed by its author.
 * The helpers build a case for a professor, save an experience and publish a notice, and later
 * checks read answers from "code", "data" and, for paged lists, data.objList. Status letters are
 * compared as the server stores them.
 */
package com.drarovia.training;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

class OperationControllerTest extends TrainingTestSupport {


    /**
     * Paged answers keep their entries under data.objList, not directly under data.
     */
    private static JSONArray objList(JSONObject answer) {
        return answer.getJSONObject("data").getJSONArray("objList");
    }

    /** The entry of the list whose field has the value, or null. */
    private static JSONObject find(JSONArray list, String field, String value) {
        // Only the first match is answered; value.equals lets an entry without the field simply
        // not match, but value itself must not be null.
        return list.stream().map(JSONObject.class::cast)
            .filter(o -> value.equals(o.getString(field))).findFirst().orElse(null);
    }

    /** A case of a new plan and course, made by the professor; answers its id. */
    private String newCase(String professor, String caseTitle) throws Exception {
        // The plan and course are made but not published, and no answer code is checked on the
        // way. Type Q is sent with no score or answer, since these tests only need a case id to
        // hang experiences and feedback on.
        String planId = postJson(professor, "/assign/plan", JSONObject.of("planName", unique("plan"),
            "planType", "PRO")).getJSONObject("data").getString("planId");
        String courseId = postJson(professor, "/assign/course", JSONObject.of("planId", planId,
            "courseSerial", 1, "courseTitle", unique("course"))).getJSONObject("data").getString("courseId");
        return postJson(professor, "/assign/case", JSONObject.of("courseId", courseId, "caseTitle", caseTitle,
            "caseType", "Q")).getJSONObject("data").getString("caseId");
    }

    private String newExperience(String token, String caseId, String title) throws Exception {
        // relObjectId ties the experience to the case, and that is how the case-scoped lists below
        // find it.
        JSONObject saved = postJson(token, "/operation/exp", JSONObject.of("experienceTitle", title,
            "experienceContent", "first draft", "relObjectId", caseId));
        // Checking the code here makes a refused save fail at once, rather than later as a null
        // id.
        assertEquals(0, saved.getIntValue("code"), saved.toString());
        return saved.getJSONObject("data").getString("experienceId");
    }

    /** A system notice published by a new operator to every user of the type; answers its id. */
    private String publishNotify(String subject, String userType) throws Exception {
        // Each call makes its own operator, so the notice's editor is never the operator a test
        // holds.
        String operator = userOfType("O");
        String notifyId = postJson(operator, "/operation/notify", JSONObject.of("notifyType", "S",
            "notifySubject", subject, "notifyContent", subject + " text")).getJSONObject("data").getString("notifyId");
        // notifyUserType at publish decides which users' notice lists get it; the publish answer
        // must be 0.
        assertEquals(0, putJson(operator, "/operation/notify/publish", JSONObject.of("notifyId", notifyId,
            "notifyUserType", userType)).getIntValue("code"));
        return notifyId;
    }

    @Test
    void experienceReviewAndRating() throws Exception {
        String professor = userOfType("P");
        String caseTitle = unique("case");
        String caseId = newCase(professor, caseTitle);
        String author = userOfType("U");
        String title = unique("exp");
        String expId = newExperience(author, caseId, title);
        assertEquals(0, putJson(author, "/operation/exp", JSONObject.of("experienceId", expId,
            "experienceTitle", title, "experienceContent", "edited")).getIntValue("code"));
        JSONObject stored = getJson(author, "/operation/exp/{expId}", expId).getJSONObject("data");
        assertEquals("edited", stored.getString("experienceContent"));
        // A saved or edited experience stays at status S until applied.
        assertEquals("S", stored.getString("experienceStatus"));
        assertEquals(expId, getJson(author, "/operation/userExps/{caseId}", caseId).getJSONArray("data")
            .getJSONObject(0).getString("experienceId"));

        postJson(author, "/operation/exp/apply", JSONObject.of("experienceId", expId));
        // After applying, the professor's review list for the case shows it at status A, joined
        // with the case title.
        JSONObject review = find(objList(getJson(professor, "/operation/reviewExps?caseId=" + caseId)),
            "experienceId", expId);
        assertEquals("A", review.getString("experienceStatus"));
        assertEquals(caseTitle, review.getString("caseTitle"));
        // The audit publishes it (status P) and sends the author a notice whose relOptId is the
        // experience id and whose subject holds the title.
        postJson(professor, "/operation/exp/audit", JSONObject.of("experienceId", expId,
            "userCode", userCodeOf(author), "experienceTitle", title));
        assertEquals("P", getJson(author, "/operation/exp/{expId}", expId).getJSONObject("data")
            .getString("experienceStatus"));
        // The author's own list for the case no longer includes it once it is published.
        assertTrue(getJson(author, "/operation/userExps/{caseId}", caseId).getJSONArray("data").isEmpty());
        JSONObject notice = find(objList(getJson(author, "/operation/userNotify")), "relOptId", expId);
        assertTrue(notice.getString("notifySubject").contains(title));

        String rater = userOfType("U");
        // The rating goes under profitId, the experience id.
        assertEquals(0, postJson(rater, "/operation/ratingExp", JSONObject.of("profitId", expId,
            "userRating", 4)).getIntValue("code"));
        postJson(professor, "/operation/ratingExp", JSONObject.of("profitId", expId, "userRating", 5));
        JSONObject shown = getJson(rater, "/operation/publicExp/{caseId}", caseId).getJSONArray("data")
            .getJSONObject(0);
        assertEquals(expId, shown.getString("experienceId"));
        // Two ratings, 4 and 5, give rateTimes 2, rateSum 9 and avgRating 9 / 2 = 4.5.
        assertEquals(2, shown.getIntValue("rateTimes"));
        assertEquals(9, shown.getIntValue("rateSum"));
        assertEquals(4.5, shown.getDoubleValue("avgRating"), 0.001);
        // hasRated and userRating describe the asking user, so the rater sees its own 4, not the
        // professor's 5.
        assertEquals(true, shown.getBoolean("hasRated"));
        assertEquals(4, shown.getIntValue("userRating"));
    }

    @Test
    void experienceRules() throws Exception {
        String professor = userOfType("P");
        String caseId = newCase(professor, unique("case"));
        String author = userOfType("U");
        String expId = newExperience(author, caseId, unique("exp"));
        // one private note per case
        assertEquals(611, postJson(author, "/operation/exp", JSONObject.of("experienceTitle", "again",
            "relObjectId", caseId)).getIntValue("code"));
        // only the author applies, and only an applied experience is withdrawn
        String other = userOfType("U");
        assertEquals(611, postJson(other, "/operation/exp/apply", JSONObject.of("experienceId", expId))
            .getIntValue("code"));
        // Another user cannot edit the experience either.
        assertEquals(611, putJson(other, "/operation/exp", JSONObject.of("experienceId", expId,
            "experienceContent", "not mine")).getIntValue("code"));
        // The author's withdraw is refused while the experience is still at S, before any apply.
        assertEquals(611, postJson(author, "/operation/exp/withdraw", JSONObject.of("experienceId", expId))
            .getIntValue("code"));
        postJson(author, "/operation/exp/apply", JSONObject.of("experienceId", expId));
        postJson(author, "/operation/exp/withdraw", JSONObject.of("experienceId", expId));
        // A withdrawal after applying takes it to D, and the next apply starts again from there.
        assertEquals("D", getJson(author, "/operation/exp/{expId}", expId).getJSONObject("data")
            .getString("experienceStatus"));
        // a rejected experience stays out of the public list; a published one can be neither edited
        // nor deleted, and is rated once by each user
        postJson(author, "/operation/exp/apply", JSONObject.of("experienceId", expId));
        // The rejection names the author by userCode and takes the experience to R.
        postJson(professor, "/operation/exp/reject", JSONObject.of("experienceId", expId,
            "userCode", userCodeOf(author)));
        assertEquals("R", getJson(author, "/operation/exp/{expId}", expId).getJSONObject("data")
            .getString("experienceStatus"));
        assertTrue(getJson(other, "/operation/publicExp/{caseId}", caseId).getJSONArray("data").isEmpty());
        // The audit's answer is not checked here; the refused edit and delete below rely on this
        // call having published it.
        postJson(professor, "/operation/exp/audit", JSONObject.of("experienceId", expId,
            "userCode", userCodeOf(author)));
        assertEquals(611, putJson(author, "/operation/exp", JSONObject.of("experienceId", expId,
            "experienceContent", "changed")).getIntValue("code"));
        assertEquals(611, call(author, delete("/operation/exp/{expId}", expId)).getIntValue("code"));
        // The first rating by this user is accepted, so the second, with a different score, is
        // refused.
        postJson(other, "/operation/ratingExp", JSONObject.of("profitId", expId, "userRating", 3));
        assertEquals(611, postJson(other, "/operation/ratingExp", JSONObject.of("profitId", expId,
            "userRating", 5)).getIntValue("code"));
        // the author deletes a private note, nobody else does
        String note = newExperience(other, caseId, unique("exp"));
        // The note belongs to other, so the author's delete is refused while the owner's succeeds.
        assertEquals(611, call(author, delete("/operation/exp/{expId}", note)).getIntValue("code"));
        assertEquals(0, call(other, delete("/operation/exp/{expId}", note)).getIntValue("code"));
        // A deleted experience reads back with no data rather than an error code.
        assertNull(getJson(other, "/operation/exp/{expId}", note).get("data"));
    }

    @Test
    void systemNotifications() throws Exception {
        String operator = userOfType("O");
        String subject = unique("notice");
        JSONObject draft = postJson(operator, "/operation/notify", JSONObject.of("notifyType", "S",
            "notifySubject", subject, "notifyContent", "draft")).getJSONObject("data");
        String notifyId = draft.getString("notifyId");
        // A new notice is a draft (D), and its editor is recorded as the operator who made it.
        assertEquals("D", draft.getString("notifyStatus"));
        assertEquals(userCodeOf(operator), draft.getString("editUserCode"));
        assertEquals(0, putJson(operator, "/operation/notify", JSONObject.of("notifyId", notifyId,
            "notifyContent", "changed")).getIntValue("code"));
        // Filtering the list by notifyId leaves a single entry, the edited draft.
        JSONObject listed = objList(getJson(operator, "/operation/notify?notifyId=" + notifyId)).getJSONObject(0);
        assertEquals("changed", listed.getString("notifyContent"));
        assertEquals(subject, listed.getString("notifySubject"));
        assertEquals(0, call(operator, delete("/operation/notify/{id}", notifyId)).getIntValue("code"));
        assertTrue(objList(getJson(operator, "/operation/notify?notifyId=" + notifyId)).isEmpty());

        // The deleted draft can no longer be published.
        assertEquals(611, putJson(operator, "/operation/notify/publish", JSONObject.of("notifyId", notifyId))
            .getIntValue("code"));
        String coach = userOfType("C");
        String published = publishNotify(subject, "C");
        JSONObject formal = objList(getJson(operator, "/operation/notify?notifyId=" + published)).getJSONObject(0);
        // Publishing moves the notice to F and records the target user type, C.
        assertEquals("F", formal.getString("notifyStatus"));
        assertEquals("C", formal.getString("notifyUserType"));
        assertEquals(subject, find(objList(getJson(coach, "/operation/userNotify")), "notifyId", published)
            .getString("notifySubject"));
        // Once published, the notice can be neither deleted nor edited.
        assertEquals(611, call(operator, delete("/operation/notify/{id}", published)).getIntValue("code"));
        assertEquals(611, putJson(operator, "/operation/notify", JSONObject.of("notifyId", published,
            "notifyContent", "changed")).getIntValue("code"));
        // A coach asking the operator list gets code 403 in the body.
        assertEquals(403, getJson(coach, "/operation/notify").getIntValue("code"));
    }

    @Test
    void userNotifications() throws Exception {
        String coach = userOfType("C");
        String notifyId = publishNotify(unique("notice"), "C");
        // unreadNotifyCount and the count under S, the notice type used here, are at least one,
        // since earlier notices sent to type C may also be counted.
        JSONObject stat = getJson(coach, "/operation/statUserNotify").getJSONObject("data");
        int unread = stat.getIntValue("unreadNotifyCount");
        assertTrue(unread >= 1 && stat.getIntValue("S") >= 1, stat.toString());
        assertEquals("U", find(objList(getJson(coach, "/operation/userNotify?unreadOnly=true")),
            "notifyId", notifyId).getString("readStatus"));

        // Marking the notice read drops it from the unread-only list and sets readStatus R and
        // readingTime.
        assertEquals(0, call(coach, post("/operation/readUserNotify/{id}", notifyId)).getIntValue("code"));
        assertNull(find(objList(getJson(coach, "/operation/userNotify?unreadOnly=true")), "notifyId", notifyId));
        JSONObject read = find(objList(getJson(coach, "/operation/userNotify")), "notifyId", notifyId);
        assertEquals("R", read.getString("readStatus"));
        assertTrue(read.get("readingTime") != null);
        // The unread count falls by exactly one from the value taken before reading.
        assertEquals(unread - 1, getJson(coach, "/operation/statUserNotify").getJSONObject("data")
            .getIntValue("unreadNotifyCount"));

        // another user's delete leaves the notice in place
        call(userOfType("U"), delete("/operation/deleteUserNotify/{id}", notifyId));
        // Deleting a notice affects only the caller's own copy, so the coach still has it after
        // another user's delete.
        assertTrue(find(objList(getJson(coach, "/operation/userNotify")), "notifyId", notifyId) != null);
        call(coach, delete("/operation/deleteUserNotify/{id}", notifyId));
        assertNull(find(objList(getJson(coach, "/operation/userNotify")), "notifyId", notifyId));
    }

    @Test
    void feedbackWithReplies() throws Exception {
        String user = userOfType("U");
        String userCode = userCodeOf(user);
        String content = unique("feedback");
        String feedbackId = postJson(user, "/operation/feedback", JSONObject.of("feedbackType", "S",
            "feedbackContent", content)).getJSONObject("data").getString("feedbackId");
        JSONObject stored = getJson(user, "/operation/feedback/{id}", feedbackId).getJSONObject("data");
        assertEquals(userCode, stored.getString("userCode"));
        assertEquals("U", stored.getString("feedbackStatue"));
        assertEquals(content, find(objList(getJson(user, "/operation/userFeedback")), "feedbackId", feedbackId)
            .getString("feedbackContent"));

        String operator = userOfType("O");
        // The operator's feedback list can be filtered by the author's userCode.
        assertTrue(find(objList(getJson(operator, "/operation/feedback?userCode=" + userCode)),
            "feedbackId", feedbackId) != null);
        postJson(operator, "/operation/replyFeedback", JSONObject.of("relFeedbackId", feedbackId,
            "feedbackContent", "answer"));
        stored = getJson(user, "/operation/feedback/{id}", feedbackId).getJSONObject("data");
        // An operator reply sets status R and counts one reply.
        assertEquals("R", stored.getString("feedbackStatue"));
        assertEquals(1, stored.getIntValue("replySum"));
        assertEquals("answer", objList(getJson(user, "/operation/replyFeedback/{id}", feedbackId))
            .getJSONObject(0).getString("feedbackContent"));
        postJson(user, "/operation/replyFeedback", JSONObject.of("relFeedbackId", feedbackId,
            "feedbackContent", "thanks"));
        stored = getJson(user, "/operation/feedback/{id}", feedbackId).getJSONObject("data");
        // The author's own reply returns the status to U and raises replySum to 2, so status
        // follows who spoke last.
        assertEquals("U", stored.getString("feedbackStatue"));
        assertEquals(2, stored.getIntValue("replySum"));

        // Only the author may close the feedback; the operator gets 611 and the author's close
        // sets status C.
        assertEquals(611, putJson(operator, "/operation/closeFeedback", JSONObject.of("feedbackId", feedbackId))
            .getIntValue("code"));
        assertEquals(0, putJson(user, "/operation/closeFeedback", JSONObject.of("feedbackId", feedbackId))
            .getIntValue("code"));
        assertEquals("C", getJson(user, "/operation/feedback/{id}", feedbackId).getJSONObject("data")
            .getString("feedbackStatue"));

        String professor = userOfType("P");
        String caseTitle = unique("case");
        String caseId = newCase(professor, caseTitle);
        // Type P feedback refers to the case through relObjectId, and the professor's case
        // feedback list shows it joined with the case title and the author's code.
        String onCase = postJson(user, "/operation/feedback", JSONObject.of("feedbackType", "P",
            "relObjectId", caseId, "feedbackContent", "wrong test")).getJSONObject("data").getString("feedbackId");
        JSONObject caseFeedback = find(objList(getJson(professor, "/operation/caseFeedback?caseId=" + caseId)),
            "feedbackId", onCase);
        assertEquals(caseTitle, caseFeedback.getString("caseTitle"));
        assertEquals(userCode, caseFeedback.getString("userCode"));
    }
}
