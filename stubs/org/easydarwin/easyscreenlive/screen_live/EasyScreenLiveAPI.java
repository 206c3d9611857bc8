// Stand-in for EasyDarwin's EasyScreenLive RTSP screen pusher (org.easydarwin.easyscreenlive); nothing is captured or pushed.
// As the pusher does, it reports the push on the app's EventBus (app.push4.PushResult): started (0) with the stream's
// rtsp address on this device, ended (1) on stop. Stubs compile before the app, so the app's class is named at run time.
package org.easydarwin.easyscreenlive.screen_live;

import android.view.SurfaceView;

import org.greenrobot.eventbus.EventBus;

public class EasyScreenLiveAPI {
    private static LiveRtspConfig current;

    public static void startPush(LiveRtspConfig config, SurfaceView preview) {
        synchronized (EasyScreenLiveAPI.class) {
            current = config;
        }
        report(0, "rtsp://127.0.0.1:8554/live");
    }

    public static void stopPush() {
        synchronized (EasyScreenLiveAPI.class) {
            if (current == null) {
                return;
            }
            current = null;
        }
        report(1, null);
    }

    private static void report(int status, String pushUrl) {
        try {
            EventBus.getDefault().post(Class.forName("app.push4.PushResult")
                    .getConstructor(int.class, String.class, String.class).newInstance(status, pushUrl, null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
