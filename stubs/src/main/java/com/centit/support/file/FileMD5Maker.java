package com.centit.support.file;

// Stands in for the com.centit library class of this name; holds only what this project calls.

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public abstract class FileMD5Maker {

    /**
     * The MD5 digest of the file's content, as 32 lower-case hex digits.
     */
    public static String makeFileMD5(File f) throws IOException {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        try (InputStream is = Files.newInputStream(f.toPath())) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) > 0) {
                md5.update(buf, 0, len);
            }
        }
        return HexFormat.of().formatHex(md5.digest());
    }
}
