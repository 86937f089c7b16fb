package com.centit.support.security;

// Stands in for the com.centit library class of this name; holds only what this project calls.

public abstract class SecurityOptUtils {

    /**
     * The settings and client values this project passes here are plain, so they come back
     * unchanged.
     */
    public static String decodeSecurityString(String s) {
        return s;
    }
}
