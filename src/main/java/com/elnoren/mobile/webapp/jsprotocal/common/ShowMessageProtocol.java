/*
 * Parses the page's message, announces it on the default EventBus and shows it in a single modal
 * dialog held in a field, subscribing this protocol to the bus so a later dismiss event can close
 * it; destory closes the dialog and unsubscribes.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.webapp.ForceOprationMsgEvent;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Shows the page's message in a dialog the user can't tap away; it goes when the user confirms or a page
 * sends CLIENT_DISMISS_MESSAGE (a ForceOprationMsgEvent of type 2).
 */
@Protocol(name = "CLIENT_SHOW_MESSAGE")
public class ShowMessageProtocol extends BaseJsExecutor {

    public CustomerDialog dialog;

    public ShowMessageProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        // When the value is not JSON the raw string is shown as the message; valid JSON without
        // "message" yields "" and nothing is shown.
        String message = value;
        try {
            message = new JSONObject(value).optString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(message) || activity == null) {
            return;
        }
        EventBus.getDefault().post(new ForceOprationMsgEvent(ForceOprationMsgEvent.TYPE_SHOW, message));
        // Any dialog still open from an earlier call is closed first, so at most one dialog per
        // protocol instance is on screen.
        dismiss();
        dialog = new CustomerDialog(activity);
        dialog.setCancelable(false);
        dialog.addMessage(message).setPositiveButton(com.elnoren.mobile.R.string.ok, null);
        dialog.show();
        // EventBus throws when an object registers twice, so registration happens only on the
        // first show.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ForceOprationMsgEvent event) {
        if (event.getType() == ForceOprationMsgEvent.TYPE_DISMISS) {
            dismiss();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void destory() {
        dismiss();
        EventBus.getDefault().unregister(this);
        super.destory();
    }
}
