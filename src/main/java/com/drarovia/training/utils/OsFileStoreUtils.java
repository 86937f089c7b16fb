/*
 * Maps logical file-store URLs and case ids onto directories under an application home: upload for
 * stored files, runtime for per-case working folders and temp for scratch files. setFileStoreRoot
 * replaces the default "." roots and creates all three directories, so it must run before the path
 * helpers give meaningful locations. Stored files are named by their MD5 and sharded into three
 * levels of one-character folders. saveFile and moveFileToLibrary return a relative URL, which
 * calcFilePath later resolves back to an absolute path.
 */
package com.drarovia.training.utils;

import com.centit.support.algorithm.UuidOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.file.FileIOOpt;
import com.centit.support.file.FileSystemOpt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OsFileStoreUtils {

    private static String fileStoreRoot = ".";
    private static String TEMP_FILE_DIRECTORY = ".";
    private static String runtimePath = ".";
    private static Logger logger = LoggerFactory.getLogger(OsFileStoreUtils.class);

    /**
     * If appHome ends with a slash or backslash, the folder names are appended directly; otherwise
     * the platform separator is inserted. On Unix, "/opt/app/" and "/opt/app" both give
     * "/opt/app/upload". useSystemTempDir swaps only the temp folder for java.io.tmpdir.
     */
    public static synchronized void setFileStoreRoot(String appHome, boolean useSystemTempDir){
        if(appHome.endsWith("/") || appHome.endsWith("\\")){
            fileStoreRoot = appHome + "upload";
            runtimePath = appHome + "runtime";
            TEMP_FILE_DIRECTORY = appHome + "temp";
        } else {
            fileStoreRoot =appHome + File.separatorChar + "upload";
            runtimePath =appHome + File.separatorChar + "runtime";
            TEMP_FILE_DIRECTORY = appHome + File.separatorChar + "temp";
        }
        if(useSystemTempDir)
            TEMP_FILE_DIRECTORY = System.getProperty("java.io.tmpdir");

        FileSystemOpt.createDirect(fileStoreRoot);
        FileSystemOpt.createDirect(TEMP_FILE_DIRECTORY);
        FileSystemOpt.createDirect(runtimePath);
    }

    public static String getTempFilePath(String fileMd5) {
        return TEMP_FILE_DIRECTORY + File.separatorChar + fileMd5 + ".tmp";
    }

    public static String getTempFileDirectory(String directory) {
        return TEMP_FILE_DIRECTORY + File.separatorChar + directory;
    }

    public static String getRandomTempFilePath() {
        return TEMP_FILE_DIRECTORY + File.separatorChar + UuidOpt.getUuidAsString32() + ".tmp";
    }

    /**
     * Shards by the first two characters, so caseId "ab91" gives runtime/a/b/ab91, and creates
     * that folder. caseId needs at least two characters.
     */
    public static String getRuntimePath(String caseId) {
        String pathname = runtimePath + File.separatorChar + caseId.charAt(0) + File.separatorChar + caseId.charAt(1) + File.separatorChar + caseId;
        FileSystemOpt.createDirect(pathname);
        return pathname;
    }

    public static void deleteRuntimePath(String caseId) {
        String pathname = runtimePath + File.separatorChar + caseId.charAt(0) + File.separatorChar + caseId.charAt(1) + File.separatorChar + caseId;
        File runTimeDir = new File(pathname);
        if (runTimeDir.exists()) {
            FileSystemOpt.deleteDirect(runTimeDir);
        }
    }

    /**
     * A missing file reports size 0, the same as an empty file.
     */
    public static long checkFileSize(String filePath){
        File f = new File(filePath);
        if (!f.exists()) {
            return 0;
        }
        return f.length();
    }

    /**
     * A path counts as absolute when it starts with "/" or has a colon after its first character,
     * as in a drive prefix like "C:". Anything else, including an empty string or a leading colon,
     * is joined to fileStoreRoot.
     */
    public static String calcFilePath(String fileStoreUrl){
        // relative paths are resolved against the file store root
        if(!fileStoreUrl.startsWith("/") && fileStoreUrl.indexOf(':') <= 0){
            return fileStoreRoot + File.separatorChar + fileStoreUrl;
        }
        return fileStoreUrl;
    }

    /**
     * For fileMd5 "abc123" this returns a/b/c/abc123.dat and creates a/b/c under the store root.
     * fileMd5 needs at least three characters.
     */
    public static String matchFileStoreUrl(String fileMd5){
        String pathname = String.valueOf(fileMd5.charAt(0)) + File.separatorChar + fileMd5.charAt(1) + File.separatorChar + fileMd5.charAt(2);
        FileSystemOpt.createDirect(calcFilePath(pathname));
        return  pathname + File.separatorChar + fileMd5 + ".dat";
    }

    public static String mapFileAbsolutePath(String fileMd5){
        return calcFilePath(matchFileStoreUrl(fileMd5));
    }

    public static String saveFile(String fileMd5, InputStream is) throws IOException {
        String fileStoreUrl = matchFileStoreUrl(fileMd5);
        String filePath = calcFilePath(fileStoreUrl);
        FileSystemOpt.createDirect(new File(filePath).getParent());
        FileIOOpt.writeInputStreamToFile(is, filePath);
        return fileStoreUrl;
    }

    /**
     * Moves the file by rename, which can fail, for example across file systems. In that case the
     * source path is returned unchanged, so the result tells the caller where the file now is.
     */
    public static String moveFileToLibrary(String sourceFilePath, String fileMd5) throws IOException{
        String filePath = matchFileStoreUrl(fileMd5);
        String fileAbsPath = calcFilePath(filePath);
        File destFile = new File(fileAbsPath);

        FileSystemOpt.createDirect(destFile.getParent());

        boolean success = new File(sourceFilePath).renameTo(destFile);

        return success? filePath : sourceFilePath;
    }

    public static boolean checkFile(String fileStoreUrl){
        return FileSystemOpt.existFile(calcFilePath(fileStoreUrl));
    }

    /**
     * File.length() returns 0 for a missing file, so a zero here does not prove the file exists.
     */
    public static long getFileSize(String fileStoreUrl) throws IOException {
        File f = new File(calcFilePath(fileStoreUrl));
        return f.length();
    }

    public static InputStream loadFileStream(String fileStoreUrl) throws IOException {
        if (FileSystemOpt.existFile(calcFilePath(fileStoreUrl))) {
            return  new FileInputStream(new File(calcFilePath(fileStoreUrl)));
        }
        throw new ObjectException(calcFilePath(fileStoreUrl) + "无此文件");
    }

    public static File getFile(String fileStoreUrl) throws IOException {
        return new File(calcFilePath(fileStoreUrl));
    }

    public static boolean deleteFile(String fileUrl) throws IOException{
        return FileSystemOpt.deleteFile(calcFilePath(fileUrl));
    }

    /**
     * Reads at most maxLength characters using the platform default charset and trims the last
     * chunk. With maxLength 1500, the first read takes 1024 characters and the second is cut to
     * 476. Any IOException, including a missing file, is logged and yields an empty string.
     */
    public static String readStringFromFile(String fileName, long maxLength) {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(fileName));
             StringWriter writer = new StringWriter()) {
            char[] buf = new char[1024];
            int len;
            int lenRead = 0;
            while ((len = reader.read(buf)) != -1) {
                len = (int) Math.min(len, maxLength - lenRead);
                writer.write(buf, 0, len);
                lenRead += len;
                if(lenRead >= maxLength)
                    break;
            }
            return writer.toString();
        } catch (IOException e){
            logger.error("readStringFromFile读取文件出错：" + e.getMessage(), e);
            return "";
        }

    }
}
