/*
 * Starts a voice call only when the IM client is connected and no call manager exists yet, and
 * shows a toast otherwise.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;

public class VoiceCallUtils {


    public static void startVoiceCall(Context context, String to, ContactPersonInfo toUserInfo) {
        LogFacade.createWriter().t().log("startVoiceCall...");

        // When disconnected it starts an IM login and informs the user; the call is not retried
        // after the login.
        if (!EMClient.getInstance().isConnected()) {
            ChatManager.getInstance(context).loginIm();
            CxToast.makeText(context, context.getResources().getString(R.string.not_connect_to_server)).show();
        } else if (VoiceCallManager.hasInstance()) {
            CxToast.makeText(context, "").show();
        } else {
            // start voice call
            VoiceCallManager callManager = VoiceCallManager.getInstance(context.getApplicationContext());
            callManager.initCall(to, false, toUserInfo);
            callManager.initAudioManager();
        }
    }

}
