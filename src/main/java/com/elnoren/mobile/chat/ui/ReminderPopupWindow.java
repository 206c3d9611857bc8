/*
 * Shows a full-screen popup with a transparent background that offers four reminder channels:
 * email, SMS, phone and in-app. On creation it checks the network and the login state, then
 * fetches send permissions from MsgRemindAuthManager. It reveals the options that the returned
 * info allows, or a no-permission notice. Choosing a channel dismisses the popup and then calls
 * the matching OnReminderItemClickListener method. Cancel, the notice and taps on the background
 * only dismiss it.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import app.util4.CommonUtils2;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.MsgRemindAuthManager;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 提醒组件
 */
@NBSInstrumented
public class ReminderPopupWindow extends PopupWindow implements View.OnClickListener {
    public Button btnRemindEmail;
    public Button btnRemindSms;
    public Button btnRemindPhone;
    public Button btnRemindInApp;
    public Button btnCancel;
    public TextView tvNoRight;
    public View contentView;

    public Context context;
    public LifecycleOwner owner;

    public OnReminderItemClickListener listener;

    public ReminderPopupWindow(Context context, LifecycleOwner owner) {
        // context and owner are set first because loadAuthInfo, run later in this constructor,
        // uses both.
        this.context = context;
        this.owner = owner;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.menu_unread_remind, null);
        btnRemindEmail = contentView.findViewById(R.id.btn_remind_email);
        btnRemindSms = contentView.findViewById(R.id.btn_remind_sms);
        btnRemindPhone = contentView.findViewById(R.id.btn_remind_phone);
        btnRemindInApp = contentView.findViewById(R.id.btn_remind_in_app);
        btnCancel = contentView.findViewById(R.id.btnCancel);
        tvNoRight = contentView.findViewById(R.id.tv_no_right);
        // The options, the notice, cancel and the root view all use this class as their click
        // handler, and onClick tells them apart by identity.
        btnRemindEmail.setOnClickListener(this);
        btnRemindSms.setOnClickListener(this);
        btnRemindPhone.setOnClickListener(this);
        btnRemindInApp.setOnClickListener(this);
        tvNoRight.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // The root fills the screen, so a tap not taken by a child view lands here and closes the
        // popup.
        contentView.setOnClickListener(this);
        // Runs after the views are looked up, so the callback can change their visibility.
        loadAuthInfo();
        setContentView(contentView);
        // Full-screen size, focus, a transparent background drawable and outside touch together
        // let the popup handle the back key and close on outside taps.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
    }

    /**
     * Only ever makes views visible. Each flag must equal 1 to show its button, and a null info
     * changes nothing, so every view keeps the visibility set in the layout.
     */
    private void updateVisibility(NoticeSendAuthInfo info) {
        if (info != null) {
            if (info.getShowEmailRemindSet() == 1) {
                btnRemindEmail.setVisibility(View.VISIBLE);
            }
            if (info.getShowSmsRemindSet() == 1) {
                btnRemindSms.setVisibility(View.VISIBLE);
            }
            if (info.getShowVoiceRemindSet() == 1) {
                btnRemindPhone.setVisibility(View.VISIBLE);
            }
            if (info.getShowAppRemindSet() == 1) {
                btnRemindInApp.setVisibility(View.VISIBLE);
            }
            // The notice appears when the info says the remind settings are not to be shown.
            if (!info.isShowRemindSet()) {
                tvNoRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Without a network it shows a toast and stops; a guest is sent to login instead. Otherwise
     * the auth info is observed with owner, so updateVisibility runs in callbacks tied to that
     * lifecycle.
     */
    public final void loadAuthInfo() {
        if (!CommonUtils2.isNetworkAvailable(context)) {
            CxToast.makeText(context, com.gartetor.R.string.message_no_network).show();
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        MsgRemindAuthManager.getInstance(context).loadAuthInfo().observe(owner, info -> {
            updateVisibility(info);
        });
    }

    public void setOnMenuItemClickListener(OnReminderItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Each channel dismisses first, then notifies the listener if one is set. With no
        // listener, the choice only closes the popup.
        if (v.equals(btnRemindEmail)) {
            dismiss();
            if (listener != null) {
                listener.onEmailRemind();
            }
        } else if (v.equals(btnRemindSms)) {
            dismiss();
            if (listener != null) {
                listener.onSmsRemind();
            }
        } else if (v.equals(btnRemindPhone)) {
            dismiss();
            if (listener != null) {
                listener.onPhoneRemind();
            }
        } else if (v.equals(btnRemindInApp)) {
            dismiss();
            if (listener != null) {
                listener.onAppRemind();
            }
        } else if (v.equals(tvNoRight)) {
            dismiss();
        } else if (v.equals(btnCancel)) {
            dismiss();  //弹窗消失
        } else if (v.equals(contentView)) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface OnReminderItemClickListener {
        void onSmsRemind();

        void onPhoneRemind();

        void onAppRemind();

        void onEmailRemind();

    }
}
