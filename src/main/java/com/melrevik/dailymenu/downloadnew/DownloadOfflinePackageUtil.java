/*
 * Shared helper for offline package downloads: one lazily created instance holds the in-flight
 * Retrofit download call so it can be cancelled, while static saveStreamToFile writes a response
 * body into a local file starting at a given byte offset. The private JSON getters read one
 * org.json field each, returning "", 0, 0.0, false or null when the object is null or the key is
 * absent. The path builders turn a remote image or audio URL into a file under an unzip directory:
 * each runs the URL through decodeUrl, takes the last path segment and appends it under images/,
 * images/cover- or audios/.
 */
package com.melrevik.dailymenu.downloadnew;

import android.text.TextUtils;

import com.melrevik.dailymenu.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 新的下载离线包
 */
public class DownloadOfflinePackageUtil {
    public static final int TYPE_PACK_SCENIC = 1; // 单个景点的下载
    public static final int TYPE_PACK_CITY = 2; // 城市地图的下载
    public static final String TYPE_STRING_PACK_SCENIC = "scenic";
    public static final String TYPE_STRING_PACK_CITY = "city";
    public static final String CITY_PAGE_NEED_REFRESH = "city_page_need_refresh";
    
    private static DownloadOfflinePackageUtil mUtil;
    
    private long lastProgress;

    /** 上次解压进度 */
    private int mLastZipProgress=-1;
    
    /** 是否有 下载任务在进行中 */
    private boolean mDownloading;
    /** 当前正在进行的下载请求 */
    private Call<ResponseBody> mCurrentDownloadCall;
    /** 上次回调的进度 */
    private long mLastDownloadProgress=-1L;
    /**
     * Created on the first call and returned on every later one, so the download state in this
     * object is shared by all callers.
     */
    public static DownloadOfflinePackageUtil getInstance() {
        if (mUtil == null) {
            mUtil = new DownloadOfflinePackageUtil();
        }
        return mUtil;
    }


    /**
     * 取消当前正在进行的下载任务
     */
    public void cancelCurrentDownload(){
        // With no call stored this does nothing; the field is not cleared here, so it still points
        // at the cancelled call afterwards.
        if(mCurrentDownloadCall!=null){
            mCurrentDownloadCall.cancel();
        }
    }

    /**
     * 把数据流从指定位置开始写入本地文件
     */
    public static void saveStreamToFile(ResponseBody body,File file,long startPos)throws IOException{
        InputStream is=body.byteStream();
        RandomAccessFile accessFile=null;
        FileChannel channel=null;
        try {
            // Mode "rwd" opens for reading and writing and creates a missing file without
            // truncating it, so bytes before startPos from an earlier partial download stay in
            // place; each content update is also written synchronously to storage.
            accessFile=new RandomAccessFile(file,"rwd");
            channel=accessFile.getChannel();
            // Written from startPos as the bytes come, so a body of unknown length (-1) is saved too.
            channel.position(startPos);
            int len;
            // Example: with startPos 2048, a 3000-byte body fills bytes 2048..5047, in reads of at
            // most 1024 bytes.
            byte[]buffer=new byte[1024];
            while ((len=is.read(buffer))!=-1){
                // Wraps only len bytes, so a short final read doesn't write leftover buffer bytes
                // from the previous read.
                channel.write(ByteBuffer.wrap(buffer,0,len));
            }
        }finally {
            // The body stream is closed in finally, so it is released even when writing throws.
            is.close();
            // Both null checks cover the case where opening the file threw before the channel or
            // file was assigned.
            if(channel!=null)
                channel.close();

            if(accessFile!=null)
                accessFile.close();
        }
    }

    /**
     * 根据key 获取 字符串类型的value值
     */
    private String getJsonStrValue(JSONObject jsonObject, String key) throws JSONException {
        // A null object or a missing key both give ""; the has check keeps getString from throwing
        // JSONException for an absent key.
        if (jsonObject == null) {
            return "";
        }
        if (jsonObject.has(key)) {
            return jsonObject.getString(key);
        }
        return "";
    }

