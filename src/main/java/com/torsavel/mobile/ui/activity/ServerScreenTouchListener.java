/*
 * Sends every touch event on the view to the screen activity's handleTouch, which does all of the
 * processing for it.
 */
package com.torsavel.mobile.ui.activity;

import android.view.MotionEvent;
import android.view.View;

public class ServerScreenTouchListener implements View.OnTouchListener {

    public final ServerScreenNewActivity activity;

    public ServerScreenTouchListener(ServerScreenNewActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        ServerScreenNewActivity.handleTouch(activity, motionEvent);
        // Returning true claims the whole gesture, so the view keeps getting move and up events.
        return true;
    }
}
