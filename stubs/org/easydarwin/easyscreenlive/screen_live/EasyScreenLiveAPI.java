// Stand-in for EasyDarwin's EasyScreenLive RTSP screen pusher (org.easydarwin.easyscreenlive); nothing is captured or pushed.
// As the pusher does, it reports the push on the app's EventBus (app.push4.PushResult): started (0) with the stream's
// rtsp address on this device, ended (1) on stop.
package org.easydarwin.easyscreenlive.screen_live;

import android.view.SurfaceView;

import app.push4.PushResult;

import org.greenrobot.eventbus.EventBus;

public class EasyScreenLiveAPI {
    private static LiveRtspConfig current;

    public static void startPush(LiveRtspConfig config, SurfaceView preview) {
        synchronized (EasyScreenLiveAPI.class) {
            current = config;
        }
        EventBus.getDefault().post(new PushResult(0, "rtsp://127.0.0.1:8554/live", null));
    }

    public static void stopPush() {
        synchronized (EasyScreenLiveAPI.class) {
            if (current == null) {
                return;
            }
            current = null;
        }
        EventBus.getDefault().post(new PushResult(1, null, null));
    }
}
