// Stand-in for EasyDarwin's EasyScreenLive RTSP screen pusher (org.easydarwin.easyscreenlive); nothing is captured or pushed: its saved settings.
package org.easydarwin.easyscreenlive.config;

import android.content.Context;

public class Config {
    private static final String PREFS = "easyscreenlive";

    public static void saveEnableAudio(Context context, String enable) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("enable_audio", enable).apply();
    }

    public static String getEnableAudio(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("enable_audio", "0");
    }
}
