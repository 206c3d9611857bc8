/*
 * Text field that forwards touches on itself as packets to a UDP event queue and commits typed
 * text through a fade. Every non-empty text change restarts an 800 ms fade-out. When a fade
 * completes, the interceptor, if set, receives the current text and the field is emptied. The
 * touch listener consumes every event, so the editor's own touch handling does not run, and a
 * short tap opens the soft keyboard instead. The interceptor also sees each key before the input
 * method, though its result does not change how the key is handled.
 */
package com.torsavel.mobile.component.view;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.torsavel.mobile.component.net.UdpService;

import protocol.TouchPacket;

import app.state.CmdPool;

/**
 * Fading input box
 * */
public final class FadingTextView extends AppCompatEditText {

    public final AlphaAnimation fadeAnimation;
    /**
     * Uptime of the last forwarded move, used to drop moves that follow within 50 ms.
     */
    public long lastMoveTime = 0;
    public boolean pressed = false;
    public long downTime = 0;
    public float downX;
    public float downY;
    public boolean tapped = false;

    /**
     * Receiver for committed text and pre-IME keys; this view ignores both boolean results.
     */
    public interface TextInterceptor {
        boolean onTextCommitted(CharSequence text);
        boolean handleKeyPreIme(int keyCode, KeyEvent event);
    }

    public class FadeEndListener implements Animation.AnimationListener {
        public final FadingTextView owner;

        public FadeEndListener(FadingTextView owner) {
            this.owner = owner;
        }

        @Override
        public void onAnimationEnd(Animation unused) {
            if (owner.interceptor != null) {
                owner.interceptor.onTextCommitted(owner.getText());
            }
            owner.setText("");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    public TextInterceptor interceptor;
    public String tag = "FadingTextView";

    public FadingTextView(Context context) {
        super(context);
        fadeAnimation = new AlphaAnimation(1.0f, 0);
        setupTouch();
    }

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fadeAnimation = new AlphaAnimation(1.0f, 0);
        setupTouch();
    }

    public FadingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fadeAnimation = new AlphaAnimation(1.0f, 0);
        setupTouch();
    }

    public final void setupTouch() {
        fadeAnimation.setDuration(800);
        // With fillAfter false, the field returns to full opacity once the fade ends.
        fadeAnimation.setFillAfter(false);
        fadeAnimation.setAnimationListener(new FadeEndListener(this));
        // Consume all touch events: a short tap shows the soft keyboard, and every event is forwarded to the UDP queue.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    pressed = true;
                }
                else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL){
                    pressed = false;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Move events within 50 ms of the last forwarded move are consumed without
                    // being sent, so at most about 20 moves per second reach the queue.
                    if(SystemClock.uptimeMillis() - lastMoveTime <= 50)
                        return true;
                    else
                        lastMoveTime = SystemClock.uptimeMillis();
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN){
                    downTime = SystemClock.uptimeMillis();
                    downX = ev.getX(0);
                    downY = ev.getY(0);
                    tapped = false;
                }
                else if(ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap is an up event within 400 ms of the down, with less than 10 pixels of
                    // movement on both axes; a drag or long press still sends packets but opens no
                    // keyboard.
                    if (SystemClock.uptimeMillis() - downTime <= 400 && Math.abs(ev.getX(0) - downX) < 10 && Math.abs(ev.getY(0) - downY) < 10) {
                        tapped = true;
                        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(FadingTextView.this, 0);
                    }
                }
                // Pass along packets
                try {
                    // Only the first pointer's coordinates and the masked action are sent, so a
                    // second finger's position is not reported.
                    TouchPacket packet = CmdPool.obtainTouchPacket();
                    packet.x = ev.getX(0);
                    packet.y  = ev.getY(0);
                    packet.action = ev.getActionMasked();
                    ev.getEventTime();
                    UdpService.eventQueue.put(packet);
                } catch (InterruptedException e) {
                    // If interrupted while queuing, the packet is not sent and the event is still
                    // consumed.
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    public final void playFadeAnimation() {
        // This will restart the animation
        fadeAnimation.reset();
        startAnimation(fadeAnimation);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (interceptor != null) {
            // The interceptor is notified first, and normal handling always proceeds afterwards.
            interceptor.handleKeyPreIme(keyCode, event);
        }

        return super.onKeyPreIme(keyCode, event);
    }



    @Override
    public void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!TextUtils.isEmpty(text)) {
            playFadeAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on this view do not reach here while the listener from setupTouch is set,
        // because it returns true for every event.
        return super.onTouchEvent(event);
    }

    public void setInterceptor(TextInterceptor interceptor) {
        this.interceptor = interceptor;
    }

}
