/*
 * Turns touches on the view into 72-byte packets, draws a fading ball at each touch point, and
 * hands each packet to the application's udpService for the current device IP. Each constructor
 * installs one touch listener. It updates the touching flag, adds a ripple, then calls
 * sendTouchPacket. sendTouchPacket throttles moves, detects short taps, and fills the shared
 * packetBuffer under lock before sending it. Each ripple view removes itself through
 * ViewRemovalListener when its animation ends.
 */
package com.torsavel.mobile.component.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsavel.mobile.R;
import com.torsavel.mobile.utils.ByteUtils;

import app.state.DeviceManager;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.control.ClientApplication;

public class TouchPadView extends RelativeLayout {

    // sends touch data

    public boolean touching = false;

    /**
     * Uptime in milliseconds of the last MOVE packet let through the 40 ms throttle.
     */
    public long lastSendTime = 0;

    /**
     * Byte 0 holds a mode flag. Bytes 1 to 60 hold up to ten 6-byte pointer records. Byte 61 is
     * the pointer count, 62 the mode, 63 to 70 the action bytes twice, and 71 the mode again. The
     * buffer is reused, so records from earlier, larger pointer counts stay in it.
     */
    public byte[] packetBuffer = new byte[72];

    /**
     * Held while packetBuffer is filled and sent.
     */
    public Lock lock = new ReentrantLock();

    public DatagramSocket socket;

    public InetAddress address;

    // 2: raw view coordinates are sent, otherwise they are scaled to the screen size
    public int mode = 0;

    /**
     * Position and uptime of the last ACTION_DOWN, compared on ACTION_UP to detect a tap.
     */
    public float touchDownX;
    public float touchDownY;
    public long lastDownTime = 0;

    /**
     * Set on a short, still ACTION_UP and cleared on every DOWN and MOVE.
     */
    public boolean tapped = false;

    public TouchPadView(Context context) {
        super(context);

        installTouchListener();

    }

