package com.centit.support.algorithm;

// Stands in for the com.centit library class of this name; holds only what this project calls.

public abstract class StringRegularOpt {

    public static String trimString(String s) {
        return s == null ? null : s.trim();
    }
}
