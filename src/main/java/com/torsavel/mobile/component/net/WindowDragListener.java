/*
 * Touch handler that lets the user drag the service's floating overlay vertically. ACTION_DOWN
 * stores the screen Y and the view-relative Y in the service. Each ACTION_MOVE more than 15 pixels
 * from the down point sets the overlay's y to the finger's screen Y minus that grab offset.
 */
package com.torsavel.mobile.component.net;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class WindowDragListener implements View.OnTouchListener {

    public final UdpService service;

    public WindowDragListener(UdpService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(UdpService.getTag(), "--mTvWifiInfo onTouch -- ");
        float rawY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                UdpService.setDownRawY(service, rawY);
                UdpService.setDownY(service, event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(rawY - UdpService.getDownRawY(service)) > 15) {
                    // A move is ignored when the new y would be zero or less, or when rawY is
                    // within 300 pixels of getMediaState. Example: a grab offset of 20 and rawY of
                    // 400 give y 380.
                    if (rawY - UdpService.getDownY(service) <= 0
                            || UdpService.getMediaState(service) - (int) event.getRawY() < 300) {
                        break;
                    } else {
                        // change the floating window's Y coordinate
                        UdpService.getLayoutParams(service).y = (int)(rawY - UdpService.getDownY(service));

                        UdpService.getWindowManager(service).updateViewLayout(UdpService.getOverlayLayout(service), UdpService.getLayoutParams(service));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                Math.abs(rawY - UdpService.getDownRawY(service));
                break;
        }

        // Returning false leaves the event unconsumed, so the view's other handlers still receive
        // it.
        return false;
    }
}
