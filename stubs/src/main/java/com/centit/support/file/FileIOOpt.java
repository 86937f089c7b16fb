package com.centit.support.file;

// Stands in for the com.centit library class of this name; holds only what this project calls.

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Text is read and written as UTF-8. The streams passed in are left open.
 */
public abstract class FileIOOpt {

    /**
     * A null content writes an empty file.
     */
    public static void writeStringToFile(String content, String filePath) throws IOException {
        Files.writeString(Paths.get(filePath), content == null ? "" : content, StandardCharsets.UTF_8);
    }

    public static String readStringFromFile(String filePath) throws IOException {
        return Files.readString(Paths.get(filePath), StandardCharsets.UTF_8);
    }

    public static String readStringFromInputStream(InputStream is) throws IOException {
        return new String(is.readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void writeInputStreamToFile(InputStream is, String filePath) throws IOException {
        Files.copy(is, Paths.get(filePath), StandardCopyOption.REPLACE_EXISTING);
    }
}
