package com.elnoren.videoplayer.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class ABSBaseVideoPlayer extends FrameLayout {
    public ABSBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
    }

    public ABSBaseVideoPlayer(Context context) {
        super(context);
    }

    public ABSBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
