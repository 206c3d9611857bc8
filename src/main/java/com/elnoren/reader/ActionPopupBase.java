package com.elnoren.reader;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * The popup window under the reader's quick-action menus: it holds the anchor, the content and the
 * single view shown in layout mode 1, the vertical offset, and tells its listener when it closes.
 */
public abstract class ActionPopupBase {

    /** Layout mode 1 shows the single view only; any other mode shows the action list. */
    public static final int MODE_ACTIONS = 0;
    public static final int MODE_SINGLE_VIEW = 1;

    public final View anchorView;
    public final PopupWindow popupWindow;
    public final WindowManager windowManager;
    public View singleActionView;
    public int layoutMode = MODE_ACTIONS;
    public int yOffset;
    public ActionListener actionListener;
    public PopupWindow.OnDismissListener dismissListener;

    public ActionPopupBase(View anchor, View singleActionView) {
        this.anchorView = anchor;
        this.singleActionView = singleActionView;
        this.popupWindow = new PopupWindow(anchor.getContext());
        this.windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (actionListener != null) {
                    actionListener.onDismiss();
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void setContentView(View contentView) {
        popupWindow.setContentView(contentView);
    }

    /** Readies the window before it is shown: sized to its content, closed by a touch outside. */
    public void preShow() {
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setMode(int mode) {
        this.layoutMode = mode;
    }

    public void setOffsetY(int offsetY) {
        this.yOffset = offsetY;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public interface ActionListener {
        void onDismiss();
    }
}
