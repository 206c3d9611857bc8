/*
 * Auto-scrolls a WebView while the user drags inside a popup window that shares the web view's
 * context. clear() walks the process's window roots by reflection and installs a touch interceptor
 * on each matching popup. Once a popup matches, it watches the bridge's hasRange LiveData, whose
 * value "true" enables scrolling until that popup is dismissed. handleTouch then animates a scroll
 * to the top or bottom while the finger stays within edgeSize of that edge. setWebView must run
 * before clear(), which returns at once without a web view, and handleTouch ignores events until
 * setViewModel supplies a bridge.
 */
package app.note.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.htmleditor.Clearable;
import app.callback2.CallBackHub;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class NoteDragHelper implements Clearable {

    /**
     * Set true when an interceptor is installed on a matching popup, and set false when that popup
     * is dismissed.
     */
    public boolean attached;
    /**
     * Set true only by a "true" hasRange value and set false only when the popup is dismissed.
     */
    public boolean enabled;
    public WebView webView;
    public Context context;
    public EditorJsBridge viewModel;
    public Animator scrollAnimator;
    public Interpolator interpolator = new LinearInterpolator();
    public int lastDirection;
    /**
     * Updated when an auto-scroll starts and on every web view scroll change; handleTouch waits 30
     * ms after it before starting another scroll.
     */
    public long lastScrollTime;
    /**
     * 100 dp converted to pixels in setWebView; it is both the height of each edge band and the
     * divisor of the animation duration.
     */
    public int edgeSize;

    /**
     * Kept so that a later clear() can remove the observer from the previous LiveData before
     * observing the current one.
     */
    private LiveData<String> observedHasRange;
    private final Observer<String> hasRangeObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String s) {
            // Any other value, including null, leaves enabled unchanged; this observer never turns
            // scrolling off.
            if (!TextUtils.equals(s, "true")) {
                return;
            }
            enabled = true;
        }
    };

    /**
     * Returning false lets the popup keep handling every touch as usual; the helper only watches
     * the events.
     */
    public View.OnTouchListener touchListener = (v, event) -> {
        onTouch(v, event);
        return false;
    };

    private boolean onTouch(View v, MotionEvent event) {
        handleTouch(event);
        return false;
    }

    private void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        lastScrollTime = SystemClock.uptimeMillis();
    }


    @SuppressLint("BlockedPrivateApi")
    @Override
    public void clear() {
        if (webView == null) {
            return;
        }
        try {
            Class<?> clazz = Class.forName("android.view.WindowManagerGlobal");
            Method method = clazz.getMethod("getInstance");
            Object globalInstance = method.invoke(null);
            //获取WindowManagerGlobal的成员
            Field mViewsField = clazz.getDeclaredField("mViews");
            mViewsField.setAccessible(true);
            //获取mViews对象
            List<View> views = (List<View>) mViewsField.get(globalInstance);
            //这里循环找到对应activity的view
            Class<?> clzPopupDecorView = Class.forName("android.widget.PopupWindow$PopupDecorView");
            for (View view : views) {
                if (clzPopupDecorView.isAssignableFrom(view.getClass())) {
                    // The decor view's this$0 field holds its enclosing PopupWindow; if the lookup
                    // returns null, the view is skipped.
                    Field field = CallBackHub.getReflectCallBack().findField(clzPopupDecorView,
                            "this$0");
                    if (field != null) {
                        field.setAccessible(true);
                        PopupWindow popupWindow = (PopupWindow) field.get(view);
                        field.setAccessible(false);
                        LogFacade.getInstance().d("NoteDragHelper", "view:" + view.toString());
                        // Only popups whose content view has the web view's context are
                        // intercepted.
                        if (context != popupWindow.getContentView().getContext()) {
                            continue;
                        }
                        popupWindow.setTouchInterceptor(touchListener);
                        attached = true;
                        // A PopupWindow keeps a single dismiss listener, so this replaces any
                        // listener the popup already had.
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                attached = false;
                                enabled = false;
                            }
                        });

                    }
                }
            }

            if (attached) {
                LiveData<String> hasRange = viewModel.getHasRange();
                if (hasRange != null) {
                    if (observedHasRange != null) {
                        observedHasRange.removeObserver(hasRangeObserver);
                    }
                    observedHasRange = hasRange;
                    // The web view's context must be a FragmentActivity; otherwise the
                    // ClassCastException lands in the catch below and nothing is observed.
                    hasRange.observe((FragmentActivity) context, hasRangeObserver);
                }
            }

            mViewsField.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleTouch(MotionEvent event) {
        // Lifting or cancelling the touch always stops the scroll, even when the helper is not
        // attached or not enabled.
        if (event.getAction() == MotionEvent.ACTION_UP || event
                .getAction() == MotionEvent.ACTION_CANCEL) {
            resetScroll();
            return;
        }
        if (viewModel == null || webView == null) {
            return;
        }
        if (!attached) {
            return;
        }
        if (!enabled) {
            return;
        }
        int direction = computeDirection((int) event.getRawY());
        // A non-zero direction starts a scroll unless it reverses the last one; a reversal
        // (lastDirection 1, then -1) or leaving the bands resets to idle, so the next event can
        // start fresh.
        if (direction != 0 && direction != -lastDirection) {
            if (SystemClock.uptimeMillis() - lastScrollTime < 30) {
                return;
            }
            if (scrollAnimator != null && scrollAnimator.isRunning()) {
                return;
            }
            lastScrollTime = SystemClock.uptimeMillis();
            lastDirection = direction;
            int scrollY = 0;
            // Scrolling up targets 0; scrolling down targets the bottom, for example content
            // height 2000 at scale 1.5 in a 1000 px view gives 2000.
            if (direction == 1) {
                scrollY = (int) (webView.getContentHeight() * webView.getScale()
                        - webView.getHeight());
            }
            scrollAnimator = ObjectAnimator.ofInt(webView, "scrollY", webView.getScrollY(), scrollY);
            scrollAnimator.setInterpolator(interpolator);
            // The duration grows with distance: with edgeSize 300 px, a 1500 px move lasts 200 *
            // 1500 / 300 = 1000 ms.
            scrollAnimator.setDuration(200 * Math.abs(scrollY - webView.getScrollY()) / edgeSize)
                    .start();
        } else {
            resetScroll();
        }
    }

    /**
     * With a visible top of 200 and an edgeSize of 300, rawY 450 is in the top band and gives -1
     * if the page can scroll up, else 0.
     */
    public final int computeDirection(int rawY) {
        if (webView != null) {
            Rect rect = new Rect();
            webView.getGlobalVisibleRect(rect);
            if (rawY < rect.top + edgeSize) {
                return webView.canScrollVertically(-1) ? -1 : 0;
            } else if (rawY > rect.bottom - edgeSize) {
                return webView.canScrollVertically(1) ? 1 : 0;
            }
        }
        return 0;
    }

    public boolean isAttached() {
        return attached;
    }

    public void setViewModel(EditorJsBridge viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * View.setOnScrollChangeListener needs API 23, and this call replaces any scroll listener
     * already set on the web view.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setWebView(WebView webView) {
        this.webView = webView;

        if (webView != null) {
            context = webView.getContext();

            edgeSize = (int) DimensionUtils.dpToPx(context, 100.0F);
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
                        int oldScrollY) {
                    NoteDragHelper.this.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
                }
            });
        }
    }


    public final void cancelScroll() {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        scrollAnimator = null;
    }


    public final void resetScroll() {
        lastDirection = 0;
        cancelScroll();
    }

}
