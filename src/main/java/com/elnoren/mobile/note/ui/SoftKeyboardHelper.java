/*
 * Resizes an activity's first content child to the height left visible by the soft keyboard. The
 * constructor registers a global layout listener. On each layout pass it recomputes the visible
 * height and compares it with the last one, then sets the child's layout height to either the
 * visible area or the full root height. attach builds a helper whose only reference is that
 * listener.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardHelper {
    /**
     * 根布局
     */
    public View contentView;
    /**
     * 上次可见高度
     */
    public int lastVisibleHeight;
    public Activity activity;
    public FrameLayout.LayoutParams contentLayoutParams;

    public SoftKeyboardHelper(Activity activity) {
        this.activity = activity;

        FrameLayout content = this.activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });
        // The cast holds because android.R.id.content is a FrameLayout, whose children carry
        // FrameLayout.LayoutParams.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void attach(Activity activity) {
        new SoftKeyboardHelper(activity);
    }

    /**
     * contentView可见高度
     */
    public final int computeVisibleHeight() {
        Rect r = new Rect();
        // 计算出可见屏幕的高度
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int top = r.top;

        Rect r2 = new Rect();
        contentView.getWindowVisibleDisplayFrame(r2);
        // Visible frame height plus the decor frame's top. For example, r2 from 60 to 1200 with
        // top 60 gives 1140 + 60 = 1200.
        int visibleHeight = r2.bottom - r2.top + top;
        return visibleHeight;
    }

    public final void adjustContentHeight() {
        int visibleHeight = computeVisibleHeight();
        // Returning on an unchanged height keeps the requestLayout below from triggering this
        // listener again and again.
        if (visibleHeight == lastVisibleHeight) {
            return;
        }
        int rootViewHeight = contentView.getRootView().getHeight();
        int heightDifference = rootViewHeight - visibleHeight;
        // Example: root 2000 and visible 1200 give a difference of 800, which is over 2000 / 4 =
        // 500, so the height becomes 1200. With visible 1900 the difference is 100 and the height
        // resets to 2000.
        if (heightDifference > (rootViewHeight / 4)) {// 差值超过1/4，视为软键盘弹出
            contentLayoutParams.height = rootViewHeight - heightDifference;
        } else {// 软键盘收起
            contentLayoutParams.height = rootViewHeight;
        }
        contentView.requestLayout();
        lastVisibleHeight = visibleHeight;
    }
}
