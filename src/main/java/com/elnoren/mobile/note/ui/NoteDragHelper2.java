/*
 * Auto-scrolls the note page while the user drags a text selection near its top or bottom edge.
 * prepareDragTouch uses reflection over the window list to find the popup whose content belongs to
 * this page, installs a touch interceptor on it, and starts watching the editor's has-range
 * LiveData; a value of "true" turns dragging on. Each intercepted touch then goes through
 * checkMoveEvent, which picks a direction from the finger's screen Y and animates the scroll view
 * by the height of the web view still hidden in that direction. Lifting the finger or reversing
 * direction stops the animation, and dismissing the popup resets the state.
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
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.macoli.reflect_helper.ReflectUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 笔记页面拖动选中文字到顶部或底部附近时，自动滚动页面
 */
public class NoteDragHelper2 implements Clearable {
    public static String TAG = "NoteDragHelper";

    public Context context;

    public WebView webView;
    public View scrollView;
    public EditorJsBridge editorHelper;
    public Handler mainHandler;

    /**
     * Last value reported by the animator; each scroll step is the difference from it, and
     * createScrollAnimator resets it to the start value.
     */
    public int lastAnimatedValue = 0;
    public Interpolator interpolator;
    // 菜单弹出来，才触发滚动逻辑
    public boolean popupShown;
    /**
     * In pixels, 100 dp once setScrollView has run; it is also the divisor that scales the
     * animation duration.
     */
    public int edgeThreshold;// 拖动到距离顶部或底部时，开始滚动
    /**
     * Set only when the has-range LiveData reports "true", and cleared only when the hooked popup
     * is dismissed.
     */
    public boolean dragging;
    /**
     * The animation that is running or was last started; cancelScrollAnimation nulls it so the
     * start check in checkMoveEvent sees no animator.
     */
    public Animator scrollAnimator;
    /**
     * -1 means up and 1 means down; each new direction is compared with this value to detect a
     * reversal.
     */
    public int lastDirection;//上一次滚动的方向 0:不滚

    public NoteDragHelper2() {
        mainHandler = new Handler(Looper.getMainLooper());
        interpolator = new LinearInterpolator();
        // The interceptor is created once, so the same instance is handed to every popup that gets
        // hooked.
        touchListener = (view, event) -> {
            return NoteDragHelper2.this.handleTouch(view, event);
        };
    }


    /**
     * Scrolls by the change since the last frame rather than to an absolute position, since the
     * animation runs from 0. For values 0, 40, 100 the view scrolls 40 and then 60; views other
     * than RecyclerView, ScrollView and ListView are not moved.
     */
    private void applyScrollAnimation(final View v, ValueAnimator animator) {
        final int value = (int) animator.getAnimatedValue();
        int dy = value - lastAnimatedValue;
        lastAnimatedValue = value;
        if (v instanceof RecyclerView || v instanceof ScrollView) {
            v.scrollBy(0, dy);
        } else if (v instanceof ListView) {
            ((ListView) v).scrollListBy(dy);
        }
    }


    public long lastScrollTime;

    public View.OnTouchListener touchListener;

    /**
     * Kept in one field so the same observer instance can be removed from the old LiveData before
     * a new one is observed.
     */
    private final Observer<String> hasRangeObserver = this::onDragPrepared;
    private LiveData<String> observedHasRange;

    private boolean handleTouch(View view, MotionEvent event) {
        checkMoveEvent(event);
        // Returns false so the popup still handles the touch itself; the helper only watches it.
        return false;
    }

    /**
     * Runs when the popup is dismissed, so a later prepareDragTouch call can search for a new
     * popup.
     */
    private void resetDragState(){
        popupShown = false;
        dragging = false;
    }
    private void onDragPrepared(String newResult) {
        // Any value other than "true", including null, leaves dragging as it was.
        if (!TextUtils.equals(newResult, "true")) {
            LogFacade.createWriter().i(TAG, "--prepareDragTouch--22222222");
            return;
        }
        // 拖动选中文字 进入拖动模式
        LogFacade.createWriter().i(TAG, "--prepareDragTouch--333333");
        dragging = true;

    }

    @Override
    public void clear() {
        // Clearing restarts the popup search from attempt zero; it does nothing while a popup is
        // still hooked.
        prepareDragTouch(0);
    }


