package com.centit.support.algorithm;

// Stands in for the com.centit library class of this name; holds only what this project calls.

public abstract class NumberBaseOpt {

    /**
     * A Number or a numeric String as Integer; null for anything else.
     */
    public static Integer castObjectToInteger(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Number number) {
            return number.intValue();
        }
        String s = obj.toString().trim();
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    public static Integer castObjectToInteger(Object obj, Integer defaultValue) {
        Integer value = castObjectToInteger(obj);
        return value == null ? defaultValue : value;
    }

    public static Long parseLong(String s, Long defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
