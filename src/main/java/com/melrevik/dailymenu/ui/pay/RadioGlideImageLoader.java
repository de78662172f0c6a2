/*
 * Glide loader for the banner widget that treats each item as a banner entry, loads its image URL
 * as a bitmap and center-crops it into the view.
 */
package com.melrevik.dailymenu.ui.pay;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melrevik.dailymenu.response.BannerListResponse;
import com.youth.banner.loader.ImageLoader;

public class RadioGlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
      String url = ((BannerListResponse.DataBean)path).getImage();
       Glide.with(context)
               .load(url)
               .asBitmap()
               .centerCrop()
               .into(imageView);
    }
}
