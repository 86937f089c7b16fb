/*
 * Moves file bytes between HTTP and streams. fetchInputStreamFromRequest finds the upload stream
 * in a Spring multipart request, a plain servlet multipart request or a raw body. uploadRange
 * writes chunks of a resumable upload into a temporary file, and makeRangeUploadJson reports how
 * far it got. downloadFile sends a whole stream as an attachment, while downFileRange answers
 * single Range requests with 206 or 416 and closes the stream it is given.
 */
package com.drarovia.training.utils;

import com.alibaba.fastjson2.JSONObject;
import com.centit.support.common.ObjectException;
import com.drarovia.training.framework.common.WebOptUtils;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 上传下载工具：文件上传（整体或者断点续传）和按 Range 分段下载
 */
public abstract class UploadDownloadUtils {

    // Content-Range: bytes 0-1023/4096
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes\\s+(\\d+)-(\\d*)");
    // Range: bytes=0-1023 , bytes=1024- , bytes=-500
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /**
     * 获取上传的文件名和文件流；multipart 取第一个文件，否则取请求体。
     * The name parameter (name or fileName) wins over the name of the uploaded part.
     */
    public static Pair<String, InputStream> fetchInputStreamFromRequest(HttpServletRequest request) throws IOException {
        // Read first so that an explicit name can replace the part's own file name; it is null
        // when neither parameter is present.
        String fileName = WebOptUtils.getRequestFirstOneParameter(request, "name", "fileName");
        if (request instanceof MultipartHttpServletRequest multiRequest) {
            // Only the first file is used; a multipart request with no files falls through to the
            // raw body.
            Iterator<String> names = multiRequest.getFileNames();
            if (names.hasNext()) {
                MultipartFile file = multiRequest.getFile(names.next());
                return Pair.of(StringUtils.isBlank(fileName) ? file.getOriginalFilename() : fileName,
                    file.getInputStream());
            }
        } else if (StringUtils.startsWithIgnoreCase(request.getContentType(), "multipart/")) {
            try {
                for (Part part : request.getParts()) {
                    if (part.getSubmittedFileName() != null) {
                        return Pair.of(StringUtils.isBlank(fileName) ? part.getSubmittedFileName() : fileName,
                            part.getInputStream());
                    }
                }
            } catch (ServletException e) {
                // ServletException is rewrapped so that callers only have to handle IOException.
                throw new IOException(e.getMessage(), e);
            }
        }
        // Here the request body itself is the file, and its name may be null.
        return Pair.of(fileName, request.getInputStream());
    }

    /**
     * 断点续传状态：signal 为 continue 时从 size 处续传，为 complete 时文件已完整
     */
    public static JSONObject makeRangeUploadJson(long size, String token, String fileName, boolean complete) {
        // e.g. size 1024 with complete false tells the client to resume sending from byte 1024.
        JSONObject json = new JSONObject();
        json.put("signal", complete ? "complete" : "continue");
        json.put("size", size);
        json.put("token", token);
        json.put("fileName", fileName);
        return json;
    }

    /**
     * 把一段文件写入临时文件，返回临时文件现有的字节数。
     * The chunk starts where the Content-Range header says, or at the end of the temporary file
     * when the header is absent; a start past that end is refused.
     */
    public static long uploadRange(String tempFilePath, InputStream in, String token, long size,
                                   HttpServletRequest request) throws IOException {
        File tempFile = new File(tempFilePath);
        // stored is what earlier chunks left behind, and it is also the start when no
        // Content-Range is sent.
        long stored = tempFile.exists() ? tempFile.length() : 0;
        long start = stored;
        String contentRange = request.getHeader("Content-Range");
        if (StringUtils.isNotBlank(contentRange)) {
            // Only the start offset is read from the header; the end and the total are ignored, so
            // the written length comes from the stream alone.
            Matcher matcher = CONTENT_RANGE.matcher(contentRange);
            if (matcher.find()) {
                start = Long.parseLong(matcher.group(1));
            }
        }
        // A start past the stored bytes fails with code 611, e.g. start 2048 with 1024 stored; a
        // start at or before the end is accepted.
        if (start > stored) {
            throw new ObjectException(611, "文件 " + token + " 续传位置 " + start + " 超出已上传的 " + stored + " 字节！");
        }
        try (RandomAccessFile file = new RandomAccessFile(tempFile, "rw"); InputStream input = in) {
            // a chunk sent again overwrites what was stored from its start on
            file.setLength(start);
            file.seek(start);
            byte[] buffer = new byte[64 * 1024];
            int len;
            // Copies in 64 KiB steps until the stream reports its end.
            while ((len = input.read(buffer)) > 0) {
                file.write(buffer, 0, len);
            }
            // The new file length is returned, e.g. 1024 stored plus a 512-byte chunk sent at 1024
            // gives 1536.
            return file.length();
        }
    }

