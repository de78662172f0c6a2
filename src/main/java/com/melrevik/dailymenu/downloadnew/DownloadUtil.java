/*
 * Fetches an image by URL into a local file whose path FileUtils derives from that URL, and
 * reports that path through ImageLoadFinishCallback. A file that already exists is reported at
 * once; otherwise Glide downloads the image, the result is copied to the derived path, and success
 * or failure is reported from Glide's callback. OnDownloadListener is a separate success and
 * failure callback shape declared alongside.
 */
package com.melrevik.dailymenu.downloadnew;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.utils.FileUtils;

import java.io.File;

/**
 * 下载帮助类
 */
public class DownloadUtil{
    /**
     * 根据imageUrl 下载图片
     */
    private static void downloadImageFileWithGlide(final String imageUrl, final ImageLoadFinishCallback callback){
        // An empty URL returns without calling either callback method, so a caller waiting on the
        // callback gets no answer.
        if(TextUtils.isEmpty(imageUrl)){
            return;
        }
        final String imgAbsPath = FileUtils.getImageFilePath(imageUrl);
        if(FileUtils.isFileExist(imgAbsPath)){
            // The cached-file case reports success synchronously on the caller's thread, before
            // any Glide request is made.
            callback.loadSuccess(imgAbsPath);
            return;
        }
        // The application context ties the request to the app's lifetime rather than to a
        // screen's.
        Glide.with(BaseApplication.getInstance())
                .load(imageUrl)//图片的url
                .downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        // Copies Glide's downloaded file to the path derived from the URL, so the
                        // next call finds it locally, and reports that path.
                        FileUtils.copyFile(resource.getAbsolutePath(),imgAbsPath);//源文件路径，目标图片路径
                        callback.loadSuccess(imgAbsPath);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        callback.loadFail();
                    }
                });
    }

    /**
     * 监听下载完成
     */
    public interface ImageLoadFinishCallback {
        void loadSuccess(String imagePath);

        void loadFail();
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onFail(String failMsg);
    }
}
