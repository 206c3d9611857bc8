/*
 * Checks whether a child view is flush with the top or the bottom of its parent by comparing
 * measured widths and edge positions. It also counts the children of a window's decor view. When
 * the decor view has not been measured yet, a one-shot pre-draw listener is registered and a
 * default count is returned for now.
 */
package com.elnoren.mobile.office.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.annotation.NonNull;

/**
 * 关于视图处理的工具类
 */
public class ViewLayoutUtils {

    public static final String TAG = "b";

    public static boolean isChildAtBottom(@NonNull View parent, @NonNull View child) {
        // Requires the child to span the parent's full measured width, start below the parent's
        // top, and end at the parent's height.
        if (child.getTop() > 0 && child.getMeasuredWidth() == parent.getMeasuredWidth()
                && child.getBottom() == parent.getHeight()) { //view 贴在下方
            return true;
        }
        return false;
    }


    public static boolean isChildAtTop(@NonNull View parent, @NonNull View child) {
        // The child's bottom is compared with parent.getBottom(), which is the parent's position
        // in its own parent, not its height.
        if (child.getTop() == 0 && child.getMeasuredWidth() == parent.getMeasuredWidth()
                && child.getBottom() < parent.getBottom()) { //view 贴在上方
            return true;
        }
        return false;
    }

    public static int getDecorChildCount(@NonNull final Window window) {
        final View decorView = window.getDecorView();
        if (decorView.getMeasuredHeight() <= 0) {
            decorView.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself before calling again, so it fires only
                            // once. The value from that later call is not passed back to anyone.
                            decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                            getDecorChildCount(window);
                            return true;
                        }
                    });
        } else {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            if (decorView instanceof ViewGroup) {
                return ((ViewGroup) decorView).getChildCount();
            }
        }
        // Returned both when measuring is still pending and when the decor view is not a
        // ViewGroup.
        return 2;
    }


}
