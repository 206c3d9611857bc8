/*
 * Shows the volume level and icon while the volume is dragged. It inflates its layout into itself
 * and keeps the icon and the bar. Callers push the level and the icon image; nothing is computed
 * here.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

/**
 * The volume shown over the live video while the volume is dragged: an icon (muted or not) and
 * the level in percent.
 */
public class LiveVolumeView extends RelativeLayout {
    public ImageView volumeImage;
    public ProgressBar progressBar;

    public LiveVolumeView(Context context) {
        super(context);
        initView();
    }

    public LiveVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this, so the fields are set before any setter can run.
     */
    public final void initView() {
        inflate(getContext(), R.layout.video_volume_dialog, this);
        volumeImage = findViewById(R.id.volume_icon);
        progressBar = findViewById(R.id.volume_progressbar);
    }

    public void setVolume(int volume) {
        // The value goes to the ProgressBar as it is, so it must be in the bar's range from the
        // layout; ProgressBar clamps values outside it.
        progressBar.setProgress(volume);
    }

    public void setVolumeImage(int imageRes) {
        volumeImage.setImageResource(imageRes);
    }
}