    public TouchPadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        installTouchListener();

    }

    public TouchPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        installTouchListener();

    }


    /**
     * The listener returns true, so this view receives the whole gesture, including MOVE and UP
     * events.
     */
    public final void installTouchListener() {

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only the first finger's down and the final up or cancel change touching; extra
                // fingers going down or up do not.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touching = true;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    touching = false;
                }

                // 播放水波效果
                addRipple((RelativeLayout) v, event);

                // 发送触摸指令
                sendTouchPacket(event);

                // 返回true结束事件响应
                return true;
            }
        });

    }

    public int padWidth = 720;
    public int padHeight = 720;
    /**
     * Target resolution that coordinates are scaled to when mode is not 2.
     */
    public int screenWidth = 1920;
    public int screenHeight = 1280;

    public final void sendTouchPacket(MotionEvent event) {

        // getAction keeps the pointer-index bits, so POINTER_DOWN and POINTER_UP match none of the
        // DOWN, UP or MOVE branches below; actionMasked drops those bits.
        int action = event.getAction();
        int actionMasked = event.getActionMasked();
        int pointCount = event.getPointerCount();

        // 降低 MOVE 指令的发数频率
        if (action == MotionEvent.ACTION_MOVE) {
            tapped = false;
            final int delay = 40; // milliseconds
            // Moves are dropped before the lock is taken. Example: with the last send at 970, a
            // MOVE at 1000 (30 ms later) is skipped, while one at 1041 is sent.
            if (SystemClock.uptimeMillis() - lastSendTime <= delay) {
                return;
            }
            lastSendTime = SystemClock.uptimeMillis();
        } else if (action == MotionEvent.ACTION_DOWN) {
            lastDownTime = SystemClock.uptimeMillis();
            touchDownX = event.getX(0);
            touchDownY = event.getY(0);
            tapped = false;
        } else if (action == MotionEvent.ACTION_UP) {
            // short press without movement counts as a tap
            if (SystemClock.uptimeMillis() - lastDownTime <= 400) {
                // A tap is an UP within 400 ms of DOWN that stayed under 10 px on each axis.
                // Example: down at (100,100) and up at (108,95) after 300 ms gives a tap.
                if (Math.abs(event.getX(0) - touchDownX) < 10 && Math.abs(event.getY(0) - touchDownY) < 10)
                    tapped = true;
            }
        }

        lock.lock();
        // In mode 2, byte 0 is always 1, and a tap reports zero pointers. Other modes write 2 and
        // the real count.
        if (this.mode == 2) {
            packetBuffer[0] = (byte) (tapped ? 1 : 1); // MODE
            if (tapped)
                packetBuffer[61] = 0;// P_COUNT
            else
                packetBuffer[61] = (byte) pointCount;// P_COUNT
        } else {
            packetBuffer[0] = (byte) 2; // MODE
            packetBuffer[61] = (byte) pointCount;// P_COUNT
        }
        packetBuffer[62] = (byte) this.mode; // MODE


        // ACTION
        byte[] actionData = ByteUtils.emptyBytes(action);
        // The first four bytes from ByteUtils.emptyBytes(action) are copied into 63–66 and again
        // into 67–70.
        System.arraycopy(actionData, 0, packetBuffer, 63, 4);
        System.arraycopy(actionData, 0, packetBuffer, 67, 4);

        packetBuffer[71] = (byte) this.mode;


        // Each record starts at i*6+1 and holds the masked action, the pointer index, then x and y
        // as low-byte-first 16-bit values. Pointers past the tenth are ignored.
        for (int i = 0; i <= pointCount - 1; i++) {
            if (i >= 10) break;

            // ID
            packetBuffer[i * 6 + 1] = (byte) actionMasked;
            packetBuffer[i * 6 + 2] = (byte) i;

            // X
            int x = (int) event.getX(i);
            int y = (int) event.getY(i);
            // Example: with screenWidth 1920 and a view 720 wide, x=360 gives 1920*360/720 = 960,
            // stored as 0xC0 then 0x03.
            int newX = screenWidth * x / this.getWidth();
            if (this.mode == 2) {
                // Mode 2 sends the raw view pixel, keeping only its low 16 bits.
                packetBuffer[i * 6 + 3] = (byte) (x & 0x00ff);
                packetBuffer[i * 6 + 4] = (byte) ((x >> 8) & 0x00ff);
            } else {
                // x
                packetBuffer[i * 6 + 3] = (byte) (newX & 0x00ff);
                packetBuffer[i * 6 + 4] = (byte) ((newX >> 8) & 0x00ff);
            }

            // y
            int newY = screenHeight * y / this.getHeight();
            if (this.mode == 2) {
                packetBuffer[i * 6 + 5] = (byte) (y & 0x00ff);
                packetBuffer[i * 6 + 6] = (byte) ((y >> 8) & 0x00ff);
            } else {
                packetBuffer[i * 6 + 5] = (byte) (newY & 0x00ff);
                packetBuffer[i * 6 + 6] = (byte) ((newY >> 8) & 0x00ff);
            }

        }


        {

            // The shared buffer is sent while the lock is still held.
            ClientApplication.getInstance().udpService.sendPhotoData(DeviceManager.currentIp, packetBuffer);

        }

        lock.unlock();
    }

    /**
     * Runs on every event, throttled moves included. It places a touch_ball at the first pointer,
     * offset 15 px up and left, and fades it with alpha_scale_out.
     */
    public final void addRipple(RelativeLayout rootLayout, MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        ImageView ballView = new ImageView(getContext());
        ballView.setImageResource(R.drawable.touch_ball);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) x - 15;
        params.topMargin = (int) y - 15;
        ballView.setLayoutParams(params);

        rootLayout.addView(ballView);

        Animation myAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_scale_out);
        myAnimation.setAnimationListener(new ViewRemovalListener(rootLayout, ballView));
        ballView.startAnimation(myAnimation);
    }

    /**
     * Removes the ripple view from its parent once its animation finishes.
     */
    public class ViewRemovalListener implements Animation.AnimationListener {

        public final ImageView view;
        public ViewGroup parent;

        public ViewRemovalListener(final ViewGroup parent,
                                   final ImageView view) {
            this.view = view;
            this.parent = parent;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The view is hidden at once. Removal is posted so the hierarchy isn't changed from
            // inside the animation callback; any exception from it is only printed.
            view.setVisibility(GONE);
            view.clearAnimation();
            TouchPadView.this.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        parent.removeView(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }


}
