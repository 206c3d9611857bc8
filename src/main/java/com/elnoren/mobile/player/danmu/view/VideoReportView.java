/*
 * A horizontal pill that shows one ellipsized line of message text beside a report button with an
 * icon, built fully in code on inflation. Releasing a touch inside the button calls
 * OnReportListener.onReport. After layout, the text's maximum width is set to the screen width
 * minus fixed margins, the bar's padding and the measured button width, with a wider margin in
 * landscape.
 */
package com.elnoren.mobile.player.danmu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;

/**
 * 举报视图
 */
public class VideoReportView extends LinearLayout {

    /**
     * May stay null; the touch handler checks before calling it.
     */
    public OnReportListener listener;
    public TextView reportButton;
    public TextView contentText;

    public void setOnReportListener(OnReportListener onReportListener) {
        this.listener = onReportListener;
    }

    public VideoReportView(Context context) {
        super(context);
        initViews();
    }

    public VideoReportView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoReportView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.bg_live_report);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 6 dp padding on the left, top and bottom and 10 dp on the right; these padding values
        // also enter the max-width calculation below.
        setPadding((int) DimensionUtils.dpToPx(getContext(), 6),
                (int) DimensionUtils.dpToPx(getContext(), 6),
                (int) DimensionUtils.dpToPx(getContext(), 10),
                (int) DimensionUtils.dpToPx(getContext(), 6));

        View.inflate(getContext(), R.layout.view_video_report, this);
        contentText = findViewById(R.id.content);
        contentText.setTextColor(getResources().getColor(R.color.white));
        contentText.setTextSize(16);
        // Single line with an end ellipsis, so text beyond the max width set after layout is
        // truncated with an ellipsis.
        contentText.setSingleLine();
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        reportButton = findViewById(R.id.report);
        reportButton.setText(R.string.topic_Report);
        reportButton.setTextColor(getResources().getColor(R.color.white));
        reportButton.setTextSize(16);

        Drawable drawable = getResources().getDrawable(R.drawable.live_more_report);
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is given its own
        // minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        reportButton.setCompoundDrawables(drawable, null, null, null);
        reportButton.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(getContext(), 6));

        // A touch listener instead of a click listener: onReport fires on ACTION_UP only while the
        // finger is still over the button, and returning true consumes the whole
        // gesture.
        reportButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Width 120 px with the touch lifted at x 130 is outside, so no report happens;
                // lifts at 0 through 119 fire it.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getX() >= 0 && event.getX() < v.getWidth()
                        && event.getY() >= 0 && event.getY() < v.getHeight()) {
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
                // The listener removes itself only once the button has a non-zero width, so the
                // width is recomputed on every layout until the button is measured; the pass that
                // removes it still applies the limit.
                if (getViewTreeObserver().isAlive()
                        && reportButton.getWidth() > 0) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                Size size = ScreenUtil.getScreenSize(ScreenUtil.getWindowContext(getContext()));
                // Landscape reserves 80 dp and portrait 60 dp, plus 15 dp more. For example, in
                // portrait at 1080 px width and density 3: 1080 − 180 − 18 − 30 − 45 − 240
                // (button) = 567 px.
                if (size.getWidth() > size.getHeight()) {
                    contentText.setMaxWidth((int) (size.getWidth()
                            - DimensionUtils.dpToPx(getContext(), 80)
                            - getPaddingLeft()
                            - getPaddingRight()
                            - DimensionUtils.dpToPx(getContext(), 15)
                            - reportButton.getWidth()));
                } else {
                    contentText.setMaxWidth((int) (size.getWidth()
                            - DimensionUtils.dpToPx(getContext(), 60)
                            - getPaddingLeft()
                            - getPaddingRight()
                            - DimensionUtils.dpToPx(getContext(), 15)
                            - reportButton.getWidth()));
                }
            }
        });
    }

    public interface OnReportListener {
        void onReport();
    }

    /**
     * Takes a string resource id.
     */
    public void setContent(int msgId) {
        contentText.setText(msgId);
    }

    /**
     * The string is shown as given, as plain text.
     */
    public void setContent(String html) {
        contentText.setText(html);
    }
}
