/*
 * Stores and serves files addressed by their MD5 digest, through a one-shot upload, a resumable
 * ranged upload and inline or attachment downloads. Both upload paths first write into a temporary
 * file and then call OsFileStoreUtils.moveFileToLibrary with the digest, and every read path
 * resolves the same digest through matchFileStoreUrl. The resumable protocol expects a GET on
 * /range to learn how many bytes the server already holds, followed by POSTs to /range that append
 * chunks until the temporary size equals the declared size. Each endpoint that takes a digest from
 * the client first passes it through checkFileMd5 before it reaches any storage path call.
 */
package com.drarovia.training.controller;

import com.alibaba.fastjson2.JSONObject;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.NumberBaseOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.file.FileIOOpt;
import com.centit.support.file.FileMD5Maker;
import com.centit.support.file.FileSystemOpt;
import com.centit.support.file.FileType;
import com.drarovia.training.framework.auth.CertificateFilter;
import com.drarovia.training.framework.common.WebOptUtils;
import com.drarovia.training.framework.controller.BaseController;
import com.drarovia.training.framework.controller.WrapUpContentType;
import com.drarovia.training.framework.controller.WrapUpResponseBody;
import com.drarovia.training.utils.OsFileStoreUtils;
import com.drarovia.training.utils.UploadDownloadUtils;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.tika.detect.AutoDetectReader;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 上传下载接口
 */
@Tag(name = "文件上传下载接口", description = "文件上传下载，支持断点续传")
@Controller
@RequestMapping(value = "/file")
public class FileController extends BaseController {
    /**
     * 上传单个文件
     *
     * @param request 请求
     * @return Map<String, Object>
     */
    @Operation(summary = "上传单个文件, 文件整体上传结构，适用于IE8", description = "通过此接口上传单个文件")
    @CrossOrigin(originPatterns = "*", allowCredentials = "true", maxAge = 86400L, methods = RequestMethod.POST)
    @RequestMapping(value = {"/upload"}, method = RequestMethod.POST)
    @CertificateFilter
    @WrapUpResponseBody
    @Parameter(name = "fileName", description = "文件名称")
    public Map<String, Object> uploadFile(HttpServletRequest request) throws IOException {
        // The pair holds the submitted file name on the left and the content stream on the right.
        Pair<String, InputStream> formData = UploadDownloadUtils.fetchInputStreamFromRequest(request);
        // An optional client-supplied digest, read from either fileMd5 or md5; when it is blank
        // the content is stored without verification.
        String token = WebOptUtils.getRequestFirstOneParameter(request, "fileMd5", "md5");
        boolean needCheck = StringUtils.isNotBlank(token);
        String tempFilePath = OsFileStoreUtils.getRandomTempFilePath();
        try {
            // Removes any file already sitting at the generated temporary path before the stream
            // is written there.
            if (FileSystemOpt.existFile(tempFilePath)) {
                FileSystemOpt.deleteFile(tempFilePath);
            }
            FileIOOpt.writeInputStreamToFile(formData.getRight(), tempFilePath);
            File tempFile = new File(tempFilePath);
            String fileMd5 = FileMD5Maker.makeFileMD5(tempFile);
            // The 425 thrown here is caught by the handler below and rethrown with code 500,
            // keeping its message.
            if (needCheck && !token.equals(fileMd5)) {
                throw new ObjectException(425, "文件MD5码校验失败");
            }
            // The stored file is keyed by the digest computed from the bytes received, not by the
            // client token.
            OsFileStoreUtils.moveFileToLibrary(tempFilePath, fileMd5);
            return CollectionsOpt.createHashMap("fileName", formData.getLeft(), "md5", fileMd5);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new ObjectException(500, e.getMessage(), e);
        }
    }

