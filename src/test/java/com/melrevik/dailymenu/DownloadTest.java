package com.melrevik.dailymenu;

import com.melrevik.dailymenu.downloadnew.DownloadOfflinePackageUtil;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.ResponseBody;
import okio.Buffer;

import static org.junit.Assert.assertEquals;

/** Saving a download (no screen offers it yet); plain JVM, no Android needed. */
public class DownloadTest {

    @Test // a body of unknown length, as a reply without Content-Length, is saved from the given position
    public void savesBodyOfUnknownLength() throws Exception {
        File file = File.createTempFile("package", ".zip");
        file.deleteOnExit();
        Files.write(file.toPath(), "ab".getBytes(StandardCharsets.UTF_8));
        ResponseBody body = ResponseBody.create(null, -1, new Buffer().writeUtf8("cdef"));
        DownloadOfflinePackageUtil.saveStreamToFile(body, file, 2);
        assertEquals("abcdef", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
