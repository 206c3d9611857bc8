/*
 * Runnable that hides the service's overlay control layout by setting it GONE and re-applying the
 * service's overlay layout params through its window manager.
 */
package com.torsavel.mobile.component.net;

import android.util.Log;
import android.view.View;

public class HideWindowTask implements Runnable {
    final UdpService service;

    public HideWindowTask(UdpService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Log.i(UdpService.getTag(),"hide1pxTransparentWindow() set tag=hide");
        service.controlLayout.setVisibility(View.GONE);
        service.windowManager2.updateViewLayout(service.controlLayout, service.overlayLayoutParams);
    }
}
