/*
 * Floats a small view over other apps that the user can drag or tap. show() sets up overlay window
 * parameters and adds the view near the right edge of the screen. Drags move the window through
 * updateViewLayout, kept inside the display bounds, and a tap that moves less than four pixels is
 * reported to the listener. While the view is attached, it keeps the screen on and opens the
 * network screen when a connectivity change finds no network.
 */
package com.elnoren.mobile.intelligentclassroomfeitu;

import com.elnoren.mobile.intelligentclassroom.StudentShowNetActivity;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;

import app.util4.CommonUtils2;

public class FeituMirrShowFloatView extends RelativeLayout {

  /**
   * Obtained in initView and used to add, move and measure the window.
   */
  public WindowManager windowManager;
  public WindowManager.LayoutParams layoutParams;
  public float downRawX;
  public float downRawY;
  /**
   * Position of the finger inside the view at ACTION_DOWN, subtracted during moves so the grabbed
   * point stays under the finger.
   */
  public float touchOffsetX;
  public float touchOffsetY;
  /**
   * Largest window coordinates that keep the whole view on the display; recomputed on every
   * ACTION_DOWN.
   */
  public float maxX;
  public float maxY;
  public float rawX;
  public float rawY;
  public FloatViewListener listener;
  public NetworkChangeReceiver receiver;

  public FeituMirrShowFloatView(Context context) {
    super(context);
    initView();
  }

  public void show() {
    // TYPE_APPLICATION_OVERLAY only exists from API 26, so older versions use TYPE_PHONE instead.
    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    }
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    // Not focusable, so key input stays with the app below. Not touch modal, so touches outside
    // the view pass through to other windows.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    layoutParams.gravity = Gravity.TOP | Gravity.START;
    layoutParams.format = PixelFormat.RGBA_8888;
    // Places the left edge 35 dp from the right of the screen; for example, 1080 px wide at 3x
    // density gives x = 1080 − 105 = 975.
    layoutParams.x = (int) (ScreenUtil.getScreenSize(ScreenUtil.getDisplay(getContext())).getWidth() - DimensionUtils
        .dpToPx(getContext(), 35.0F));
    layoutParams.y = (int) DimensionUtils.dpToPx(getContext(), 380.0F);
    windowManager.addView(this, layoutParams);
  }

  public final void initView() {
    windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    layoutParams = new WindowManager.LayoutParams();
    // Inflates the layout into this view, so the view itself is what show() adds to the window.
    LayoutInflater.from(getContext()).inflate(R.layout.view_feitu_float_show, this);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The receiver is registered on attach and unregistered on detach, then set to null, so each
    // attach registers a fresh receiver exactly once.
    if (receiver == null) {
      receiver = new NetworkChangeReceiver();
    }
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    getContext().registerReceiver(receiver, intentFilter);
    setKeepScreenOn(true);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (receiver != null) {
      getContext().unregisterReceiver(receiver);
      receiver = null;
    }
    setKeepScreenOn(false);
  }

  public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
        // Only connectivity broadcasts are acted on, and only when no network is available.
        if (!CommonUtils2.isNetworkAvailable(context)) {
          getContext().startActivity(new Intent(getContext(), StudentShowNetActivity.class));
        }
      }
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    rawX = event.getRawX();
    rawY = event.getRawY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Offsets, the down position and drag limits are all captured at ACTION_DOWN. For example,
        // a 1080 px wide display and a 120 px wide view give maxX = 960.
        touchOffsetX = event.getX();
        touchOffsetY = event.getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        maxX = point.x - getWidth();
        maxY = point.y - getHeight();
        break;
      case MotionEvent.ACTION_MOVE:
        // The new corner is the finger position minus the grab offset, clamped to the limits. For
        // example, rawX 1050 with offset 30 gives 1020, which is clamped to 960.
        float p2x = rawX - touchOffsetX;
        float p2y = rawY - touchOffsetY;
        if (p2x < 0) {
          p2x = 0;
        }
        if (p2x > maxX) {
          p2x = maxX;
        }
        if (p2y < 0) {
          p2y = 0;
        }
        if (p2y > maxY) {
          p2y = maxY;
        }
        layoutParams.x = (int) p2x;
        layoutParams.y = (int) p2y;
        windowManager.updateViewLayout(this, layoutParams);
        break;
      case MotionEvent.ACTION_UP:
        // A tap is a press that ends within 4 px of where it started on both axes; a longer drag
        // only moves the window.
        if (Math.abs(rawX - downRawX) < 4 && Math.abs(rawY - downRawY) < 4) {
          if (listener != null) {
            listener.onFloatClicked();
          }
        }
        break;
    }

    rawX = event.getRawX();
    rawY = event.getRawY();
    // Returning true consumes every event, which keeps the MOVE and UP events of the gesture
    // coming to this view.
    return true;
  }

  public void setOnFeituMirrFloatViewListener(FloatViewListener listener) {
    this.listener = listener;
  }

  /**
   * Implemented by the owner to react to a tap, as opposed to a drag, on the float.
   */
  public interface FloatViewListener {

    /**
     * 悬浮窗点击事件
     */
    void onFloatClicked();
  }
}
