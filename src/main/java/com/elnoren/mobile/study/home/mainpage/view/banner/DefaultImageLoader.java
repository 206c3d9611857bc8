/*
 * Implements ImageLoader2 by converting the URL with ImageUrlUtils.toWebp and passing it to the
 * shared image loading utility along with the default resource.
 */
package com.elnoren.mobile.study.home.mainpage.view.banner;

import android.content.Context;
import android.widget.ImageView;

import app.util4.ImageUrlUtils;

public class DefaultImageLoader implements ImageLoader2 {
    @Override
    public void loadImage(Context context, ImageView imageView, String url,int defaultResId) {
        com.gartetor.util.ImageLoader2.loadImage(context,ImageUrlUtils.toWebp(url),imageView,defaultResId);
    }
}
