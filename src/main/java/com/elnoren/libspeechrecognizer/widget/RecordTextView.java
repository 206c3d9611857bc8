/*
 * Shows recognized text in an edit field. While recognition runs, it appends three dots drawn as
 * one of three drawable frames and advances the frame every 800 ms through TextHandler.
 * setTextAnimated chooses between animated and plain rendering. scrollTick re-renders from the
 * stored raw text and schedules the next tick while isRecognizing holds. Attaching restarts the
 * ticks, detaching removes them, and a destroyed activity stops the chain.
 */
package com.elnoren.libspeechrecognizer.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.elnoren.libspeechrecognizer.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 类介绍：带帧动画的编辑框
 */
public class RecordTextView extends EditText {

    public static final int MSG_SCROLL_TICK = 100;
    /**
     * Filled once in the constructor; frameIndex always stays within its bounds.
     */
    public List<DynamicDrawableSpan> frameSpans = new ArrayList<>();
    public int frameIndex = 0;
    public CharSequence rawText;
    public boolean isRecognizing;
    public Handler handler = new TextHandler(this);

    public RecordTextView(Context context) {
        this(context, null);
    }

    public RecordTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadFrames();
        // The keyboard stays closed on focus until RecordPanelView's updateSoftInput changes this;
        // a failed reflective call is only printed.
        setSoftInputHidden();
    }

    public void setSoftInputHidden() {
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
            method.setAccessible(true);
            method.invoke(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Drawable loadFrame(int resId) {
        Drawable drawable = getContext().getResources().getDrawable(resId);
        // Bounds are set to the intrinsic size because DynamicDrawableSpan sizes itself from the
        // drawable's bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    public final DynamicDrawableSpan createSpan(final Drawable drawable) {
        return new DynamicDrawableSpan() {
            @Override
            public Drawable getDrawable() {
                return drawable;
            }
        };
    }

    public final void loadFrames() {
        frameSpans.add(createSpan(loadFrame(R.drawable.voice_input_more_1)));//第一帧
        frameSpans.add(createSpan(loadFrame(R.drawable.voice_input_more_2)));//第二帧
        frameSpans.add(createSpan(loadFrame(R.drawable.voice_input_more_3)));//第三帧
    }

    public void nextFrame() {
        frameIndex++;
        // Wraps after the last frame: 0, 1, 2, 0.
        if (frameIndex >= frameSpans.size()) {
            frameIndex = 0;
        }
    }

    public void resetFrame() {
        frameIndex = 0;
    }

    public void setTextAnimated(CharSequence text, boolean isRecognizing) {
        this.rawText = text;
        this.isRecognizing = isRecognizing;
        if (isRecognizing) {
            // Each new text restarts from the first frame and resets the 800 ms timer.
            resetFrame();
            setAnimatedText(text);
            startAnimation();
        } else {
            // Plain text also ends the tick chain, because scrollTick checks isRecognizing.
            super.setText(text);
        }
    }

    public void setAnimatedText(CharSequence text) {
        SpannableString spannableString = SpannableString.valueOf(text + "...");
        // For text of length 2 the string has 5 chars, and the span covers indexes 2 to 5, so the
        // current frame image is drawn in place of the dots.
        spannableString.setSpan(frameSpans.get(frameIndex), text.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        super.setText(spannableString);
    }

    public final void scrollTick() {
        // Stops the chain once the hosting activity is destroyed or no context exists.
        if (isContextDead(getContext())) {
            return;
        }
        if (isRecognizing) {
            nextFrame();
            setAnimatedText(rawText);
            postInvalidate();
            // Each tick schedules the next, so one chain runs until isRecognizing turns false or
            // the context dies.
            handler.sendEmptyMessageDelayed(MSG_SCROLL_TICK, 800);
        }
    }

    public final void startAnimation() {
        // Removing first keeps at most one tick pending.
        handler.removeMessages(MSG_SCROLL_TICK);
        handler.sendEmptyMessageDelayed(MSG_SCROLL_TICK, 800);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isRecognizing) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(MSG_SCROLL_TICK);
        super.onDetachedFromWindow();
    }

    public static void onScrollTick(RecordTextView owner) {
        owner.scrollTick();
    }

    public static boolean isContextDead(Context context) {
        if (context == null) {
            return true;
        } else if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return true;
        }
        return false;
    }

}
