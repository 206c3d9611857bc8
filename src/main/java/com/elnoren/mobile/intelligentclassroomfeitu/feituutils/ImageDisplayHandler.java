/*
 * Runs on the Looper of the thread that builds it and puts a finished LoadResult's bitmap into its
 * ImageView. It skips results whose path no longer matches the view's tag.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.feituutils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * @description 图片显示handler
 */
public class ImageDisplayHandler extends Handler {

    final ImageLoader imageLoader;

    public ImageDisplayHandler(final ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void handleMessage(Message msg) {
        ImageLoader.LoadResult loadResult = (ImageLoader.LoadResult) msg.obj;
        ImageView imageView = loadResult.imageView;
        Bitmap bitmap = loadResult.bitmap;
        String path = loadResult.path;
        // ImageLoader sets the tag to the requested path before loading. If the view was reused
        // for another path meanwhile, the tags differ and the stale bitmap is dropped.
        if (imageView.getTag().toString().equals(path)) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
