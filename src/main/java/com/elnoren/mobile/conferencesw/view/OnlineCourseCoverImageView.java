/*
 * An ImageView that logs each visibility change under the tag OnlineCourseSurfaceView, with
 * whether it is now VISIBLE and its current width and height.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.elnoren.android.log.LogFacade;

public class OnlineCourseCoverImageView extends AppCompatImageView {

    public OnlineCourseCoverImageView(Context context) {
        super(context);
    }

    public OnlineCourseCoverImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Width and height are read at the moment of the change, so they are 0 before the first
        // layout.
        LogFacade.createWriter().i("OnlineCourseSurfaceView", "imageView-visivility:" + (visibility == VISIBLE) + "  " + getWidth() + "," + getHeight());
    }

}