    /**
     * 根据key 获取 int类型的value值
     */
    private int getJsonIntValue(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject == null) {
            return 0;
        }
        // Only a null object or missing key falls back to 0; a present value getInt can't convert
        // makes it throw JSONException.
        if (jsonObject.has(key)) {
            return jsonObject.getInt(key);
        }
        return 0;
    }

    /**
     * 根据key 获取 double 类型的value值
     */
    private double getJsonDoubleValue(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject == null) {
            return 0.0;
        }
        if (jsonObject.has(key)) {
            return jsonObject.getDouble(key);
        }
        return 0.0;
    }

    /**
     * 根据key 获取 Boolean 类型的value值
     */
    private boolean getJsonBooleanValue(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject == null) {
            return false;
        }
        if (jsonObject.has(key)) {
            return jsonObject.getBoolean(key);
        }
        return false;
    }

    /**
     * 根据key  获取 JSONArray 类型的 value值
     */
    private JSONArray getJsonArray(JSONObject jsonObject, String key) throws JSONException {
        // null, not an empty array, signals absence, so callers must null-check before iterating.
        if (jsonObject == null) {
            return null;
        }
        if (jsonObject.has(key)) {
            return jsonObject.getJSONArray(key);
        }
        return null;
    }

    /**
     * 从网络地址中解析出图片的名字，拼成本地路径
     */
    private String getImagePath(String zipFileUnzipPath, String imageStr) {
        // The literal text "null" is treated like an empty URL and gives "".
        if (TextUtils.isEmpty(zipFileUnzipPath) || TextUtils.isEmpty(imageStr) || TextUtils.equals(imageStr, "null")) {
            return "";
        }
        String decodeUrl = decodeUrl(imageStr);
        if (decodeUrl.contains("?")) {
            // 开始处理带？ 的图片路径
            decodeUrl = decodeUrl.substring(0, decodeUrl.indexOf("?"));
        }
        // split drops trailing empty strings, so ".../a/b.jpg/" still yields "b.jpg"; if decodeUrl
        // failed and returned "", the single empty element makes the path end in images/.
        String[] pathTemp = decodeUrl.split("/");
        String path = zipFileUnzipPath + "images/" + pathTemp[pathTemp.length - 1];
        try {
            // Re-decodes the default-charset bytes of path as UTF-8; the catch only logs, so the
            // path is returned unconverted.
            path = new String(path.getBytes(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.d("转为中文异常", e);
        }
        return path;
    }

    /**
     * 从网络地址中解析出封面图片的名字，拼成本地路径
     */
    private String getCoverImagePath(String zipFileUnzipPath, String imageStr) {
        if (TextUtils.isEmpty(zipFileUnzipPath) || TextUtils.isEmpty(imageStr) || TextUtils.equals(imageStr, "null")) {
            return "";
        }
        String decodeUrl = decodeUrl(imageStr);
        if (decodeUrl.contains("?")) {
            // 开始处理带？ 的图片路径
            decodeUrl = decodeUrl.substring(0, decodeUrl.indexOf("?"));
        }
        String[] pathTemp = decodeUrl.split("/");
        // Same steps as getImagePath but with a cover- prefix, so ".../b.jpg" maps to
        // images/cover-b.jpg, a file separate from images/b.jpg.
        String path = zipFileUnzipPath + "images/cover-" + pathTemp[pathTemp.length - 1];
        try {
            path = new String(path.getBytes(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.d("转为中文异常", e);
        }
        return path;
    }
    private String getAudioPath(String zipFileUnzipPath, String audioStr) {
        if (TextUtils.isEmpty(zipFileUnzipPath) || TextUtils.isEmpty(audioStr) || TextUtils.equals(audioStr, "null")) {
            return "";
        }
        String decodeUrl = decodeUrl(audioStr);
        String[] pathTemp = decodeUrl.split("/");
        return zipFileUnzipPath + "audios/" + pathTemp[pathTemp.length - 1];
    }


    /**
     * 解码url，"+" 保留为原字符
     */
    public static String decodeUrl(String url) {
        // Null or empty input gives "", the same value returned after a decoding failure, so
        // callers can't tell the two apart.
        if(TextUtils.isEmpty(url)){
            return "";
        }
        try {
            // URLDecoder turns "+" into a space, so each "+" is first escaped as %2B to come back
            // as a literal plus: "a+b%20c" becomes "a%2Bb%20c", then "a+b c".
            if(url.contains("+")){
                url=url.replaceAll("\\+","%2B");
            }
            return URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // IllegalArgumentException: a "%" not followed by two hex digits.
            LogUtil.d("解析url异常：",e);
        }
        return "";
    }
}
