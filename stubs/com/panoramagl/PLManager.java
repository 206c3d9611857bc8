// Stand-in for PanoramaGL (com.panoramagl, an OpenGL panorama viewer); nothing is rendered here. The viewer's content view is the given layout, inflated
// into a plain FrameLayout; touches turn nothing.
package com.panoramagl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PLManager implements PLIView {
    private final Context context;
    private FrameLayout contentView;
    private PLSphericalPanorama panorama;
    private PLViewListener listener;

    public PLManager(Context context) {
        this.context = context;
    }

    public void setContentView(int layoutId) {
        contentView = new FrameLayout(context);
        LayoutInflater.from(context).inflate(layoutId, contentView, true);
    }

    public View getContentView() {
        return contentView;
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        panorama = null;
        listener = null;
    }

    public void setPanorama(PLSphericalPanorama panorama) {
        this.panorama = panorama;
    }

    public void setListener(PLViewListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
