package com.centit.support.algorithm;

// Stands in for the com.centit library class of this name; holds only what this project calls.

import com.alibaba.fastjson2.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CollectionsOpt {

    /**
     * Keys and values alternate: createHashMap("k1", v1, "k2", v2).
     */
    public static HashMap<String, Object> createHashMap(Object... keyValuePairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            map.put(String.valueOf(keyValuePairs[i]), keyValuePairs[i + 1]);
        }
        return map;
    }

    @SafeVarargs
    public static <T> List<T> createList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * A mutable map of the bean's properties, as fastjson writes them (fields marked not to be
     * serialized are left out).
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> objectToMap(Object bean) {
        if (bean instanceof Map) {
            return new HashMap<>((Map<String, Object>) bean);
        }
        return JSONObject.from(bean);
    }

    public static Map<String, Object> unionTwoMap(Map<String, Object> a, Map<String, Object> b) {
        Map<String, Object> map = new HashMap<>();
        if (a != null) {
            map.putAll(a);
        }
        if (b != null) {
            map.putAll(b);
        }
        return map;
    }
}
