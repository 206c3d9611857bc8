package floatball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.elnoren.mobile.util.WebViewerLauncher;

/**
 * The floating ball a web page leaves behind when it is closed (CLIENT_SHOW_FLOAT_BALL): a small
 * ball over every screen (the overlay permission is asked for by the caller), that can be dragged
 * and whose tap opens the page again. Gone when the page is open again, or when the account
 * signs out.
 */
public class FloatBallController {
    private static final int BALL_SIZE_DP = 56;
    private static volatile FloatBallController instance;

    private WindowManager windowManager;
    private View ball;
    private String url;

    public static FloatBallController getInstance() {
        if (instance == null) {
            synchronized (FloatBallController.class) {
                if (instance == null) {
                    instance = new FloatBallController();
                }
            }
        }
        return instance;
    }

    /**
     * Shows the ball for the page at url; showBall 1 asks for it, anything else shows none.
     * ballType is the page's kind of ball; nothing in the app tells kinds apart, so all look alike.
     */
    public synchronized void show(Activity activity, String url, int showBall, int ballType) {
        dismiss();
        if (showBall != 1 || url == null || url.isEmpty()) {
            return;
        }
        Context context = activity.getApplicationContext();
        this.url = url;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int size = Math.round(BALL_SIZE_DP * context.getResources().getDisplayMetrics().density);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = context.getResources().getDisplayMetrics().widthPixels - size;
        params.y = context.getResources().getDisplayMetrics().heightPixels / 2;
        View view = new View(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(0xCC0099FF);
        view.setBackground(shape);
        view.setOnTouchListener(new DragListener(params));
        view.setOnClickListener(v -> open(v.getContext()));
        windowManager.addView(view, params);
        ball = view;
    }

    /** The page is open again: its ball goes. */
    public synchronized void refresh() {
        dismiss();
    }

    public synchronized void dismiss() {
        if (ball != null && windowManager != null) {
            try {
                windowManager.removeView(ball);
            } catch (IllegalArgumentException ignored) {
                // already removed with its window
            }
        }
        ball = null;
        url = null;
    }

    private void open(Context context) {
        String pageUrl = url;
        dismiss();
        if (pageUrl != null) {
            WebViewerLauncher.openUrl(context, pageUrl);
        }
    }

    /** Moves the ball with the finger; a touch that doesn't move is a tap. */
    private class DragListener implements View.OnTouchListener {
        private final WindowManager.LayoutParams params;
        private float downX, downY;
        private int startX, startY;
        private boolean dragging;

        DragListener(WindowManager.LayoutParams params) {
            this.params = params;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        dragging = true;
                        params.x = startX + Math.round(dx);
                        params.y = startY + Math.round(dy);
                        if (ball == v) {
                            windowManager.updateViewLayout(v, params);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        v.performClick();
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
