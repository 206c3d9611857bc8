/*
 * Shows a full-screen popup of forwarding options at the bottom of the anchor's window and hands
 * one object back to a ForwardListener for whichever option is tapped. show() inflates the layout
 * and sets row visibility from type and mode. It then wires one click handler per row, shows the
 * popup and registers it with PopupManager. Every handler dismisses the popup first, and tapping
 * the container or cancel only dismisses. The listener must be set before an option row is tapped,
 * since the handlers call it without a null check.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ForwardPopupWindow {

    public static final int TYPE_SHOW = 0;
    public static final int TYPE_HIDE = 1;

    public static final int MODE_SHOW = 0;
    public static final int MODE_HIDE = 1;

    private View anchorView;
    private Context context;
    /**
     * Passed back unchanged to whichever listener callback fires; it is never inspected here.
     */
    private Object object;
    private ForwardListener listener;
    private int type;
    /**
     * Stays 0, which equals MODE_SHOW, when the four-argument constructor is used.
     */
    private int mode;

    public ForwardPopupWindow(Object object, View anchorView, Context context, int type) {
        this.anchorView = anchorView;
        this.context = context;
        this.type = type;
        this.object = object;
    }

    public ForwardPopupWindow(Object object, View anchorView, Context context, int type, int mode) {
        this.anchorView = anchorView;
        this.context = context;
        this.type = type;
        this.object = object;
        this.mode = mode;
    }

    public void setListener(ForwardListener listener) {
        this.listener = listener;
    }

    public void show() {
        View popView = LayoutInflater.from(context).inflate(R.layout.course_forward_popwindow_view, null);
        // -1 is MATCH_PARENT for both width and height, so the popup covers the whole window.
        final PopupWindow popupWindow = new PopupWindow(popView, -1, -1);
        View container = popView.findViewById(R.id.container);
        TextView tvMission = (TextView) popView.findViewById(R.id.tv_mission);
        TextView tvResource = (TextView) popView.findViewById(R.id.tv_resource);
        TextView tvTopic = (TextView) popView.findViewById(R.id.tv_topic);
        TextView tvClassDiscuss = (TextView) popView.findViewById(R.id.tv_class_discuss);
        TextView tvCancel = (TextView) popView.findViewById(R.id.tv_cancel);
        View divider1 = popView.findViewById(R.id.divider_1);
        View divider2 = popView.findViewById(R.id.divider_2);
        // TYPE_HIDE hides the mission and resource rows and both dividers. Any other type shows
        // mission and lets mode pick the resource row, and a mode other than 0 or 1 leaves the
        // resource row and second divider as the layout sets them.
        if (type == TYPE_HIDE) {
            tvMission.setVisibility(View.GONE);
            tvResource.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        } else {
            tvMission.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            if (mode == MODE_SHOW) {
                tvResource.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
            } else if (mode == MODE_HIDE) {
                tvResource.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
            }
        }
        /**
         * 隐藏 推送作业内容
         */
        tvMission.setVisibility(View.GONE);
        // Together with the line above this runs after the type and mode checks, so the mission
        // row and first divider end up hidden for every type and mode, and only the resource row
        // and second divider still follow them.
        divider1.setVisibility(View.GONE);

        tvMission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The popup closes before the listener runs, and the listener receives the object
                // given to the constructor.
                popupWindow.dismiss();
                listener.onMission(object);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvResource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                listener.onResource(object);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                listener.onTopic(object);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tvClassDiscuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                listener.onClassDiscuss(object);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Tapping the container view closes the popup without any listener callback, the same as
        // cancel.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        popupWindow.setOutsideTouchable(true);
        // A PopupWindow needs a background drawable for outside touches and the back key to
        // dismiss it on older Android versions; being focusable also lets it take key events.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        // Handed to the shared PopupManager instance once it is on screen.
        PopupManager.getInstance().addPopup(popupWindow);
    }

    /**
     * Each method receives the constructor's object. At most one fires per show, because the first
     * option tap dismisses the popup.
     */
    public interface ForwardListener {

        void onMission(Object object);
        void onResource(Object object);
        void onTopic(Object object);
        void onClassDiscuss(Object object);
    }
}
