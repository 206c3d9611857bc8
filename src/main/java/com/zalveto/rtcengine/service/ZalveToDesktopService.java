package com.zalveto.rtcengine.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the RTC engine's screen-share service (the engine captures the screen through it): it only
 * runs in the foreground while the lesson shares its screen; a() is where the app posts its notification,
 * called as the service is created. No screen is captured here.
 */
public abstract class ZalveToDesktopService extends Service {

    public abstract void a();

    @Override
    public void onCreate() {
        super.onCreate();
        a();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
