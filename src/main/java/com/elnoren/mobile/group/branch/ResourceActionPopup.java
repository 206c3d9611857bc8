/*
 * Shows a full-screen PopupWindow at the bottom of the anchor's window, offering a resource choice
 * and a topic choice. Picking either calls the matching ActionListener method and then dismisses
 * the popup, which in turn fires onDismiss. The container, the cancel view and touches outside
 * dismiss it without a choice. Each show call inflates and shows a new window.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 资源和讨论的选择对话框
 */
public class ResourceActionPopup {

    public final Context context;
    public View anchorView;
    public ActionListener actionListener;

    public ResourceActionPopup(View anchorView, Context context) {
        this.anchorView = anchorView;
        this.context = context;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void show() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_forward_select_res_group, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView tvResource = (TextView) contentView.findViewById(R.id.tvResource);
        // A tap on rlContainer only closes the popup, so the listener sees onDismiss with no
        // choice.
        contentView.findViewById(R.id.rlContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler brackets its work with the instrumentation enter and exit calls;
                // keep them paired when editing.
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvResource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // With no listener set, tapping an option leaves the popup open.
                if (actionListener != null) {
                    actionListener.onResourceClick();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        contentView.findViewById(R.id.tvTopic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onTopicClick();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        contentView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Runs on every dismissal path, including after onResourceClick or onTopicClick, so the
        // listener must not treat onDismiss as a cancel.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (actionListener != null) {
                    actionListener.onDismiss();
                }
            }
        });
        popupWindow.setOutsideTouchable(true);
        // Before Android 5.0, a PopupWindow needs a background drawable for outside touches and
        // back to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().addPopupWindow(popupWindow);

    }

    public interface ActionListener {

        void onResourceClick();

        void onTopicClick();

        void onDismiss();
    }
}
