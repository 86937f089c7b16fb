package com.centit.support.security;

// Stands in for the com.centit library class of this name; holds only what this project calls.

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public abstract class Sha1Encoder {

    /**
     * The SHA-1 digest of the UTF-8 text, in Base64 (URL-safe alphabet when urlSafe is set).
     */
    public static String encodeBase64(String data, boolean urlSafe) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-1").digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return (urlSafe ? Base64.getUrlEncoder() : Base64.getEncoder()).encodeToString(digest);
    }
}
