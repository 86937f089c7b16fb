/*
 * Exercises whole upload, two-part resumable upload, preview and download, with every stored file
 * named by the lowercase MD5 hex of its bytes. Each test makes a new user of type U and builds
 * content through unique, so the digest it checks belongs to that test's own file. The call helper
 * answers the JSON body, and perform answers the raw servlet response for header and byte checks.
 * Range state is read back with GET /file/range, by md5 for a finished file and by token and size
 * for one in progress.
 */
package com.drarovia.training;

import com.alibaba.fastjson2.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

class FileControllerTest extends TrainingTestSupport {

    /**
     * HexFormat.of() writes lowercase hex, so the 32 characters match the md5 field the server
     * answers and the path variable used for view and download.
     */
    private static String md5(byte[] content) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(content));
    }

    private static MockPart part(byte[] content) {
        // The part is named "file" with the name notes.txt, which the upload answer echoes back as
        // fileName.
        return new MockPart("file", "notes.txt", content);
    }

    @Test
    void uploadCheckAndDownload() throws Exception {
        String token = userOfType("U");
        byte[] content = unique("whole file ").getBytes(StandardCharsets.UTF_8);
        String md5 = md5(content);
        JSONObject uploaded = call(token, multipart("/file/upload").part(part(content))).getJSONObject("data");
        assertEquals(md5, uploaded.getString("md5"));
        assertEquals("notes.txt", uploaded.getString("fileName"));

        JSONObject range = getJson(token, "/file/range?md5=" + md5);
        assertEquals("complete", range.getString("signal"));
        assertEquals(content.length, range.getLongValue("size"));

        // The preview takes its type from the fileName given (a.txt, hence text/plain) and answers
        // it inline rather than as an attachment.
        MockHttpServletResponse view = perform(token, get("/file/view/{md5}?fileName=a.txt", md5));
        assertEquals(new String(content, StandardCharsets.UTF_8), view.getContentAsString());
        assertTrue(view.getContentType().startsWith("text/plain"), view.getContentType());
        assertTrue(view.getHeader("Content-Disposition").startsWith("inline"));
        // the preview leaves no handle open on the stored file
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().contains(md5));
        }

        // The range is inclusive, so 0-4 is five bytes; the answer is 206 with Content-Range
        // "bytes 0-4/N" for a file of N bytes.
        MockHttpServletResponse part = perform(null, get("/file/download/{md5}?fileName=a.bin", md5)
            .header("Range", "bytes=0-4"));
        assertEquals(206, part.getStatus());
        assertEquals("bytes 0-4/" + content.length, part.getHeader("Content-Range"));
        assertEquals(new String(content, 0, 5, StandardCharsets.UTF_8), part.getContentAsString());
        // Without a Range header, and without a token, the whole stored file comes back.
        assertEquals(content.length, perform(null, get("/file/download/{md5}", md5)).getContentAsByteArray().length);
    }

    @Test
    void rangeUploadInTwoParts() throws Exception {
        String token = userOfType("U");
        byte[] content = unique("two parts, sent one after the other ").getBytes(StandardCharsets.UTF_8);
        String md5 = md5(content);
        // Integer division rounds down, so a 35-byte content sends 17 bytes first and 18 second.
        int half = content.length / 2;
        // The MD5 goes as the token and size is the full length; the answer reports how many bytes
        // are stored so far, which is where the next part must start.
        JSONObject first = call(token, multipart("/file/range").part(part(Arrays.copyOf(content, half)))
            .param("token", md5).param("size", String.valueOf(content.length)));
        assertEquals("continue", first.getString("signal"));
        assertEquals(half, first.getLongValue("size"));
        // A GET with the same token and size reports the stored length without sending anything,
        // which is how an interrupted client finds where to resume.
        JSONObject resume = getJson(token, "/file/range?token=" + md5 + "&size=" + content.length);
        assertEquals("continue", resume.getString("signal"));
        assertEquals(half, resume.getLongValue("size"));

        // The second part runs from half to the end, so the stored length reaches size and the
        // signal turns to complete.
        JSONObject second = call(token, multipart("/file/range")
            .part(part(Arrays.copyOfRange(content, half, content.length)))
            .param("token", md5).param("size", String.valueOf(content.length)));
        assertEquals("complete", second.getString("signal"));
        assertEquals(content.length, getJson(token, "/file/range?md5=" + md5).getLongValue("size"));
        assertEquals(new String(content, StandardCharsets.UTF_8),
            perform(null, get("/file/download/{md5}", md5)).getContentAsString());
    }

    @Test
    void refusedUploads() throws Exception {
        String token = userOfType("U");
        byte[] content = unique("checked ").getBytes(StandardCharsets.UTF_8);
        // The declared fileMd5 is the digest of a single zero byte, not of the content, so the
        // upload is refused with a message naming MD5.
        JSONObject mismatch = call(token, multipart("/file/upload").part(part(content))
            .param("fileMd5", md5(new byte[1])));
        assertTrue(mismatch.getIntValue("code") != 0 && mismatch.getString("message").contains("MD5"));
        // A range query with neither md5 nor token answers code 611, and so does an md5 shaped
        // like a relative path.
        assertEquals(611, getJson(token, "/file/range").getIntValue("code"));
        assertEquals(611, getJson(token, "/file/range?md5=../../etc").getIntValue("code"));
        // a part starting beyond what is stored is refused
        JSONObject gap = call(token, multipart("/file/range").part(part(content)).param("token", md5(content))
            .param("size", String.valueOf(content.length * 2)).header("Content-Range", "bytes 5-9/20"));
        assertTrue(gap.getIntValue("code") != 0, gap.toString());
    }
}