    /**
     * 检查续传点，如果signal为continue请续传，如果为complete表示文件已存在无需上传
     *
     * @param request 请求
     * @return JSONObject
     */
    @Operation(summary = "检查续传点，如果signal为continue请续传，如果为complete表示文件已存在无需上传")
    @CrossOrigin(originPatterns = "*", allowCredentials = "true", maxAge = 86400L, methods = RequestMethod.GET)
    @RequestMapping(value = {"/range"}, method = RequestMethod.GET)
    @CertificateFilter
    @WrapUpResponseBody(contentType = WrapUpContentType.RAW)
    public JSONObject checkFileRange(HttpServletRequest request) throws IOException {
        // The file identifier may arrive as token, fileMd5 or md5; it is required because it names
        // the temporary file that holds the partial upload.
        String fileMd5 = WebOptUtils.getRequestFirstOneParameter(request, "token", "fileMd5", "md5");
        boolean complete;
        if (StringUtils.isBlank(fileMd5)) {
            throw new ObjectException(611, "断点上传需要传输md5码作为文件标识！");
        }
        checkFileMd5(fileMd5);
        // A missing or unparseable size becomes -1, which can never match a temporary file size in
        // the check below.
        Long fileSize = NumberBaseOpt.parseLong(WebOptUtils.getRequestFirstOneParameter(
                request, "size", "fileSize"), -1L);
        String fileName = WebOptUtils.getRequestFirstOneParameter(request, "name", "fileName");

        // A file already in the library is reported as complete with its stored size, so the
        // client can skip uploading entirely.
        if (OsFileStoreUtils.checkFile(OsFileStoreUtils.matchFileStoreUrl(fileMd5))) {
            complete = true;
            fileSize = OsFileStoreUtils.getFileSize(OsFileStoreUtils.matchFileStoreUrl(fileMd5));
        } else {
            String tempFilePath = OsFileStoreUtils.getTempFilePath(fileMd5);
            long tempFileSize = OsFileStoreUtils.checkFileSize(tempFilePath);
            // For example, a declared size of 1000 with 1000 bytes in the temp file finishes the
            // upload here, while 400 bytes returns 400 as the offset to resume from.
            if (fileSize > 0 && fileSize == tempFileSize) {
                complete = true;
                OsFileStoreUtils.moveFileToLibrary(tempFilePath, fileMd5);
            } else {
                complete = false;
                fileSize = tempFileSize;
            }
        }
        return UploadDownloadUtils.makeRangeUploadJson(fileSize, fileMd5, fileName, complete) ;
    }

    /**
     * 断点续传接口
     *
     * @param token    文件唯一标识
     * @param size     文件大小
     * @param request  请求
     * @param response 返回值
     * @return JSONObject
     */
    @Operation(summary = "断点续传接口")
    @CrossOrigin(originPatterns = "*", allowCredentials = "true", maxAge = 86400L, methods = RequestMethod.POST)
    @RequestMapping(value = {"/range"}, method = RequestMethod.POST)
    @CertificateFilter
    @WrapUpResponseBody(contentType = WrapUpContentType.RAW)
    public JSONObject uploadFileRange(String token, long size,
                                      HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The token is validated before it is used to build the temporary path and the library
        // URL.
        checkFileMd5(token);
        Pair<String, InputStream> formData = UploadDownloadUtils.fetchInputStreamFromRequest(request);
        // When the content is already stored, the chunk is not read and the reply echoes the
        // client's declared size as complete.
        if (OsFileStoreUtils.checkFile(OsFileStoreUtils.matchFileStoreUrl(token))) {
            return UploadDownloadUtils.makeRangeUploadJson(size, token, formData.getLeft(), true) ;
        }
        String tempFilePath = OsFileStoreUtils.getTempFilePath(token);
        try {
            // uploadRange returns the temporary file's size after this chunk; only when it reaches
            // the declared total is the file moved into the library.
            long uploadSize = UploadDownloadUtils.uploadRange(tempFilePath, formData.getRight(), token, size, request);
            if (uploadSize == size) {
                OsFileStoreUtils.moveFileToLibrary(tempFilePath, token);
                return UploadDownloadUtils.makeRangeUploadJson(size, token, formData.getLeft(), true) ;
            } else {
                return UploadDownloadUtils.makeRangeUploadJson(uploadSize, token, formData.getLeft(), false) ;
            }
        } catch (ObjectException e) {
            logger.error(e.getMessage(), e);
            throw new ObjectException(500, e.getMessage(), e);
        }
    }

