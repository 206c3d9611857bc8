/*
 * Holds one tracked surface ViewGroup, inserted at child index 0 so that it draws beneath any
 * other children of this layout. Removing that view through removeView clears the field, so
 * getMeetingSurfaceView returns null after removeSurfaceView.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MeetSurfaceViewContainer extends RelativeLayout {

    public OnlineCourseCoverImageView coverImageView;
    public ViewGroup surfaceView;

    public MeetSurfaceViewContainer(Context context) {
        super(context);
    }

    public MeetSurfaceViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetSurfaceViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addSurfaceView(ViewGroup view, ViewGroup.LayoutParams layoutParams) {
        surfaceView = view;
        // Index 0 places the surface behind the children already present.
        super.addView(view, 0, layoutParams);
    }

    public void removeSurfaceView() {
        if (surfaceView != null) {
            removeView(surfaceView);
        }
    }

    public ViewGroup getMeetingSurfaceView() {
        return surfaceView;
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        // The field is cleared only on this path; removeViewInLayout and removeViewAt go straight
        // to the superclass.
        if (view == this.surfaceView) {
            this.surfaceView = null;
        }
    }

    @Override
    public void removeViewInLayout(View view) {
        super.removeViewInLayout(view);
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
    }
}
