package com.elnoren.videoplayer.base;

import android.content.Context;
import android.util.AttributeSet;

public abstract class ABSVideoPlayer extends ABSBaseVideoPlayer {
    public ABSVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ABSVideoPlayer(Context context) {
        super(context);
    }

    public ABSVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
