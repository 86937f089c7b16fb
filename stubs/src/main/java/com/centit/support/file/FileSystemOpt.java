package com.centit.support.file;

// Stands in for the com.centit library class of this name; holds only what this project calls.

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public abstract class FileSystemOpt {

    /**
     * Creates the directory with its parents; true when it exists afterwards.
     */
    public static boolean createDirect(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    public static boolean deleteDirect(String dir) {
        return deleteDirect(new File(dir));
    }

    /**
     * Deletes the directory and everything in it.
     */
    public static boolean deleteDirect(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirect(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean existFile(String path) {
        return new File(path).exists();
    }

    /**
     * The size in bytes, or -1 when the file does not exist.
     */
    public static long fetchFileSize(String path) {
        File file = new File(path);
        return file.exists() ? file.length() : -1L;
    }

    public static void fileCopy(String src, String dest) throws IOException {
        Files.copy(Paths.get(src), Paths.get(dest), StandardCopyOption.REPLACE_EXISTING);
    }
}
