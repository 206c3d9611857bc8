/*
 * Runs on the looper it is given and turns the delayed MSG_UNLISTENED_VOICE message from
 * VoicePlayHelper into an EventBus PlayNextVoiceEvent. The event carries the id of the voice
 * message that just finished.
 */
package com.elnoren.mobile.chat.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.greenrobot.eventbus.EventBus;

import app.chat.event.PlayNextVoiceEvent;

@NBSInstrumented
public class PlaybackHandler extends Handler {

    public PlaybackHandler(Looper looper) {
        super(looper);
    }


    @Override
    public void handleMessage(Message message) {
        // Any other what code is ignored, and a null or empty id posts no event.
        switch (message.what) {
            case VoicePlayHelper.MSG_UNLISTENED_VOICE:
                String msgId = (String) message.obj;
                if (!TextUtils.isEmpty(msgId)) {
                    EventBus.getDefault().post(new PlayNextVoiceEvent(msgId));
                }
                break;
            default:
                break;
        }
    }
}
