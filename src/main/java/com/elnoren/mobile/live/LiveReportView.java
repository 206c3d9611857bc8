/*
 * Shows a single-line row in white text with a content label and a report action, and tells a
 * ReportListener when the action is released. init sizes, pads and inflates the row. It then
 * registers a touch handler on the report text and a layout listener that limits the content
 * label's width to the screen width left after fixed margins, padding and the report text's width.
 * setContent changes the label and setOnReportListener sets the callback.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;

public class LiveReportView extends LinearLayout {

    /**
     * Null until setOnReportListener is called; releases on the report text are ignored while it
     * is null.
     */
    public ReportListener listener;

    public TextView contentText;
    public TextView reportText;

    public LiveReportView(Context context) {
        super(context);
        init();
    }

    public LiveReportView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveReportView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.bg_live_report);
        final RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // Padding is 6 dp on the left, top and bottom and 10 dp on the right; the layout listener
        // subtracts the left and right values when limiting the content width.
        setPadding(
                (int) DimensionUtils.dpToPx(getContext(), 6),
                (int) DimensionUtils.dpToPx(getContext(), 6),
                (int) DimensionUtils.dpToPx(getContext(), 10),
                (int) DimensionUtils.dpToPx(getContext(), 6));
        inflate(getContext(), R.layout.view_live_report, this);
        contentText = findViewById(R.id.content);
        contentText.setTextColor(getResources().getColor(R.color.white));
        contentText.setTextSize(16.0f);
        // Single line with an end ellipsis, so text longer than the max width set below is cut
        // with "…" instead of wrapping.
        contentText.setSingleLine();
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        reportText = findViewById(R.id.report);
        reportText.setText(R.string.topic_Report);
        reportText.setTextColor(getResources().getColor(R.color.white));
        reportText.setTextSize(16.0f);
        final Drawable drawable = getResources().getDrawable(R.drawable.live_more_report);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        reportText.setCompoundDrawables(drawable, null, null, null);
        reportText.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(getContext(), 6));
        // Returning true for every event consumes ACTION_DOWN, so the view keeps receiving the
        // rest of the gesture. onReport fires on any ACTION_UP, wherever the finger is lifted, and
        // never on ACTION_CANCEL.
        reportText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.onReport();
                    }
                }
                return true;
            }
        });
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // isAlive guards the removal because removing from a dead observer throws. The
                // listener stays registered until reportText is measured with a non-zero width,
                // and the width limit below is recomputed on every pass, the last one included.
                if (getViewTreeObserver().isAlive()) {
                    if (reportText.getWidth() > 0) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
                // A screen wider than it is tall takes an 80 dp margin, otherwise 60 dp, so equal
                // sides count as portrait. Example in portrait, 1080 px wide at 3 px per dp, with
                // reportText 200 px wide: 1080 − 180 − 18 − 30 − 45 − 200 = 607 px, truncated by
                // the int cast.
                if (ScreenUtil.getScreenSize(ScreenUtil.getWindowManager(getContext())).getWidth() > ScreenUtil.getScreenSize(ScreenUtil.getWindowManager(getContext())).getHeight()) {
                    contentText.setMaxWidth((int) (ScreenUtil.getScreenSize(ScreenUtil.getWindowManager(getContext())).getWidth()
                            - DimensionUtils.dpToPx(getContext(), 80)
                            - getPaddingLeft() - getPaddingRight()
                            - DimensionUtils.dpToPx(getContext(), 15)
                            - reportText.getWidth()));
                } else {
                    contentText.setMaxWidth((int) (ScreenUtil.getScreenSize(ScreenUtil.getWindowManager(getContext())).getWidth()
                            - DimensionUtils.dpToPx(getContext(), 60)
                            - getPaddingLeft() - getPaddingRight()
                            - DimensionUtils.dpToPx(getContext(), 15)
                            - reportText.getWidth()));
                }
            }
        });
    }

    public void setContent(String text) {
        contentText.setText(text);
    }

    /**
     * TextView.setText treats the int as a string resource id, so the number itself is never
     * shown.
     */
    public void setContent(int text) {
        contentText.setText(text);
    }

    public void setOnReportListener(ReportListener listener) {
        this.listener = listener;
    }

    public interface ReportListener {
        void onReport();
    }
}