    /**
     * 判断触摸事件
     *
     * @param event
     */
    public final void checkMoveEvent(MotionEvent event) {
        LogFacade.createWriter().i(TAG, "--checkMoveEvent--event==" + event.getAction());
        // Up and cancel are handled before the other checks, so a running scroll stops when the
        // finger leaves even if the popup or editor is not set.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (webView instanceof NoteDetailWebView) {
                ((NoteDetailWebView) webView).refreshCompatMenu();
            }
            LogFacade.createWriter().i(TAG, "--checkMoveEvent--000000");
            stopDrag();
            return;
        }
        if (editorHelper == null || webView == null || !popupShown || !dragging) {
            LogFacade.createWriter().i(TAG, "--checkMoveEvent--111111");
            return;
        }
        int direction = getWebViewScrollDirection((int) event.getRawY());
        LogFacade.createWriter().i(TAG, "--checkMoveEvent--direction==" + direction);
        // A reversal stops the scroll and clears lastDirection; since -0 equals 0, the next move
        // in the new direction can then start a fresh animation.
        if (direction == 0 || direction == -lastDirection) {
            LogFacade.createWriter().i(TAG, "--checkMoveEvent--2222222");
            stopDrag();
            return;
        }
        // A new animation starts only when the previous one has finished and at least 30 ms have
        // passed since the last start; otherwise the event is ignored and any running scroll
        // continues.
        if ((SystemClock.uptimeMillis() - lastScrollTime >= 30L ) && // 滚动CD30ms
                (scrollAnimator == null || !scrollAnimator.isRunning())
        ) { // 滚动结束
            lastScrollTime = SystemClock.uptimeMillis();
            lastDirection = direction;
            Rect rect = new Rect();
            // The local visible rect is in the web view's own coordinates, so its top and bottom
            // mark which part of the web view is on screen.
            webView.getLocalVisibleRect(rect);
            ValueAnimator animatorY;
            int startY = 0;
            int toY;
            int duration = 200;
            // Down scrolls by the height hidden below the visible part and up by the height hidden
            // above it: for a 3000 px web view showing 500 to 1800, down gives 1200 and up gives
            // -500.
            if (direction == 1) {
                toY = webView.getMeasuredHeight() - rect.bottom;
            } else {
                toY = -rect.top;
            }
            LogFacade.createWriter().i(TAG, "--checkMoveEvent--startPos==" + startY + "-----toPos==" + toY);
            // Duration grows with distance, at about 200 ms per edgeThreshold: with a 300 px
            // threshold, 200 * 1200 / 300 gives 800 ms for a 1200 px scroll.
            duration = duration * Math.abs(toY - startY) / edgeThreshold;
            // 用ValueAnimator滚动scrollView
            animatorY = createScrollAnimator(scrollView, startY, toY);
            scrollAnimator = animatorY;
            animatorY.setInterpolator(interpolator);
            animatorY.setDuration(duration);
            animatorY.start();
            return;
        }
        LogFacade.createWriter().i(TAG, "--checkMoveEvent--33333333");
    }

    /**
     * Animates from the start value to the target and scrolls the given view by each step's
     * change; the caller sets the interpolator and duration and starts it.
     */
    public final ValueAnimator createScrollAnimator(final View view, int from, int to) {
        lastAnimatedValue = from;
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(
                animation -> {
                    applyScrollAnimation(view, animation);
                });
        return animator;
    }

    /**
     * 获取滚动方向
     *
     * @return 方向 0不滚动
     */
    public final int getWebViewScrollDirection(int rawY) {
        // Without both views there is nothing to measure, so the result is no scrolling.
        if (webView == null || scrollView == null) {
            LogFacade.createWriter().i(TAG, "--getWebViewScrollDirection--11111");
            return 0;
        }
        Rect rect = new Rect();
        webView.getGlobalVisibleRect(rect);
        Rect rect2 = new Rect();
        scrollView.getGlobalVisibleRect(rect2);
        int direction = 0; // 不滚动
        // Only the scroll view's on-screen bounds are tested against the raw Y. A touch within
        // edgeThreshold of the top scrolls up and one within it of the bottom scrolls down, each
        // only if the view can still scroll that way. With top 200 and a 300 px threshold, a touch
        // at Y 450 gives -1 unless the view is already at the top.
        if (rawY < rect2.top + edgeThreshold) {
            LogFacade.createWriter().i(TAG, "--getWebViewScrollDirection--222222");
            if (scrollView.canScrollVertically(-1)){
                direction = -1;
            }
        } else if (rawY > rect2.bottom - edgeThreshold) {
            LogFacade.createWriter().i(TAG, "--getWebViewScrollDirection--3333333");
            if (scrollView.canScrollVertically(1)){
                direction = 1;
            }
        } else {
            LogFacade.createWriter().i(TAG, "--getWebViewScrollDirection--444444");
        }
        return direction;
    }

    public boolean isPopShowing() {
        LogFacade.createWriter().i(TAG, "--isHasSelectRange--isPopShow==" + popupShown);
        return popupShown;
    }

    /**
     * Searches every root view of the process for a popup that belongs to this page and hooks it;
     * testTimes counts the retries made so far.
     */
    public void prepareDragTouch(int testTimes) {
        // 已找到弹出菜单时不再重复设置
        if (webView == null || scrollView == null || popupShown) {
            LogFacade.createWriter().i(TAG, "--prepareDragTouch--111111");
            return;
        }
        try {
            // 通过WindowManagerGlobal获取所有窗口的根View
            Class wmgCls = Class.forName("android.view.WindowManagerGlobal");
            Object wmg = wmgCls.getMethod("getInstance").invoke(null);
            Field mViews = wmgCls.getDeclaredField("mViews");
            mViews.setAccessible(true);
            List<View> views = (List<View>) mViews.get(wmg);
            Class pdv = Class.forName("android.widget.PopupWindow$PopupDecorView");

            // Each root view that is a popup decor view is resolved to the PopupWindow that owns
            // it.
            for (View view : views) {
                if (pdv.isAssignableFrom(view.getClass())) { //判断popupWindow的decor view
                    Field field = ReflectUtil.findField(pdv, "this$0");  //反射拿到popupWindow
                    if (field != null) {
                        field.setAccessible(true);
                        PopupWindow popupWindow = (PopupWindow) field.get(view);
                        field.setAccessible(false);
                        LogFacade.createWriter().d("NoteDragHelper", "view:" + view.toString());
                        // A popup is taken if its content view's context is this page's context.
                        // For content that is not a ViewGroup, it is also taken when the base
                        // context behind a ContextWrapper matches.
                        if (context == popupWindow.getContentView().getContext()) {
                            // 弹窗属于当前页面
                        } else {
                            View contentView = popupWindow.getContentView();
                            if (contentView instanceof ViewGroup) { // 跳过ViewGroup
                                continue;
                            }
                            Context context = contentView.getContext();
                            if (context instanceof ContextWrapper) {
                                context = ((ContextWrapper) context).getBaseContext();
                            }
                            if (this.context != context) {
                                continue;
                            }
                        }
                        // Every popup that matches is hooked in this loop, not only the first one.
                        popupWindow.setTouchInterceptor(touchListener);
                        popupShown = true;
                        // Dismissal clears popupShown and dragging, so a later search can hook the
                        // next popup.
                        popupWindow.setOnDismissListener(NoteDragHelper2.this::resetDragState);
                    }
                }
            }
            if (popupShown) {
                // Observation is tied to the page's lifecycle, which needs context to be a
                // FragmentActivity; an exception here is caught and logged below.
                LiveData<String> hasRange = editorHelper.getHasRange();
                if (hasRange != null) {
                    if (observedHasRange != null) {
                        observedHasRange.removeObserver(hasRangeObserver);
                    }
                    observedHasRange = hasRange;
                    hasRange.observe((FragmentActivity) context, hasRangeObserver);
                }
            }
            mViews.setAccessible(false);
        } catch (Exception e) {
            LogFacade.createWriter().i(TAG, "--prepareDragTouch--e" + e);
            e.printStackTrace();
        }
        // Retries every 500 ms while no popup has been found: a call with 0 leads to attempts 0
        // through 5, six in all, with the last about 2.5 s after the first.
        if (!popupShown && testTimes < 5) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogFacade.createWriter().i(TAG, "--prepareDragTouch--testTimes==" + testTimes);
                    prepareDragTouch(testTimes + 1);
                }
            }, 500L);
        }
    }

    public void setEditorHelper(EditorJsBridge editorHelper) {
        this.editorHelper = editorHelper;
    }

    public void setScrollView(View scrollView) {
        this.scrollView = scrollView;
        // A null scroll view leaves context and edgeThreshold unchanged.
        if (scrollView != null) {
            context = scrollView.getContext();
            edgeThreshold = (int) DimensionUtils.dpToPx(context, 100.0F);
        }
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
        // Registers this helper with the two supported web view types; other types get no link
        // back to it.
        if (webView instanceof NoteDetailWebView) {
            ((NoteDetailWebView) webView).setDragTouchHelper(this);
        } else if (webView instanceof EditorWebView) {
            ((EditorWebView) webView).setDragTouchHelperLisenter(this);
        }
    }

    public final void cancelScrollAnimation() {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        // Cleared even when not running, so the next check in checkMoveEvent is free to start a
        // new animation.
        scrollAnimator = null;
    }

    /**
     * Resets lastDirection to 0 so a scroll in either direction can start afterwards.
     */
    public final void stopDrag() {
        lastDirection = 0;
        cancelScrollAnimation();
    }

}
