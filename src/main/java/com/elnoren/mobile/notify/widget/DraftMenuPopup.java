/*
 * Shows a full-screen, transparent-backed menu for an edited draft with give-up, save-draft and
 * cancel buttons. Each button dismisses the popup and then calls the matching DraftMenuListener
 * method if one is set. A tap on the root view outside the buttons only dismisses.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.ViewHelper;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 编辑草稿菜单
 *
 */
@NBSInstrumented
public class DraftMenuPopup extends PopupWindow implements View.OnClickListener {

    public TextView giveUpView;
    public TextView saveDraftView;
    public TextView cancelView;
    /**
     * Optional; when null, every button only dismisses the popup.
     */
    public DraftMenuListener listener;
    public View popupView;

    public DraftMenuPopup(Context context) {
        super();
        popupView =
                LayoutInflater.from(context).inflate(R.layout.create_notice_editdraft_menu, null);
        giveUpView = (TextView) popupView.findViewById(R.id.btnGive_up);
        saveDraftView = (TextView) popupView.findViewById(R.id.btnSave_draft);
        cancelView = (TextView) popupView.findViewById(R.id.btnCancel);
        giveUpView.setOnClickListener(this);
        saveDraftView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // The root view gets the same listener, so a tap on the area around the buttons closes the
        // menu without any callback.
        popupView.setOnClickListener(this);
        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
    }

    /**
     * Changes only the save button's label; its callback stays onSaveDraft.
     */
    public void setSaveDraftText(String text) {
        ViewHelper.setTextString(saveDraftView, text);
    }

    public void setListener(DraftMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.equals(giveUpView)) {
            // Dismissal comes first in every branch, so the menu is already closed when the
            // listener method runs.
            this.dismiss();
            if (listener != null) {
                listener.onGiveUp();
            }
        } else if (v.equals(saveDraftView)) {
            this.dismiss();
            if (listener != null) {
                listener.onSaveDraft();
            }
        } else if (v.equals(cancelView)) {
            this.dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v.equals(popupView)) {
            this.dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Exactly one of these methods is called per button tap, and none is called for a root tap.
     */
    public interface DraftMenuListener {
        void onCancel();

        void onSaveDraft();

        void onGiveUp();
    }

}
