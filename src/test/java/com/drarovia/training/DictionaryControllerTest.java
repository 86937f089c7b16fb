/*
 * Checks the dictionary endpoints without a token. It checks the user-type list in its fixed
 * order, the same catalog as a code-to-label map, the whole cached set against its own catalog
 * index, and what an unknown catalog answers as a list and as a map.
 */
package com.drarovia.training;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DictionaryControllerTest extends TrainingTestSupport {

    @Test
    void dictionaries() throws Exception {
        JSONArray userTypes = getJson(null, "/dictionary/userType").getJSONArray("data");
        // The list keeps the order U, P, O, M, C, and the first label belongs to U.
        assertEquals(List.of("U", "P", "O", "M", "C"), userTypes.stream()
            .map(item -> ((JSONObject) item).getString("value")).toList());
        assertEquals("学员", userTypes.getJSONObject(0).getString("label"));
        JSONObject userTypeMap = getJson(null, "/dictionary/map/userType").getJSONObject("data");
        assertEquals(5, userTypeMap.size());
        assertEquals("管理员", userTypeMap.getString("M"));

        // every catalog listed under "catalog" is in the whole set, and nothing else
        JSONObject all = getJson(null, "/dictionary/cacheAllDictionary").getJSONObject("data");
        JSONArray catalogs = all.getJSONArray("catalog");
        // The whole set holds one key per listed catalog plus the "catalog" entry itself, so five
        // catalogs give six keys; together with the loop below, no other key can be present.
        assertEquals(catalogs.size() + 1, all.size());
        for (int i = 0; i < catalogs.size(); i++) {
            assertTrue(all.containsKey(catalogs.getJSONObject(i).getString("value")));
        }
        // Index 4 is C, by the order asserted above, so the cached copy is checked against the
        // same catalog.
        assertEquals("教练", all.getJSONArray("userType").getJSONObject(4).getString("label"));

        // an unknown catalog has no list and an empty map
        assertNull(getJson(null, "/dictionary/nothing").get("data"));
        assertEquals(0, getJson(null, "/dictionary/map/nothing").getJSONObject("data").size());
    }
}
