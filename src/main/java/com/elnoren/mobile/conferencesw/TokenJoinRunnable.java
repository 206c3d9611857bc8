/*
 * Joins the RTC channel on the manager's handler once a token join succeeds. It uses the group RTC
 * video token and channel id from TokenInfo and the local uid.
 */
package com.elnoren.mobile.conferencesw;

import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class TokenJoinRunnable implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final TokenJoinReadyCallback readyCallback;

    public TokenJoinRunnable(final TokenJoinReadyCallback readyCallback) {
        this.readyCallback = readyCallback;
    }

    @Override
    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        readyCallback.tokenCallback.manager.joinRtcChannel(
                readyCallback.tokenCallback.tokenInfo.getGrouptokens().getRtc_video_token(),
                readyCallback.tokenCallback.tokenInfo.getChannelId(),
                ConferenceUserManager.getInstance().localUid);
        // The role comes from the current account's puid. Creator or teacher roles skip
        // joinSession. Every other role also joins a session with the manager's app id and channel
        // name, under the same local uid.
        boolean canSub = ConferenceUserManager.isCreatorOrTeacherRole(ConferenceUserManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid()));
        if (!canSub){
            OnlineCourseRtcManager.joinSession(readyCallback.tokenCallback.manager, OnlineCourseRtcManager.getAppId(readyCallback.tokenCallback.manager),
                    OnlineCourseRtcManager.getChannelName(readyCallback.tokenCallback.manager), ConferenceUserManager.getInstance().localUid);
        }
        // The flag is cleared here as on the failure path in TokenJoinCallback, so it ends false
        // either way.
        LessonOnlineManager.isRecording2 = false;
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
