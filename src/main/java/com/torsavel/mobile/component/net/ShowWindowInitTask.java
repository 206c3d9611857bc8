/*
 * Runnable that makes the service's overlay control layout visible and re-applies its overlay
 * params through the window manager; it differs from ShowWindowTask only in its log text.
 */
package com.torsavel.mobile.component.net;

import android.util.Log;
import android.view.View;

public class ShowWindowInitTask implements Runnable {
    final UdpService service;

    public ShowWindowInitTask(UdpService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Log.i(UdpService.getTag(), "init ok to show1pxTransparentWindow() set tag=show");
        service.controlLayout.setVisibility(View.VISIBLE);
        service.windowManager2.updateViewLayout(service.controlLayout, service.overlayLayoutParams);
    }
}
