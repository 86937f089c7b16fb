package com.centit.support.common;

// Stands in for the com.centit library class of this name; holds only what this project calls.

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The items of a list, indexed by the key the function gives each one.
 */
public class ListAppendMap<T> {
    private final Map<String, T> appendMap = new HashMap<>();

    public ListAppendMap(List<T> list, Function<T, String> keyOf) {
        if (list != null) {
            for (T item : list) {
                appendMap.put(keyOf.apply(item), item);
            }
        }
    }

    public Map<String, T> getAppendMap() {
        return appendMap;
    }
}
