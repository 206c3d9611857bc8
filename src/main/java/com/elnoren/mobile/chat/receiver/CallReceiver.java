/*
 * Reacts to an incoming-call broadcast for a logged-in user by setting up a voice call through
 * VoiceCallManager, unless a phone call or another call-kit call is already in progress.
 */
package com.elnoren.mobile.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.chat.manager.ChatLoginState;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.rtc.EaseCallKit;
import com.elnoren.mobile.chat.rtc.utils.EaseCallState;
import com.elnoren.mobile.util.PhoneCallUtils;
import com.hyphenate.util.EMLog;

public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ChatLoginState.getInstance().isLoggedIn()) {
            return;
        }
        // Either extra is null when it is absent, and a null type is handled as a voice call.
        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");

        if("video".equals(type)){
            // video calls are not handled here
        } else {
            // In the busy case the call is only logged, no call state is set up, and the final log
            // line is skipped.
            if(PhoneCallUtils.isInCall(context) || EaseCallKit.getInstance().getCallState() != EaseCallState.CALL_IDLE){
                EMLog.i("CallReceiver", "received a incoming call, EndReason.BUSY ");
                LogFacade.createWriter().getLogger().i("CallReceiver", "received a incoming call, EndReason.BUSY ");
                return;
            }
            VoiceCallManager vm = VoiceCallManager.getInstance(context.getApplicationContext());
            vm.initCall(from, true, null);
            vm.initAudioManager();
        }
        // Reached for video broadcasts and for voice calls that were set up.
        EMLog.d("CallReceiver", "app received a incoming call");
    }
}
