// Stand-in for the KSYun streamer SDK (com.ksyun.media.streamer): no camera is opened and nothing is pushed: the picked beauty filter (kept).
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgTexFilterMgt {
    private int filter;

    public void setFilter(GLRender render, int type) {
        this.filter = type;
    }
}
