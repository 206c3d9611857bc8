// Stand-in for EasyDarwin's EasyScreenLive RTSP screen pusher (org.easydarwin.easyscreenlive); nothing is captured or pushed: its capture service, which captures nothing.
package org.easydarwin.easyscreenlive.screen_live;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CapScreenService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
