// Stand-in for com.youth.banner.listener.OnBannerClickListener (youth Banner 1.4, not served by any registry).
package com.youth.banner.listener;

public interface OnBannerClickListener {
    /** position is 1-based: the first image is 1. */
    void OnBannerClick(int position);
}
