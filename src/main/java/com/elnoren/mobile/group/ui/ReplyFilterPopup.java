/*
 * Shows a full-screen popup below an anchor view that lets the user choose between two reply
 * filters, with a check image marking the current one. show() builds a fresh PopupWindow on each
 * call. Each item row notifies the listener and then dismisses, and a tap anywhere else on the
 * root also dismisses. The dismiss callback clears the showing flag and reports onDismissed. The
 * click handlers read the listener field at click time, so it may be set before or after show().
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import popup.PopupPositioner;

/**
 * 话题回复过滤窗口
 */
public class ReplyFilterPopup {

    /**
     * Values for show()'s filterIndex: MY_REPLY checks the first row, and any other value,
     * REPLY_ME included, checks the second.
     */
    public static final int MY_REPLY = 1;
    public static final int REPLY_ME = 0;

    public final Activity   activity;
    public final View       anchorView;
    public PopupWindow      popupWindow;
    public OnFilterActionListener listener;
    /**
     * Set true at the end of show() and false only in the dismiss callback.
     */
    public boolean        showing = false;

    public ReplyFilterPopup(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }

    /**
     * Does nothing before the first show(); otherwise it dismisses the newest window, which fires
     * its dismiss listener.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void setListener(OnFilterActionListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    /**
     * Each call inflates a new layout and replaces popupWindow, so dismiss() afterwards reaches
     * only the newest window.
     */
    public void show(int filterIndex) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_myrelpy_pupwindow, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.findViewById(R.id.rlMyReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (listener != null) {
                    listener.onMyReplySelected();
                }
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rlReplyme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (listener != null) {
                    listener.onReplyMeSelected();
                }
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The root fills the screen in both directions, so this catches taps outside the two rows
        // and closes the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View selectMyReply = view.findViewById(R.id.ivSelectMyReply);
        View selectReplyme = view.findViewById(R.id.ivSelectReplyme);
        if (filterIndex == MY_REPLY) {
            selectMyReply.setVisibility(View.VISIBLE);
            selectReplyme.setVisibility(View.INVISIBLE);
        } else {
            selectMyReply.setVisibility(View.INVISIBLE);
            selectReplyme.setVisibility(View.VISIBLE);
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showing = false;
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
        // Outside touch and focus let a tap outside the window and the back key close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // The negative offset lifts the popup by 9 dp, so it overlaps the anchor's bottom edge.
        int yOffset = (int) -DimensionUtils.dpToPx(activity, 9);
        PopupPositioner.showAsDropDown(popupWindow, anchorView, 0, yOffset);
        PopupManager.getInstance().register(popupWindow);
        showing = true;
    }


    /**
     * Each row callback runs before the dismiss that follows it, and onDismissed runs on every
     * dismissal of the window.
     */
    public interface OnFilterActionListener {
        void onMyReplySelected();
        void onReplyMeSelected();
        void onDismissed();
    }
}
