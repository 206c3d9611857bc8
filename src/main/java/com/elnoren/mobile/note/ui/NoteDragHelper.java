/*
 * Auto-scrolls a container while a finger drags near its top or bottom edge over a popup window
 * shown for a web view editor. attachToPopupWindow finds the process's PopupWindows through
 * reflection on the window manager's view list and installs touchListener as their touch
 * interceptor. Touches then feed checkMoveEvent, which picks a direction with getScrollDirection
 * and runs a ValueAnimator that scrolls the container by deltas. Scrolling needs helper, webView
 * and container (set through setScrollView) and both attached and armed: armed comes from the
 * helper's LiveData flag, and popup dismissal clears both flags.
 */
package com.elnoren.mobile.note.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.htmleditor.Clearable;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.libhtmleditor.ui.EditorPresenter;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.macoli.reflect_helper.ReflectUtil;

import java.lang.reflect.Field;
import java.util.List;

public class NoteDragHelper implements Clearable {

    public EditorPresenter helper;
    public WebView webView;
    /**
     * attached turns true once a popup's touch interceptor is installed; armed is set by the
     * LiveData flag; resetFlags clears both when that popup is dismissed.
     */
    public boolean attached;
    public boolean armed;
    public Context context;
    public View container;
    /**
     * Height in pixels of the edge band (100dp) that triggers scrolling; it is also the divisor
     * for the animation duration and is set only in setScrollView.
     */
    public int edgeThreshold;

    public Handler handler = new Handler(Looper.getMainLooper());

    private void resetFlags() {
        this.attached = false;
        this.armed = false;
    }

    public View.OnTouchListener touchListener = this::handleTouch;

    private final Observer<String> flagObserver = this::onFlagChanged;
    private LiveData<String> observedFlag;

    public static String TAG = "NewNoteDragHelper";

    /**
     * Direction of the running scroll: -1 up, 1 down, 0 idle.
     */
    public int scrollDirection;
    public Animator animator;
    /**
     * Uptime of the last started scroll animation, used to start at most one animation every 30ms.
     */
    public long lastScrollTime;

