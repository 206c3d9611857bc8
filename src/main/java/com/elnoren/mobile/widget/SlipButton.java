/*
 * A two-state slide toggle drawn entirely from one offscreen bitmap. initSizes converts the dp
 * constants to pixels, builds the rectangles and paints the bitmap once through getBtnBg: an ON
 * half, an OFF half and a slider block. onDraw chooses a horizontal offset, taken from the finger
 * while touching and from checked otherwise. It then copies a shifted window of the bitmap into
 * the visible track. onTouchEvent updates the touch state and checked, calls the bound listener
 * only when checked actually changes, and invalidates so onDraw repaints.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.android.util.DimensionUtils;

/**
 * 自定义控件，一个按钮
 */
public class SlipButton extends View {
    /**
     * These dp values are read only by initSizes, which the constructors call, so changing them
     * later has no effect until initSizes runs again.
     */
    public int leftEdgeDp = 86;        //位图左边缘间隔
    public int heightDp = 36;       //位图高度
    public int sliderLeftDp = 60;      //滑块左坐标
    public int sliderWidthDp = 26;         //滑块宽度
    public int trackWidthDp = 146;
    public int textSizeDp = 18;

    public int leftEdge;     //位图左边缘间隔
    /**
     * Holds the converted heightDp and serves as the height of the bitmap and of every rectangle.
     */
    public int textY;       //位图高度
    public int sliderLeft;      //滑块左坐标
    public int sliderWidth;         //滑块宽度
    public int trackWidth;
    public int textSize;

    /**
     * Kept in step with setEnabled; onTouchEvent ignores input while it is false.
     */
    public boolean enabled = true; //控制控件是否是可用的


    public Bitmap bitmap;
    public Rect clipRect;           // 裁剪区域，内部的bitmap实际是由2个bitmap拼成一个更大的bitmap, clipRect为在最终的bitmap上选取的可见区域
    public Rect fullRect;        // 组合的bitmap完整区域
    public Rect trackRect;        // 完整的track区域
    public Rect offRect;         // off状态的track区域
    public Rect sliderRect;       // slider的区域


    // 状态变量
    public boolean needsInit = false;      // 是否需要初始化currentX
    //当前状态(是否是开启状态)
    public boolean checked = false;

    //当前状态(是否被按下,是否是处于手指触摸状态)
    public boolean touching = false;
    /**
     * downX is the press position used for the 10-pixel move test; currentX is the live finger x
     * that onDraw follows while touching.
     */
    public float downX = 0f, currentX = 0f;

    /**
     * Set only by bindListener and guards the listener call.
     */
    public boolean hasListener = false;
    public OnToggleListener listener;

    public boolean moved = false;
    public String tag;


    public SlipButton(Context context) {
        super(context);
        initSizes();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    public final void initSizes() {
        leftEdge = (int) DimensionUtils.dpToPx(getContext(), leftEdgeDp);
        textY = (int) DimensionUtils.dpToPx(getContext(), heightDp);
        sliderLeft = (int) DimensionUtils.dpToPx(getContext(), sliderLeftDp);
        sliderWidth = (int) DimensionUtils.dpToPx(getContext(), sliderWidthDp);
        trackWidth = (int) DimensionUtils.dpToPx(getContext(), trackWidthDp);
        textSize = (int) DimensionUtils.spToPx(getContext(), textSizeDp);

        // At density 1 the numbers are: track 0..73, slider 60..86, off half 73..146, source
        // window 60..146 (86 wide), and bitmap 146 by 36. The 86-pixel window is drawn scaled into
        // the 73-pixel track.
        trackRect = new Rect(0, 0, trackWidth / 2, textY);
        sliderRect = new Rect(sliderLeft, 0, sliderLeft + sliderWidth, textY);
        offRect = new Rect(trackWidth / 2, 0, trackWidth, textY);
        fullRect = new Rect(sliderLeft, 0, trackWidth, textY);

        // The bitmap spans both halves. getBtnBg draws into the rectangles, so it must run after
        // they exist.
        bitmap = Bitmap.createBitmap(trackWidth, textY, Bitmap.Config.ARGB_8888);
        getBtnBg();
        clipRect = new Rect();

    }


    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // needsInit is set only by setChecked(true). It resets currentX to half the track plus 2,
        // which is 38 at density 1.
        if (needsInit) {
            currentX = trackRect.width() / 2 + 2;
            needsInit = false;
        }

        // While touching, the offset is the finger x minus half the slider width, capped once the
        // finger is past the track. At rest it is 0 when unchecked, or offRect.left when checked,
        // which the clamp below reduces. At density 1 the range is 0..60.
        float offset;
        if (touching) {   //拖动时
            if (currentX >= trackRect.width())  // 是否超出右侧
                offset = trackRect.width() - sliderRect.width() / 2;
            else
                offset = currentX - sliderRect.width() / 2;
        } else {
            if (checked)
                offset = offRect.left;
            else
                offset = trackRect.left;
        }

        // 限制在有效范围内
        if (offset < 0)
            offset = 0;
        else if (offset > (trackRect.width() - sliderRect.width() / 2))
            offset = trackRect.width() - sliderRect.width() / 2;

        // 根据滑块的位置绘制滑块(实际是通过绘制滑块的选取区域实现的)
        clipRect.set(fullRect.left - (int) offset, 0, fullRect.right - (int) offset, fullRect.bottom);
        // The source window is (60 - offset) to (146 - offset). Offset 0 shows the slider then
        // OFF; offset 60 shows 0..86, which is ON then the slider.
        canvas.drawBitmap(bitmap, clipRect, trackRect, null);
    }

