// Stand-in for EasyDarwin's EasyScreenLive RTSP screen pusher (org.easydarwin.easyscreenlive); nothing is captured or pushed.
package org.easydarwin.easyscreenlive.screen_live;

import android.view.SurfaceView;

public class EasyScreenLiveAPI {
    private static LiveRtspConfig current;

    public static synchronized void startPush(LiveRtspConfig config, SurfaceView preview) {
        current = config;
    }

    public static synchronized void stopPush() {
        current = null;
    }
}
