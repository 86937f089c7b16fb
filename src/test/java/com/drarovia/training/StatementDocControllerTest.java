/*
 * Drives the statement document endpoints through one manager session and one document code,
 * checking how versions, publishing and deletion show up in the listings and in the last-version
 * lookup. The steps run in order and each depends on the state left by the ones before: the second
 * version exists only after the first, publishing comes before the last-version check, and the
 * draft is deleted only after its update is checked. The database may hold documents of other
 * codes, so checks across all codes test membership rather than size.
 */
package com.drarovia.training;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;

class StatementDocControllerTest extends TrainingTestSupport {


    /**
     * True when any entry of the array carries the given docId; calling equals on docId rather
     * than on the entry's value keeps entries without a docId from throwing.
     */
    private static boolean holds(JSONArray docs, String docId) {
        return docs.stream().anyMatch(o -> docId.equals(((JSONObject) o).getString("docId")));
    }

    @Test
    void versionsPublishingAndLastVersion() throws Exception {
        String manager = userOfType("M");
        String docCode = unique("doc");
        String first = postJson(manager, "/doc/create", JSONObject.of("docCode", docCode, "docName", "terms",
            "docVersion", "1", "docContent", "first text", "docOrder", "1")).getString("data");
        // a new version without text takes the text of the latest one
        String second = postJson(manager, "/doc/create", JSONObject.of("docCode", docCode, "docName", "terms",
            "docVersion", "2", "docOrder", "1")).getString("data");
        // The create answer's data is the new docId, so it goes straight into the byId path;
        // createUser must match the caller's own user code.
        JSONObject draft = getJson(manager, "/doc/byId/{id}", second).getJSONObject("data");
        assertEquals("first text", draft.getString("docContent"));
        assertEquals(false, draft.getBoolean("hasPublished"));
        assertEquals(userCodeOf(manager), draft.getString("createUser"));

        assertEquals(2, getJson(manager, "/doc/list?docCode=" + docCode).getJSONArray("data").size());
        JSONArray last = getJson(manager, "/doc/list?onlyLastVersion=true&docCode=" + docCode).getJSONArray("data");
        assertEquals(1, last.size());
        assertEquals(second, last.getJSONObject(0).getString("docId"));
        // Without a docCode filter the last-version listing spans every code, so the check is that
        // the newer version is present and the older one is not.
        JSONArray lastOfAll = getJson(manager, "/doc/list?onlyLastVersion=true").getJSONArray("data");
        assertTrue(holds(lastOfAll, second) && !holds(lastOfAll, first));

        // nothing published yet; then the published older version wins over the newer draft
        assertNull(getJson(null, "/doc/lastVersion/{code}", docCode).get("data"));
        assertEquals(0, putJson(manager, "/doc/changePublished", JSONObject.of("docId", first,
            "hasPublished", true)).getIntValue("code"));
        // These lookups pass a null token, so no X-Auth-Token header is sent and the last version
        // and published listing are read without a session.
        assertEquals(first, getJson(null, "/doc/lastVersion/{code}", docCode).getJSONObject("data").getString("docId"));
        JSONArray published = getJson(null, "/doc/listPublished").getJSONArray("data");
        assertTrue(holds(published, first) && !holds(published, second));

        assertEquals(0, putJson(manager, "/doc/update", JSONObject.of("docId", second, "docContent", "second text"))
            .getIntValue("code"));
        assertEquals("second text", getJson(manager, "/doc/byId/{id}", second).getJSONObject("data")
            .getString("docContent"));
        // The id goes in the path, so the delete is sent through call; afterwards byId answers
        // null data and the listing no longer holds the id.
        assertEquals(0, call(manager, delete("/doc/delete/{id}", second)).getIntValue("code"));
        assertNull(getJson(manager, "/doc/byId/{id}", second).get("data"));
        assertFalse(holds(getJson(manager, "/doc/list?docCode=" + docCode).getJSONArray("data"), second));

        // a new code has no version yet; its first one may come without text
        String newCode = unique("doc");
        // A code never used before yields an empty last-version list, the case where create has no
        // earlier text to copy.
        assertTrue(getJson(manager, "/doc/list?onlyLastVersion=true&docCode=" + newCode).getJSONArray("data").isEmpty());
        assertEquals(0, postJson(manager, "/doc/create", JSONObject.of("docCode", newCode, "docName", "terms",
            "docVersion", "1", "docOrder", "1")).getIntValue("code"));
    }
}
