/*
 * Handles the result of a join made with a TokenInfo. Success goes through runSafely as a
 * TokenJoinReadyCallback, which leads to TokenJoinRunnable joining the RTC channel. Failure logs,
 * clears LessonOnlineManager.isRecording2 and posts a TokenJoinErrorRunnable to the manager's
 * handler.
 */
package com.elnoren.mobile.conferencesw;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

public class TokenJoinCallback implements ResultCallback<Void> {
    public final OnlineCourseRtcManager manager;
    public final TokenInfo tokenInfo;


    public TokenJoinCallback(final OnlineCourseRtcManager manager, final TokenInfo tokenInfo) {
        this.manager = manager;
        this.tokenInfo = tokenInfo;
    }

    @Override
    public void onSuccess(Void data) {
        manager.runSafely(new TokenJoinReadyCallback(this));
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        LogFacade.createWriter().getLogger().debug("----onFailure22222---tokenInfo.getChannelId()====" + this.tokenInfo.getChannelId()
                +"-----"+errorInfo.toString());
        // The flag is cleared before the post, so it is already false when the error reaches the
        // listener.
        LessonOnlineManager.isRecording2 = false;

        OnlineCourseRtcManager.getHandler(this.manager).post(new TokenJoinErrorRunnable(this, errorInfo));
    }
}
