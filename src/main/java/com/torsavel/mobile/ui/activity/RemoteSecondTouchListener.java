/*
 * Forwards touches on the remote screen's bottom panel. Input is locked while a finger is down and
 * unlocked on up or cancel. On every event the control mode is set to 0, and the event goes to the
 * bottom-panel handler and then to sendTouchEvent.
 */
package com.torsavel.mobile.ui.activity;

import android.view.MotionEvent;
import android.view.View;

public class RemoteSecondTouchListener implements View.OnTouchListener {
    public final RemoteControlActivity activity;
    public RemoteSecondTouchListener(RemoteControlActivity remoteControlActivity) { this.activity = remoteControlActivity; }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) { RemoteControlActivity.setInputLocked(activity, true); }
        else if (event.getActionMasked() == MotionEvent.ACTION_UP || MotionEvent.ACTION_CANCEL == event.getActionMasked()) { RemoteControlActivity.setInputLocked(activity, false); }
        RemoteControlActivity.setControlMode(activity, 0);
        RemoteControlActivity.handleBottomPanelTouch(activity, event);
        RemoteControlActivity.sendTouchEvent(activity, event);
        // Returning true keeps the gesture with this view, so the later move and up events arrive
        // here.
        return true;
    }
}
