/*
 * Collapsing toolbar whose height follows the video's width-to-height ratio, and whose minimum
 * height is the 16:9 height of the measured width. setAspectRatio clamps the ratio and requests a
 * new layout, and onMeasure then uses the stored ratio.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * 可以根据视频的尺寸，适应最低高度
 */
public class VideoCollapsingToolbarLayout extends CollapsingToolbarLayout {

    public final static float MIN_ASPECT_RATIO = 2f / 3f;
    public final static float MAX_ASPECT_RATIO = 16 / 9f;

    /**
     * Width divided by height. setAspectRatio keeps it between 2:3 and 16:9.
     */
    public float aspectRatio = MAX_ASPECT_RATIO;

    public VideoCollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public VideoCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The parent's height spec is ignored. For example, a width of 1080 gives a height of 607
        // at 16:9 and 1620 at 2:3.
        int newHeight = (int) (mewWidth / aspectRatio);
        int newHeightMeasSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, newHeightMeasSpec);
        // 最小高度为测量宽度按 16:9 计算出的高度
        float tempHeight = getMeasuredWidth() * 9 * 1.0f / 16.0f;
        // For example, a width of 1080 gives 607.5, truncated to 607, so a tall 2:3 video can
        // shrink down to the 16:9 height.
        setMinimumHeight((int) tempHeight);

    }
    /**
     * 设置视频宽高比，限制在 2:3 到 16:9 之间，非正数时使用 16:9
     *
     * @param aspectRatio 宽高比
     */
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio <= 0) {
            this.aspectRatio = MAX_ASPECT_RATIO;
        } else if (aspectRatio < MIN_ASPECT_RATIO) {
            this.aspectRatio = MIN_ASPECT_RATIO;
        } else {
            this.aspectRatio = Math.min(aspectRatio, MAX_ASPECT_RATIO);
        }
        requestLayout();
    }


}
