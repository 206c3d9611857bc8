/* Stand-in for the wheel view of Android-PickerView (com.contrarywind:wheelview 4.1 / com.contrarywind:Android-PickerView, not served). Only what the code calls. */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * A vertical wheel of the adapter's items, seven in view, the current one in the middle between
 * two divider lines. Dragging or flinging turns it; when it stops it settles on the nearest item
 * and reports it. Cyclic wheels wrap around; others stop at the first and last item.
 */
public class WheelView extends View {
    public static final int MSG_INVALIDATE = 1000;
    public static final int MSG_SCROLL_LOOP = 2000;
    public static final int MSG_ITEM_SELECTED = 3000;
    private static final int VISIBLE_ITEMS = 7;

    public enum DividerType { FILL, WRAP }

    private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final GestureDetector gestureDetector;
    private final Handler handler;
    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private String label;
    private boolean centerLabel = true;
    private boolean isLoop = true;
    private int gravity = Gravity.CENTER;
    private DividerType dividerType = DividerType.FILL;
    private float lineSpacingMultiplier = 1.6f;
    private float totalScrollY;
    private int initPosition;
    private int selectedItem;
    private float lastY;
    private float flingVelocity;
    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            totalScrollY -= flingVelocity * 0.016f;
            flingVelocity *= 0.9f;
            if (!isLoop) {
                float min = -initPosition * getItemHeight();
                float max = (getItemsCount() - 1 - initPosition) * getItemHeight();
                if (totalScrollY < min || totalScrollY > max) {
                    totalScrollY = Math.max(min, Math.min(max, totalScrollY));
                    flingVelocity = 0;
                }
            }
            invalidate();
            if (Math.abs(flingVelocity) > 100) {
                postDelayed(this, 16);
            } else {
                settle();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        outPaint.setColor(0xffa8a8a8);
        centerPaint.setColor(0xff2a2a2a);
        dividerPaint.setColor(0xffd5d5d5);
        outPaint.setTextSize(18 * density);
        centerPaint.setTextSize(18 * density);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_INVALIDATE) {
                    invalidate();
                } else if (msg.what == MSG_SCROLL_LOOP) {
                    settle();
                } else if (msg.what == MSG_ITEM_SELECTED) {
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(getCurrentItem());
                    }
                }
            }
        };
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scrollBy(velocityY);
                return true;
            }
        });
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        initPosition = Math.max(0, Math.min(initPosition, getItemsCount() - 1));
        totalScrollY = 0;
        selectedItem = initPosition;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setCurrentItem(int currentItem) {
        cancelFuture();
        initPosition = currentItem;
        selectedItem = currentItem;
        totalScrollY = 0;
        invalidate();
    }

    /** The item in the middle of the wheel. */
    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        int index = initPosition + Math.round(totalScrollY / getItemHeight());
        return isLoop ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
    }

    public void setCyclic(boolean cyclic) {
        isLoop = cyclic;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCenterLabel(boolean isCenterLabel) {
        centerLabel = isCenterLabel;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /**
     * Converts with scaledDensity and takes any size; the library converts with density and
     * ignores sizes not above zero.
     */
    public void setTextSize(float size) {
        float px = size * getResources().getDisplayMetrics().scaledDensity;
        outPaint.setTextSize(px);
        centerPaint.setTextSize(px);
        requestLayout();
    }

    public void setTypeface(android.graphics.Typeface typeface) {
        outPaint.setTypeface(typeface);
        centerPaint.setTypeface(typeface);
        invalidate();
    }

    public void setTextColorOut(int color) {
        outPaint.setColor(color);
        invalidate();
    }

    public void setTextColorCenter(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setDividerType(DividerType type) {
        dividerType = type == null ? DividerType.FILL : type;
        invalidate();
    }

    /**
     * Takes any multiplier above zero as it stands; the library instead clamps the value to
     * between 1 and 4.
     */
    public void setLineSpacingMultiplier(float multiplier) {
        if (multiplier > 0) {
            lineSpacingMultiplier = multiplier;
            requestLayout();
        }
    }

    public int getItemsCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    public float getItemHeight() {
        return centerPaint.getTextSize() * lineSpacingMultiplier;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public float getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(float totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    /** Starts a fling at the given vertical speed (pixels a second). */
    public void scrollBy(float velocityY) {
        cancelFuture();
        flingVelocity = velocityY;
        post(flingStep);
    }

    public void cancelFuture() {
        removeCallbacks(flingStep);
    }

    /** Lines the wheel up on the nearest item and reports it. */
    private void settle() {
        cancelFuture();
        totalScrollY = Math.round(totalScrollY / getItemHeight()) * getItemHeight();
        invalidate();
        int current = getCurrentItem();
        if (current != selectedItem) {
            selectedItem = current;
            handler.sendEmptyMessage(MSG_ITEM_SELECTED);
        }
    }

    private String itemText(int index) {
        int count = getItemsCount();
        if (isLoop && count > 0) {
            index = ((index % count) + count) % count;
        }
        if (index < 0 || index >= count) {
            return "";
        }
        Object item = adapter.getItem(index);
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getItemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        int steps = (int) Math.floor(totalScrollY / itemHeight);
        float offset = totalScrollY - steps * itemHeight;
        int current = initPosition + steps;
        float top = centerY - itemHeight / 2;
        float bottom = centerY + itemHeight / 2;
        float lineLeft = 0;
        float lineRight = getWidth();
        if (dividerType == DividerType.WRAP) {
            float w = centerPaint.measureText(itemText(getCurrentItem()));
            lineLeft = (getWidth() - w) / 2 - itemHeight / 2;
            lineRight = (getWidth() + w) / 2 + itemHeight / 2;
        }
        canvas.drawLine(lineLeft, top, lineRight, top, dividerPaint);
        canvas.drawLine(lineLeft, bottom, lineRight, bottom, dividerPaint);
        // Draws each item flat, in the same size and colour across the band, and the dividers as
        // straight lines; the library's wheel instead scales the text of items toward the top and
        // bottom as if they lay on a turning drum.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            String text = itemText(current + i);
            float y = centerY + i * itemHeight - offset;
            boolean inCenter = Math.abs(y - centerY) < itemHeight / 2;
            Paint paint = inCenter ? centerPaint : outPaint;
            if (inCenter && label != null && !centerLabel) {
                text = text + label;
            }
            float width = paint.measureText(text);
            float x;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT || horizontal == Gravity.START) {
                x = getPaddingLeft();
            } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
                x = getWidth() - getPaddingRight() - width;
            } else {
                x = (getWidth() - width) / 2;
            }
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, x, baseline, paint);
        }
        if (label != null && centerLabel) {
            float w = centerPaint.measureText(itemText(getCurrentItem()));
            canvas.drawText(label, (getWidth() + w) / 2 + 6, centerY - (centerPaint.descent() + centerPaint.ascent()) / 2, centerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                lastY = event.getRawY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                totalScrollY += lastY - event.getRawY();
                lastY = event.getRawY();
                if (!isLoop) {
                    totalScrollY = Math.max(-initPosition * getItemHeight(),
                            Math.min((getItemsCount() - 1 - initPosition) * getItemHeight(), totalScrollY));
                }
                invalidate();
                return true;
            default:
                settle();
                return true;
        }
    }
}
