/*
 * Receives the result of joining an RTM channel and hands it on to the manager. Success is logged
 * and passed to manager.runSafely as an RtmChannelReadyCallback, which later posts the RTC setup
 * to the manager's handler. Failure is logged and an RtmChannelErrorRunnable is posted to that
 * handler.
 */
package com.elnoren.mobile.conferencesw;

import android.content.Context;

import com.elnoren.android.log.LogFacade;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

public class RtmChannelJoinCallback implements ResultCallback<Void> {
    public final OnlineCourseRtcManager manager;
    public final String channel;
    /**
     * Context later passed to initRtcEngine once the channel is ready.
     */
    public final Context context;


    public RtmChannelJoinCallback(final OnlineCourseRtcManager manager, final String channel, final Context context) {
        this.manager = manager;
        this.channel = channel;
        this.context = context;
    }

    @Override
    public void onSuccess(Void data) {
        LogFacade.createWriter().getLogger().info("AgroManager", "joinRtmChannel onSuccess----channel====" + this.channel);
        manager.runSafely(new RtmChannelReadyCallback(this));
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        // The null check keeps the log line from throwing when no ErrorInfo is supplied.
        LogFacade.createWriter().getLogger().info("AgroManager", "joinRtmChannel onFailure----channel====" + this.channel
        +"---"+(errorInfo == null ?"":errorInfo.toString()));

        OnlineCourseRtcManager.getHandler(this.manager).post(new RtmChannelErrorRunnable(this, errorInfo));
    }
}
