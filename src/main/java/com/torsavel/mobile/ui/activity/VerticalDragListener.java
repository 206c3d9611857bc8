/*
 * Touch handler for the close button, which can be dragged along the Y axis. On press it records
 * the raw Y, the touch Y within the view and the button's layout params on the activity. On move
 * it changes the top margin, and a release near the press point stops the session through
 * stopSessionFor with true.
 */
package com.torsavel.mobile.ui.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.torsavel.mobile.utils.LogHelper;

public class VerticalDragListener implements View.OnTouchListener {

    public final ServerScreenNewActivity activity;

    public VerticalDragListener(ServerScreenNewActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        float nowPoint = motionEvent.getRawY();
        // The remoteScale fields here hold vertical touch positions, the raw Y and the view-local
        // Y, and the move and release events read them back.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ServerScreenNewActivity.setRemoteScaleX(activity, nowPoint);
            ServerScreenNewActivity.setRemoteScaleY(activity, motionEvent.getY());
            activity.spareLayoutParams = (RelativeLayout.LayoutParams) ServerScreenNewActivity.getCloseButton(activity).getLayoutParams();
        }
        else if (motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A move of 10 px or less from the press is ignored, and so is any position that does
            // not exceed the view-local offset by 20 px.
            int threshold = 10;
            if (Math.abs(nowPoint - ServerScreenNewActivity.getRemoteScaleX(activity)) > threshold) {
                int showControlThreshold = 20;
                if (nowPoint - ServerScreenNewActivity.getRemoteScaleY(activity) > showControlThreshold) {
                    // Stops the button from entering the bottom 160 px. Example: height 1080, raw
                    // Y 950 gives 130, so the event is consumed with no move.
                    if (ServerScreenNewActivity.getScreenHeight(activity) - (int) motionEvent.getRawY() < 160) {
                        return true;
                    }
                    // Example: press at raw Y 300 with view Y 20, move to raw Y 340: 40 > 10 and
                    // 320 > 20, so topMargin becomes 320.
                    activity.spareLayoutParams.topMargin = (int) (nowPoint - ServerScreenNewActivity.getRemoteScaleY(activity));
                    ServerScreenNewActivity.getCloseButton(activity).setLayoutParams(activity.spareLayoutParams);
                }
            }
        }
        else if ((motionEvent.getActionMasked() == MotionEvent.ACTION_UP) && (Math.abs(nowPoint - ServerScreenNewActivity.getRemoteScaleX(activity)) <= 8)) {
            LogHelper.logErrorFormat("ServerScreenNewActivity", "clicked close button , call stopSelf");
            ServerScreenNewActivity.stopSessionFor(activity, true);
        }
        return true;
    }
}