    /**
     * Overridden with an empty body, so only onDraw paints.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // 没有子视图需要绘制
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super call runs first, so the base View's own touch handling still happens even when
        // the switch is disabled.
        super.onTouchEvent(event);
        if (!enabled)
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press below or to the right of the track is refused, so the rest of that
                // gesture is not delivered.
                if (event.getX() > trackRect.width() || event.getY() > trackRect.height())
                    return false;
                touching = true;

                // moved means the finger went more than 10 px from the touch point.
                downX = event.getX();
                currentX = 0f;

                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:

                currentX = event.getX();
                // The threshold is 10 raw pixels, not dp.
                if (Math.abs(currentX - downX) > 10) {
                    moved = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                touching = false;

                // A tap flips the state. A drag decides by where the finger is released: at or
                // past half the track width (36 at density 1) means on. For example, releasing at
                // x=40 turns it on. The listener fires only on a real change, so dragging an
                // already-on switch to the right reports nothing.
                boolean oldChecked = checked;
                // 可以在此处(ACTION_UP)实现动画效果
                // 点击后开启规则
                if (!moved)
                    checked = !checked;
                else {
                    //滑动后开关规则
                    if (event.getX() >= (trackRect.width() / 2))
                        checked = true;
                    else
                        checked = false;
                }

                if (hasListener && (oldChecked != checked))
                    listener.onToggle(tag, checked);
                // 由于修改了checked状态，因此通知改变
                break;

            // Cancel clears touching without changing checked, so the slider redraws at its state
            // position.
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        // Runs for every event accepted past the initial checks.
        invalidate();
        return true;
    }

    /**
     * Paints, in order: the blue ON half, the ON label centred in a sliderLeft-wide box at the
     * left, the grey OFF half, the OFF label shifted right by leftEdge, and finally the light
     * slider. The slider is drawn last so it covers the halves where they overlap.
     */
    private void getBtnBg() {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setARGB(255, 0, 160, 222);
        canvas.drawRect(trackRect, paint);

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.measureText("H");
        textPaint.setShadowLayer(2, 2, 2, 0x404040);    // 绘制文字阴影
        textPaint.setColor(Color.WHITE);

        StaticLayout layout;
        // 绘制左边字
        Rect textRect = new Rect();
        layout = new StaticLayout("ON", textPaint, sliderLeft, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        layout.getLineBounds(0, textRect);
        canvas.save();
        // Centres the label vertically by shifting it down by half of the height minus the first
        // line's height.
        canvas.translate(0, (textY - textRect.height()) / 2);
        layout.draw(canvas);
        canvas.restore();

        // 画右侧背景
        paint.setARGB(255, 180, 180, 180);
        canvas.drawRect(offRect, paint);
        // 画右侧字
        layout = new StaticLayout("OFF", textPaint, sliderLeft, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        layout.getLineBounds(0, textRect);
        canvas.save();
        canvas.translate(leftEdge, (textY - textRect.height()) / 2);
        layout.draw(canvas);
        canvas.restore();

        paint.setARGB(255, 222, 222, 222);
        canvas.drawRect(sliderRect, paint);
    }

    /**
     * There is a single listener slot, so a later call replaces the earlier tag and listener. The
     * tag is passed back on every toggle.
     */
    public void bindListener(String tag, OnToggleListener listener) {
        this.tag = tag;
        hasListener = true;
        this.listener = listener;
    }

    //更改控件
    public void setChecked(boolean checked) {
        if (checked) {
            needsInit = true;
            this.checked = true;
            currentX = trackRect.width() / 2 + 2;
        } else {
            this.needsInit = false;
            this.checked = false;
            currentX = 0f;
        }
        invalidate();
    }


    /**
     * Mirrors the View enabled state into the flag that onTouchEvent checks.
     */
    @Override
    public void setEnabled(boolean isenabled) {
        super.setEnabled(isenabled);
        if (isenabled) {
            enabled = true;
        } else {
            enabled = false;
        }
    }

    /**
     * 当控件拖动后，开启控件或关闭控件的监听回调
     */
    public interface OnToggleListener {
        public void onToggle(String btn, boolean on);
    }
}
