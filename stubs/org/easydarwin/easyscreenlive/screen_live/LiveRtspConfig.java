// Stand-in for EasyDarwin's EasyScreenLive RTSP screen pusher (org.easydarwin.easyscreenlive); nothing is captured or pushed: one push's settings.
package org.easydarwin.easyscreenlive.screen_live;

import android.content.Context;
import android.content.Intent;

import org.easydarwin.easyscreenlive.config.Config;

public class LiveRtspConfig {
    public int pushdev;
    public Intent capScreenIntent;
    public int capScreenCode;
    public boolean enableAudio;

    /** Reads the saved settings into this config. */
    public void initLiveRtspConfig(Context context) {
        enableAudio = !"0".equals(Config.getEnableAudio(context));
    }
}
