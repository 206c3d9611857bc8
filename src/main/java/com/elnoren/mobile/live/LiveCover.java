/*
 * Cover view for a live item: it inflates its own layout into itself and keeps references to the
 * cover image, the time container and the time text. Each setter updates one of those children and
 * returns the view, so calls can be chained, e.g.
 * setCoverUrl(url).setTime(t).setTimeVisibility(View.GONE).
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;

public class LiveCover extends RelativeLayout {
    public ImageView coverImg;

    public LinearLayout timeLayout;

    public TextView timeText;

    public LiveCover(Context context) {
        super(context);
        initView();
    }

    public LiveCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveCover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this, so the child references are set before any setter runs.
     */
    public final void initView() {
        inflate(getContext(), R.layout.view_live_cover, this);

        coverImg = (ImageView) findViewById(R.id.cover_img);
        timeLayout = (LinearLayout) findViewById(R.id.time_layout);
        timeText = (TextView) findViewById(R.id.time);
    }

    public LiveCover setCoverUrl(String url) {
        ImageLoader2.loadImage(getContext(), url, coverImg, R.drawable.live_cover);
        return this;
    }

    public LiveCover setTime(CharSequence time) {
        timeText.setText(time);
        return this;
    }

    public LiveCover setTimeMargin(int left, int bottom) {
        // The cast holds only while time_layout's parent in the inflated layout is a
        // RelativeLayout. Setting the params back applies the new margins, which are in pixels.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeLayout.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.bottomMargin = bottom;
        timeLayout.setLayoutParams(layoutParams);
        return this;
    }

    public LiveCover setTimeVisibility(int visibility) {
        timeLayout.setVisibility(visibility);
        return this;
    }
}
