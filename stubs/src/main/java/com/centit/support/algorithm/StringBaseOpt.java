package com.centit.support.algorithm;

// Stands in for the com.centit library class of this name; holds only what this project calls.

public abstract class StringBaseOpt {

    public static String castObjectToString(Object obj) {
        return obj == null ? null : obj.toString();
    }

    public static String castObjectToString(Object obj, String defaultValue) {
        return obj == null ? defaultValue : obj.toString();
    }

    /**
     * Like castObjectToString, but null becomes "".
     */
    public static String objectToString(Object obj) {
        return obj == null ? "" : obj.toString();
    }
}
