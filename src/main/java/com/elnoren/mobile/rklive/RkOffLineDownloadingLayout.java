/*
 * A RelativeLayout with 15 dp padding and a white background that inflates the offline-downloading
 * view into itself and exposes only its title text.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

class RkOffLineDownloadingLayout extends RelativeLayout {

    private TextView titleView;

    public RkOffLineDownloadingLayout(Context context) {
        super(context);
        initViews();
    }

    public RkOffLineDownloadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RkOffLineDownloadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * All three constructors call this, so the padding, background and title view are ready
     * however the view is created.
     */
    private void initViews() {
        int padding = (int) DimensionUtils.dpToPx(getContext(), 15);
        setPadding(padding, padding, padding, padding);

        setBackgroundColor(getResources().getColor(R.color.white));

        LayoutInflater.from(getContext()).inflate(R.layout.view_rk_offline_downloading, this);
        titleView = findViewById(R.id.title);
    }

    /**
     * Takes a string resource id, while setTitleText takes literal text; both rely on initViews
     * having found the title view.
     */
    public void setTitleRes(int stringId) {
        titleView.setText(stringId);
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

}
