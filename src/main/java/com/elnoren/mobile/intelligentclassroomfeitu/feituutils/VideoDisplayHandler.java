/*
 * Works like ImageDisplayHandler: on its thread's Looper it sets a LoadResult's bitmap on the view
 * only while the view's tag still equals the path.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.feituutils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * @description 视频缩略图显示handler
 */
public class VideoDisplayHandler extends Handler {

    final ImageLoader imageLoader;

    public VideoDisplayHandler(final ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void handleMessage(Message msg) {
        ImageLoader.LoadResult loadResult = (ImageLoader.LoadResult) msg.obj;
        ImageView imageView = loadResult.imageView;
        Bitmap bitmap = loadResult.bitmap;
        String path = loadResult.path;
        // A differing tag means the view now shows another path, so the stale thumbnail is
        // discarded rather than overwriting it.
        if (imageView.getTag().toString().equals(path)) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
