/*
 * Overlay shown while seeking at 3X: a translucent white shape with one curved edge, drawn by
 * ArcView, plus a label with text and an icon. setDirection keeps the two in step: it passes the
 * direction to ArcView and rebuilds the label's position, text and icon. initViews calls
 * setDirection once, so the default LEFT state is applied at construction. onMeasure fixes the
 * width to half the screen minus 50 dp, whatever the parent asks for.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;


public class VideoSpeedView extends RelativeLayout {
    
    public VideoSpeedView(Context context) {
        super(context);
        initViews();
    }

    public VideoSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    public enum Direction {
        LEFT, RIGHT,
    }

    public ArcView arcView;
    public TextView label;
    /**
     * Read by updateArcDirection and updateLabelLayout; change it through setDirection so both
     * views update.
     */
    public Direction direction = Direction.LEFT;

    public final void initViews() {
        arcView = new ArcView(getContext());
        addView(arcView);

        label = new TextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextColor(Color.parseColor("#FFFFFFFF"));
        label.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(getContext(), 5));
        addView(label);

        setDirection(direction);
    }

    public final void updateArcDirection() {
        arcView.setArcDirection(direction);
    }

    public final void updateLabelLayout() {
        // Inside this class, LayoutParams means RelativeLayout.LayoutParams. After addView in
        // initViews the label already holds one, so the existing params are normally reused and
        // mutated.
        LayoutParams layoutParams = (LayoutParams) label.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        if (direction == Direction.LEFT) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The same params object is reused across direction changes, so the opposite alignment
            // rule must be removed; with both left and right rules set, the label would stretch
            // across the parent.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = (int) DimensionUtils.dpToPx(getContext(), 20);
            layoutParams.rightMargin = 0;
            label.setText("3X快进中");
            label.setGravity(Gravity.LEFT);
            label.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_main_video_fast, 0, 0, 0);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = (int) DimensionUtils.dpToPx(getContext(), 20);
            label.setText("3X快退中");
            label.setGravity(Gravity.RIGHT);
            label.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_main_video_slow, 0);
        }
        label.setLayoutParams(layoutParams);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a 1080-pixel-wide screen at density 3 gives 540 - 150 = 390 pixels. The
        // height spec is passed through unchanged.
        int measWidth = MeasureSpec.makeMeasureSpec((int) (ScreenUtil.getRealSize(ScreenUtil.getDisplay(getContext())).getWidth() / 2 - DimensionUtils.dpToPx(getContext(), 50)), MeasureSpec.EXACTLY);
        super.onMeasure(measWidth, heightMeasureSpec);
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        updateArcDirection();
        updateLabelLayout();
    }

    public static class ArcView extends View {

        public Paint paint;

        public Rect bounds = new Rect(0, 0, 0, 0);
        public Path path = new Path();

        public Direction direction = Direction.LEFT;

        /**
         * Field initializers run after the View constructor, so getContext() is already set here.
         */
        public int arcOffset = (int) DimensionUtils.dpToPx(getContext(), 40);

        public ArcView(Context context) {
            this(context, null);
        }

        public ArcView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#3EFFFFFF"));
        }

        @Override
        public void onDraw(Canvas canvas) {
            path.reset();
            // RIGHT draws a rectangle up to width - arcOffset plus a bulge to the right. The
            // quadratic curve's midpoint is 0.25(w-a) + 0.5(w+a) + 0.25(w-a) = w, so the bulge
            // just touches the right edge.
            if (direction == Direction.RIGHT) {
                bounds.set(0, 0, getMeasuredWidth() - arcOffset, getMeasuredHeight());
                canvas.drawRect(bounds, paint);

                path.moveTo(getMeasuredWidth() - arcOffset, 0);
                path.quadTo(getMeasuredWidth() + arcOffset, getMeasuredHeight() >> 1, getMeasuredWidth() - arcOffset, getMeasuredHeight());
            } else {
                bounds.set(arcOffset, 0, getMeasuredWidth(), getMeasuredHeight());
                canvas.drawRect(bounds, paint);

                path.moveTo(arcOffset, 0);
                path.quadTo(-arcOffset, getMeasuredHeight() >> 1, arcOffset, getMeasuredHeight());
            }
            // With FILL style the open path is closed along its chord, which fills the half-lens
            // between the curve and the rectangle's edge.
            canvas.drawPath(path, paint);
        }

        public void setArcDirection(Direction direction) {
            this.direction = direction;
            // Only a redraw is needed, since the size does not depend on the direction.
            invalidate();
        }
    }

}
