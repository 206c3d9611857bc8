/*
 * Loading contract that BannerView hands to its adapter through setImageLoader; DefaultImageLoader
 * implements it.
 */
package com.elnoren.mobile.study.home.mainpage.view.banner;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader2 {
    void loadImage(Context context, ImageView imageView, String url,int defaultResId);
}
