// Stand-in for com.youth.banner.loader.ImageLoader (youth Banner 1.4, not served by any registry).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    /** Shows one element of Banner.setImages' list in the page's ImageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
