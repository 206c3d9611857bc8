package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.widget.SectorProgressView;

/**
 * The round upload progress drawn over a picture being sent: the sector progress view, given
 * the percentage done.
 */
public class RoundProgressView extends SectorProgressView {

    public RoundProgressView(Context context) {
        super(context);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int percent) {
        setProgress(percent, 100);
    }
}
