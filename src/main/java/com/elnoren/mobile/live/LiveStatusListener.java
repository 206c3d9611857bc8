/*
 * Callback that receives a LiveStatus whenever that status changes.
 */
package com.elnoren.mobile.live;

public interface LiveStatusListener {
    void onLiveStatusChanged(LiveStatus liveStatus);
}