    /**
     * Streams a stored file inline, honouring range requests through downFileRange, with the file
     * name supplied by the client deciding the type.
     */
    @RequestMapping(value = {"/view/{fileMd5}"}, method = RequestMethod.GET)
    @Operation(summary = "根据权限预览文件，可以传入authCode分享码")
    @CertificateFilter
    public void previewFile(@PathVariable("fileMd5") String fileMd5,
                            HttpServletRequest request, HttpServletResponse response) throws IOException {
        checkFileMd5(fileMd5);
        String fileName = WebOptUtils.getRequestFirstOneParameter(request, "name", "fileName");
        String fileType = FileType.getFileExtName(fileName);
        String fileUrl = OsFileStoreUtils.matchFileStoreUrl(fileMd5);
        // A missing file yields an empty download under the requested name rather than an error
        // status.
        if(!OsFileStoreUtils.checkFile(fileUrl)) {
            UploadDownloadUtils.downloadFile(new ByteArrayInputStream(new byte[0]), fileName, response);
            return;
        }
        try {
            if (StringUtils.equalsAnyIgnoreCase(fileType, "txt", "html", "htm", "csv", "pdf", "xml")) {
                String charset = null;
                // Charset detection reads from one stream that the try-with-resources closes, so a
                // fresh stream is opened for the actual response below.
                if (StringUtils.equalsAnyIgnoreCase(fileType, "txt", "csv")) {
                    // plain text files are served with their detected charset
                    try (AutoDetectReader reader = new AutoDetectReader(OsFileStoreUtils.loadFileStream(fileUrl))) {
                        charset = reader.getCharset().name();
                    }
                }
                UploadDownloadUtils.downFileRange(request, response, OsFileStoreUtils.loadFileStream(fileUrl),
                    OsFileStoreUtils.getFileSize(fileUrl),
                    fileName, "inline", charset);

            } else {
                // All other types are sent inline with no charset.
                UploadDownloadUtils.downFileRange(request, response, OsFileStoreUtils.loadFileStream(fileUrl),
                        OsFileStoreUtils.getFileSize(fileUrl),
                        fileName, "inline", null);
            }
        } catch (Exception e) {
            throw new ObjectException(500, e.getMessage(), e);
        }
    }

    /**
     * Same lookup as previewFile, but sent with an attachment disposition and caching headers.
     */
    @RequestMapping(value = {"/download/{fileMd5}"}, method = RequestMethod.GET)
    @Operation(summary = "根据文件的id下载文件")
    public void downloadFileByMd5(@PathVariable("fileMd5") String fileMd5,
                                  HttpServletRequest request, HttpServletResponse response) throws IOException {
        checkFileMd5(fileMd5);
        String fileName = WebOptUtils.getRequestFirstOneParameter(request, "name", "fileName");
        String fileUrl = OsFileStoreUtils.matchFileStoreUrl(fileMd5);
        if(!OsFileStoreUtils.checkFile(fileUrl)) {
            UploadDownloadUtils.downloadFile(new ByteArrayInputStream(new byte[0]), fileName, response);
            return;
        }
        // 7 * 24 * 3600 * 1000 is 604,800,000 ms, which fits in an int, so max-age becomes 604800
        // seconds and Expires is one week from now.
        long cacheMillis = 7 * 24 * 3600 * 1000;
        response.setHeader("Cache-Control", "public, max-age=" + (cacheMillis / 1000));
        response.setDateHeader("Expires", System.currentTimeMillis() + cacheMillis);
        UploadDownloadUtils.downFileRange(request, response, OsFileStoreUtils.loadFileStream(fileUrl),
                OsFileStoreUtils.getFileSize(fileUrl), fileName, "attachment", null);
    }

    /**
     * Rejects any identifier containing a slash, backslash, colon or "..", since the value is
     * joined into storage and temporary file paths; a null value passes because both StringUtils
     * checks return false on null.
     */
    private static void checkFileMd5(String fileMd5) {
        if (StringUtils.containsAny(fileMd5, '/', '\\', ':') || StringUtils.contains(fileMd5, "..")) {
            throw new ObjectException(611, "文件标识不合法！");
        }
    }
}