    public static void downloadFile(InputStream in, String fileName, HttpServletResponse response) throws IOException {
        // Octet-stream with an attachment disposition makes browsers save the file instead of
        // showing it.
        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);
        response.setHeader("Content-Disposition", makeDisposition("attachment", fileName));
        // Both the source stream and the response stream are closed after the copy.
        try (InputStream input = in; OutputStream out = response.getOutputStream()) {
            input.transferTo(out);
        }
    }

    /**
     * 按请求中的 Range 分段下载，没有 Range 时下载整个文件
     * @param disposition attachment 或 inline
     * @param charset 文本文件的字符集，可以为 null
     */
    public static void downFileRange(HttpServletRequest request, HttpServletResponse response,
                                     InputStream in, long size, String fileName,
                                     String disposition, String charset) throws IOException {
        try (InputStream input = in) {
            // Without a matching Range header the whole file is sent, from 0 to size - 1, and the
            // status is not set here.
            long start = 0, end = size - 1;
            String range = request.getHeader("Range");
            Matcher matcher = range == null ? null : RANGE.matcher(range);
            // find is used rather than matches, so only the first range of a header like
            // bytes=0-9,20-29 is served.
            boolean partial = matcher != null && matcher.find();
            if (partial) {
                // A suffix range counts from the end: with size 1000, bytes=-300 gives start 700
                // and end 999, and a suffix longer than the file starts at 0.
                if (matcher.group(1).isEmpty()) {
                    // bytes=-500 : the last 500 bytes
                    start = Math.max(0, size - Long.parseLong(matcher.group(2)));
                } else {
                    start = Long.parseLong(matcher.group(1));
                    if (!matcher.group(2).isEmpty()) {
                        // An end past the file is clipped to size - 1, e.g. bytes=900-5000 on 1000
                        // bytes serves bytes 900 to 999.
                        end = Math.min(end, Long.parseLong(matcher.group(2)));
                    }
                }
                // A start beyond the end gives 416 with the total size and writes no body, e.g.
                // bytes=1000- on a 1000-byte file.
                if (start > end) {
                    response.setStatus(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
                    response.setHeader("Content-Range", "bytes */" + size);
                    return;
                }
                response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
                response.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + size);
            }
            // The content type is guessed from the file name's extension, with octet-stream when
            // nothing matches.
            String contentType = MediaTypeFactory.getMediaType(fileName)
                .orElse(MediaType.APPLICATION_OCTET_STREAM).toString();
            response.setContentType(charset == null ? contentType : contentType + ";charset=" + charset);
            response.setHeader("Accept-Ranges", "bytes");
            response.setHeader("Content-Disposition", makeDisposition(disposition, fileName));
            // Both ends are inclusive, e.g. 0 to 1023 gives 1024 bytes.
            long length = end - start + 1;
            response.setContentLengthLong(length);
            // skipNBytes throws EOFException if the stream holds fewer than start bytes.
            input.skipNBytes(start);
            OutputStream out = response.getOutputStream();
            byte[] buffer = new byte[64 * 1024];
            int len;
            // Each read is capped by the bytes still owed, so the copy stops exactly at end even
            // when the stream holds more.
            while (length > 0 && (len = input.read(buffer, 0, (int) Math.min(buffer.length, length))) > 0) {
                out.write(buffer, 0, len);
                length -= len;
            }
            out.flush();
        }
    }

    private static String makeDisposition(String disposition, String fileName) {
        // A blank name gives the bare disposition with no file name.
        if (StringUtils.isBlank(fileName)) {
            return disposition;
        }
        // The name goes into the UTF-8 filename* form; URLEncoder turns spaces into +, so these
        // become %20, e.g. "a b.txt" becomes a%20b.txt.
        return disposition + "; filename*=UTF-8''"
            + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
