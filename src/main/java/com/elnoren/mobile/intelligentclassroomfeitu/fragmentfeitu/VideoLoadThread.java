/*
 * Queries videos on a worker thread with MediaQueryUtils.queryVideos2, then sends 10009 to the
 * fragment's handler so the adapter refresh runs back on that handler's looper.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu;

import com.elnoren.mobile.intelligentclassroomfeitu.feituutils.MediaQueryUtils;

/**
 * 从{@code 多媒体仓库}中获取视频
 *
 */
public class VideoLoadThread extends Thread {
    final VideoHandler handler;

    public VideoLoadThread(VideoHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void run() {
        MediaQueryUtils.queryVideos2(handler.videoFragment.getContext());
        VideoFragment.getFragmentHandler(handler.videoFragment).sendEmptyMessage(10009);
    }
}
