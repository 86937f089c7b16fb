package com.centit.support.file;

// Stands in for the com.centit library class of this name; holds only what this project calls.

public abstract class FileType {

    private static int extDotIndex(String fileName) {
        int dot = fileName.lastIndexOf('.');
        int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return dot > sep ? dot : -1;
    }

    /**
     * The extension without the dot; "" when there is none or the name is null.
     */
    public static String getFileExtName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = extDotIndex(fileName);
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /**
     * The path without the extension of its file name.
     */
    public static String truncateFileExtNameWithPath(String path) {
        int dot = extDotIndex(path);
        return dot < 0 ? path : path.substring(0, dot);
    }
}