    public final void cancelAnimator() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = null;
    }

    public final void stopScrolling() {
        scrollDirection = 0;
        cancelAnimator();
    }

    /**
     * Previous animated value, so each update scrolls only by the change since the last frame.
     */
    public int lastAnimatedValue = 0;

    public Interpolator interpolator = new LinearInterpolator();

    public final ValueAnimator createScrollAnimator(final View contentView, int from, int to) {
        lastAnimatedValue = from;
        ValueAnimator scrollAnimator = ValueAnimator.ofInt(from, to);
        scrollAnimator.addUpdateListener((updated) -> applyScroll(contentView, updated));
        return scrollAnimator;
    }

    private void applyScroll(View contentView, ValueAnimator updated) {
        int currentValue = (Integer) updated.getAnimatedValue();
        // The animator yields absolute positions from the start to the target; converting them to
        // deltas lets scrollBy move step by step. Example: values 0, 40, 90 give offsets 40, then
        // 50.
        int offset = currentValue - lastAnimatedValue;
        lastAnimatedValue = currentValue;
        // Only RecyclerView, ScrollView and ListView containers move; updates for other view types
        // are ignored.
        if (contentView instanceof RecyclerView || contentView instanceof ScrollView) {
            contentView.scrollBy(0, offset);
        } else if (contentView instanceof ListView) {
            ((ListView) contentView).scrollListBy(offset);
        }
    }

    private boolean handleTouch(View view, MotionEvent event) {
        checkMoveEvent(event);
        // Returning false leaves the event to the popup's normal handling; the helper only watches
        // it.
        return false;
    }

    private void onFlagChanged(String s) {
        // Arms only when the value equals the quoted string "0"; other values leave armed
        // unchanged and never disarm.
        if (!TextUtils.equals(s, "\"0\"")) return;
        this.armed = true;
    }

    @Override
    public void clear() {
        // Starts a new attach attempt with the retry counter at zero.
        attachToPopupWindow(0);
    }

    public final void checkMoveEvent(MotionEvent event) {
        LogFacade.createWriter().i(TAG,"--checkMoveEvent--event=="+event.getAction());
        // Lifting or cancelling the finger stops scrolling before any other check, so a running
        // animation cannot outlive the gesture.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (this.webView instanceof NewNoteDetailWebView){
                ((NewNoteDetailWebView) this.webView).refreshMiuiCompat();
            }
            LogFacade.createWriter().i(TAG,"--checkMoveEvent--000000");
            stopScrolling();
            return;
        }
        if (helper == null || webView == null || !attached || !armed) {
            LogFacade.createWriter().i(TAG,"--checkMoveEvent--111111");
            return;
        }

        int scrollDirection = getScrollDirection((int) event.getRawY());
        LogFacade.createWriter().i(TAG,"--checkMoveEvent--direction=="+scrollDirection);
        // Stops when the finger leaves both edge bands or reverses against the running scroll; the
        // same direction keeps the current animator.
        if (scrollDirection == 0 || scrollDirection == -this.scrollDirection) {
            LogFacade.createWriter().i(TAG,"--checkMoveEvent--2222222");
            stopScrolling();
            return;
        }

        long now = SystemClock.uptimeMillis();
        // No new animation starts within 30ms of the previous start or while one is still running.
        if (now - lastScrollTime < 30 || (animator != null && animator.isRunning())) {
            LogFacade.createWriter().i(TAG,"--checkMoveEvent--33333333");
            return;
        }

        lastScrollTime = now;
        this.scrollDirection = scrollDirection;


        Rect rect = new Rect();
        webView.getLocalVisibleRect(rect);
        int startPos = 0;
        int toPos;
        // The target distance is the hidden part of the web view: below the visible rect when
        // scrolling down, above it (negative) when scrolling up. Example: measured height 2000 and
        // visible bottom 1200 give toPos 800.
        if (scrollDirection == 1) {
            toPos = webView.getMeasuredHeight() - rect.bottom;
        } else {
            toPos = -rect.top;
        }

        LogFacade.createWriter().i(TAG,"--checkMoveEvent--startPos=="+startPos+"-----"+"toPos=="+toPos);

        animator = createScrollAnimator(container, startPos, toPos);
        animator.setInterpolator(interpolator);
        // Duration grows with distance, 200ms per edgeThreshold pixels, in integer division.
        // Example: threshold 300 and toPos 800 give 200*800/300 = 533ms.
        int duration = 200 * Math.abs(toPos - startPos) / edgeThreshold;
        animator.setDuration(duration).start();
    }

    /**
     * Returns -1 when rawY lies within edgeThreshold of the container's top and it can scroll up,
     * 1 for the bottom band when it can scroll down, and 0 otherwise. Example: top 100, threshold
     * 300, rawY 250 falls in the top band.
     */
    public final int getScrollDirection(int rawY) {
        if (webView != null && container != null) {
            Rect r = new Rect();
            webView.getGlobalVisibleRect(r);
            Rect r2 = new Rect();
            container.getGlobalVisibleRect(r2);

            if (rawY < r2.top + edgeThreshold) {
                LogFacade.createWriter().i(TAG,"--getWebViewScrollDirection--222222");
                return container.canScrollVertically(-1) ? -1 : 0;
            } else if (rawY > r2.bottom - edgeThreshold) {
                LogFacade.createWriter().i(TAG,"--getWebViewScrollDirection--3333333");
                return container.canScrollVertically(1) ? 1 : 0;
            } else {
                LogFacade.createWriter().i(TAG,"--getWebViewScrollDirection--444444");
                return 0;
            }
        }
        LogFacade.createWriter().i(TAG,"--getWebViewScrollDirection--11111");
        return 0;
    }

    public boolean isDragging() {
        return this.attached;
    }

    /**
     * Does nothing when a view is missing or a popup is already attached. Otherwise it retries
     * every 500ms until attached: counters 0 to 4 each schedule another try, so there are at most
     * six attempts.
     */
    public void attachToPopupWindow(int testTimes) {
        if (this.webView == null || container == null || this.attached) return;
        try {
            Class<?> windowManagerGlobals = Class.forName("android.view.WindowManagerGlobal");
            Object windowManagerGlobal = windowManagerGlobals.getMethod("getInstance").invoke(null);
            Field privateViewsField = windowManagerGlobals.getDeclaredField("mViews");
            privateViewsField.setAccessible(true);
            // mViews holds the root views of every window this process has added.
            List<View> privateViews = (List<View>) privateViewsField.get(windowManagerGlobal);

            Class<?> decorViewClass = Class.forName("android.widget.PopupWindow$PopupDecorView");
            for (View view : privateViews) {
                // A popup's decor view is an inner class, and its this$0 field refers to the
                // owning PopupWindow.
                if (decorViewClass.isAssignableFrom(view.getClass())) {
                    // get outer object
                    Field thisField = ReflectUtil.findField(decorViewClass, "this$0");
                    if (thisField != null) {
                        thisField.setAccessible(true);
                        PopupWindow pw = (PopupWindow) thisField.get(view);
                        thisField.setAccessible(false);
                        LogFacade.createWriter().d("NoteDragHelper", "view:" + view.toString());

                        // When the popup's content context differs from the helper's, the popup is
                        // skipped if its content view is a ViewGroup or its base context is not
                        // the helper's context. The loop does not stop after a match, so several
                        // popups can receive the interceptor.
                        if (context != pw.getContentView().getContext()) {
                            View contentView = pw.getContentView();
                            if (contentView instanceof ViewGroup) {
                                continue;
                            }
                            Context c = contentView.getContext();
                            if (!(c instanceof ContextWrapper) || ((ContextWrapper) c).getBaseContext() != this.context) {
                                continue;
                            }
                        }
                        pw.setTouchInterceptor(this.touchListener);
                        attached = true;
                        // On dismissal resetFlags clears attached and armed, so a later call can
                        // attach to the next popup.
                        pw.setOnDismissListener(this::resetFlags);
                    }
                }
            }

            if (attached) {
                // The observer moves to the latest LiveData and is removed from the previous one,
                // so only one flag source can arm the helper; the context is cast to
                // FragmentActivity as the lifecycle owner, and a failed cast lands in the catch
                // below.
                LiveData<String> flag = helper.hasRange();
                if (flag != null) {
                    if (observedFlag != null) {
                        observedFlag.removeObserver(flagObserver);
                    }
                    observedFlag = flag;
                    flag.observe((FragmentActivity) context, flagObserver);
                }
            }
            privateViewsField.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!attached && testTimes < 5) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    attachToPopupWindow(testTimes + 1);
                }
            }, 500);
        }
    }

    public void setHelper(EditorPresenter helper) {
        this.helper = helper;
    }

    public void setScrollView(View view) {
        this.container = view;
        if (container != null) {
            context = this.container.getContext();
            // The container's context also serves to match popups and as the lifecycle owner for
            // the flag observer.
            edgeThreshold = (int) DimensionUtils.dpToPx(context, 100);
        }
    }

    public void setWebView(WebView newWebView) {
        this.webView = newWebView;
        // Hands this helper to the web view when it is one of the two editor types; other WebViews
        // get no reference back.
        if (this.webView instanceof NewNoteDetailWebView) {
            ((NewNoteDetailWebView) webView).setDragTouchHelper(this);
        } else if (this.webView instanceof EditorWebView) {
            ((EditorWebView) webView).setDragTouchHelperLisenter(this);
        }
    }
}
