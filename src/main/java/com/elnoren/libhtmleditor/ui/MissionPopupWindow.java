/*
 * Shows a full-screen popup from the bottom of an anchor view offering save, submit and cancel,
 * and forwards the chosen action to a PopupActionListener. Each call to show inflates a new layout
 * and PopupWindow, wires the buttons and the background, and registers the window with
 * PopupManager. A click dismisses the window only when a listener is set.
 */
package com.elnoren.libhtmleditor.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.libhtmleditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class MissionPopupWindow {

    public Context context;
    public View anchorView;
    /**
     * Read at click time, so a listener set after show still receives the clicks.
     */
    public PopupActionListener callback;

    public MissionPopupWindow(Context context,View anchorView){
        this.context = context;
        this.anchorView = anchorView;
    }

    public void setCallback(PopupActionListener callback) {
        this.callback = callback;
    }

    public void show(){
        // Inflated without a parent, so the popup's own MATCH_PARENT size decides the layout.
        View contentView = LayoutInflater.from(context).inflate(R.layout.mission_popwindow_view, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        TextView tvSave = contentView.findViewById(R.id.tv_save);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        TextView tvSubmit = contentView.findViewById(R.id.tv_submit);
        View rlBg = contentView.findViewById(R.id.rlpop);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // With no listener set the click is ignored and the window stays open; all four
                // click handlers behave this way.
                if (callback != null) {
                    callback.onSave();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onSubmit();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onCancel();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // A tap on the background area counts as cancel.
        rlBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onCancel();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Together with the background drawable and focusability, this lets outside touches and
        // the back key dismiss the window without involving the listener.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * Each dismissing click calls exactly one method; the cancel button and the background both
     * call onCancel.
     */
    public interface PopupActionListener {
        void onSave();

        void onSubmit();

        void onCancel();
    }


}
