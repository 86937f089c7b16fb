package com.centit.support.algorithm;

// Stands in for the com.centit library class of this name; holds only what this project calls.

public abstract class BooleanBaseOpt {

    /**
     * Boolean values as they are; "true", "T", "Y", "1" (any case) are true and "false", "F",
     * "N", "0" false; anything else gives the default.
     */
    public static boolean castObjectToBoolean(Object obj, boolean defaultValue) {
        if (obj == null) {
            return defaultValue;
        }
        if (obj instanceof Boolean b) {
            return b;
        }
        String s = obj.toString().trim().toUpperCase();
        switch (s) {
            case "TRUE", "T", "Y", "1":
                return true;
            case "FALSE", "F", "N", "0":
                return false;
            default:
                return defaultValue;
        }
    }
}
