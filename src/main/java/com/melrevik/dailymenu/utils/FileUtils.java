package com.melrevik.dailymenu.utils;

import android.net.Uri;

import com.melrevik.dailymenu.base.BaseApplication;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Local copies of downloaded images.
 */
public class FileUtils {

    /**
     * The local path for an image URL: the URL's file name in the app's images folder.
     */
    public static String getImageFilePath(String url) {
        File dir = new File(BaseApplication.getInstance().getFilesDir(), "images");
        return new File(dir, Uri.parse(url).getLastPathSegment()).getAbsolutePath();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Copies src to dst, creating dst's folder; false when the copy fails.
     */
    public static boolean copyFile(String src, String dst) {
        File dstFile = new File(dst);
        dstFile.getParentFile().mkdirs();
        try (Source source = Okio.source(new File(src)); BufferedSink sink = Okio.buffer(Okio.sink(dstFile))) {
            sink.writeAll(source);
            return true;
        } catch (IOException e) {
            LogUtil.d("", e);
            return false;
        }
    }
}
