/*
 * Queries images on a worker thread through MediaQueryUtils, then sends 10006 to the fragment's
 * handler so the grid refresh runs back on that handler's looper.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu;

import com.elnoren.mobile.intelligentclassroomfeitu.feituutils.MediaQueryUtils;

/**
 * 从{@code 多媒体仓库}中获取照片
 *
 */
public class PhotoLoadThread extends Thread {
    final PhotoHandler handler;

    public PhotoLoadThread(PhotoHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void run() {
        MediaQueryUtils.queryImages(handler.photoFragment.getContext());
        PhotoFragment.getFragmentHandler(handler.photoFragment).sendEmptyMessage(10006);
    }
}
