/*
 * Implements LiveController by delegating to the LiveStatusManager singleton, obtained with
 * ContextHelper's context, and to static live-status helpers; it keeps no state of its own.
 */
package com.elnoren.mobile.librarys.common;

import app.callbacks.LiveController;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.live.LiveStatusListener;
import com.elnoren.mobile.live.LiveStatusStore;

public class LiveServiceImpl implements LiveController {

    @Override
    public void startLive(LiveParams liveParams, LiveStatusListener lisenter) {
        LiveStatusManager.getInstance(ContextHelper.getContext())
                .registerListener(liveParams, lisenter);
    }

    /**
     * Unregisters the given listener from LiveStatusManager rather than registering it.
     */
    @Override
    public void setLiveListener(LiveStatusListener lisenter) {
        LiveStatusManager.getInstance(ContextHelper.getContext()).unregisterListener(lisenter);
    }

    @Override
    public boolean isLiveRunning() {
        return LiveStatusStore.getStatusValue();
    }

    /**
     * Returns whether the floating live view is live, and shows the status toast only when it is
     * live and isToast is true.
     */
    @Override
    public boolean validateLiveState(boolean isToast) {
        boolean isRunning = LiveRoomState.isFloatViewLive();
        if (isRunning && isToast) {
            LiveRoomState.showLiveStatusToast(ContextHelper.getContext());
        }
        return isRunning;
    }
}
