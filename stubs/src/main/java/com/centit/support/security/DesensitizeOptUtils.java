package com.centit.support.security;

// Stands in for the com.centit library class of this name; holds only what this project calls.

public abstract class DesensitizeOptUtils {

    private static String mask(String s, int keepHead, int keepTail) {
        if (s.length() <= keepHead + keepTail) {
            return s.isEmpty() ? s : s.charAt(0) + "*".repeat(s.length() - 1);
        }
        return s.substring(0, keepHead) + "*".repeat(s.length() - keepHead - keepTail)
            + s.substring(s.length() - keepTail);
    }

    /**
     * 13812345678 becomes 138****5678; null stays null.
     */
    public static String phone(String phone) {
        return phone == null ? null : mask(phone, 3, 4);
    }

    /**
     * zhangsan@example.com becomes z*******@example.com; null stays null.
     */
    public static String email(String email) {
        if (email == null) {
            return null;
        }
        int at = email.indexOf('@');
        if (at < 0) {
            return mask(email, 1, 0);
        }
        return mask(email.substring(0, at), 1, 0) + email.substring(at);
    }
}
