/*
 * Pairs a 14 dp MicStatusView with a single-line white name label in a vertically centred
 * horizontal row. Both children are created in the constructor, and setFrom passes the icon set on
 * to the mic view.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;

public class MicStatusWithNameView extends LinearLayout {
    public TextView nameView;
    public MicStatusView micStatusView;
    public int sourceType;

    public MicStatusWithNameView(Context context) {
        this(context, null);
    }

    public MicStatusWithNameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int sizePx = (int) DimensionUtils.dpToPx(getContext(), 14);
        LayoutParams layoutParams = new LayoutParams(sizePx, sizePx);
        micStatusView = new MicStatusView(getContext());
        layoutParams.leftMargin = (int) DimensionUtils.dpToPx(getContext(), 4);
        addView(micStatusView, layoutParams);

        // The label fills the remaining width after a 4 dp gap and ends with an ellipsis when the
        // name is longer than one line.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) DimensionUtils.dpToPx(getContext(), 4);
        nameView = new TextView(getContext());
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(10);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView, layoutParams);
    }

    /**
     * A copy is kept here and passed on; the mic icon only picks up the new set on its next volume
     * update.
     */
    public void setFrom(int fromSource) {
        this.sourceType = fromSource;
        micStatusView.setFrom(fromSource);
    }
}
