package com.melrevik.dailymenu.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * Glide loads shared by several screens.
 */
public class GlideUtil {

    /** The corner radius, in dp, the lists also use. */
    private static final int DEF_RADIUS = 8;

    /**
     * Loads a URL or a local file path, centre-cropped with rounded corners.
     */
    public static void glideLoadImgDefRadius(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .transform(new CenterCrop(context), new GlideRoundTransform(context, DEF_RADIUS))
                .into(imageView);
    }
}
