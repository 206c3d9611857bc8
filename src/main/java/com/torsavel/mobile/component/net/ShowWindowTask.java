/*
 * Runnable that makes the service's overlay control layout visible and re-applies the service's
 * overlay layout params through its window manager.
 */
package com.torsavel.mobile.component.net;

import android.util.Log;
import android.view.View;

public class ShowWindowTask implements Runnable {
    final UdpService service;

    public ShowWindowTask(UdpService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Log.i(UdpService.getTag(),"show1pxTransparentWindow() set tag=show");
        service.controlLayout.setVisibility(View.VISIBLE);
        service.windowManager2.updateViewLayout(service.controlLayout, service.overlayLayoutParams);
    }
}
