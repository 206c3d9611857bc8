/*
 * Touch handler for a draggable menu button that slides along the X axis. On press it records the
 * raw X, the touch X within the view and the button's current layout params on the activity. On
 * move it changes the left margin, and a release close to the press point opens the menu.
 */
package com.torsavel.mobile.ui.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class HorizontalDragListener implements View.OnTouchListener {

    public final ServerScreenNewActivity activity;

    public HorizontalDragListener(ServerScreenNewActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        float nowPoint = motionEvent.getRawX();
        // These recorded values are shared with the later move and release events through the
        // activity's fields.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ServerScreenNewActivity.setDragX(activity, nowPoint);
            ServerScreenNewActivity.setDragY(activity, motionEvent.getX());
            activity.showButtonParams = (RelativeLayout.LayoutParams) ServerScreenNewActivity.getShowMenuButton(activity).getLayoutParams();
        }
        else if (motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Moves of 15 px or less from the press point count as jitter and leave the button
            // where it is.
            int threshold = 15;
            if (Math.abs(nowPoint - ServerScreenNewActivity.getDragX(activity)) > threshold) {
                int showControlThreshold = 100;
                if (nowPoint - ServerScreenNewActivity.getDragY(activity) > showControlThreshold) {
                    // Stops repositioning once the finger is within 120 px of the screen's right
                    // edge. Example: width 1080, raw X 1000 gives 80, so the event is consumed
                    // with no change.
                    if (ServerScreenNewActivity.getScreenWidth(activity) - (int) motionEvent.getRawX() < 120) {
                        return true;
                    }
                    // Example: press at raw X 200 with view X 30, move to raw X 260: 60 > 15 and
                    // 230 > 100, so leftMargin becomes 230.
                    activity.showButtonParams.leftMargin = (int) (nowPoint - ServerScreenNewActivity.getDragY(activity));
                    ServerScreenNewActivity.getShowMenuButton(activity).setLayoutParams(activity.showButtonParams);
                }
            }
        }
        else if ((motionEvent.getActionMasked() == MotionEvent.ACTION_UP) && (Math.abs(nowPoint - ServerScreenNewActivity.getDragX(activity)) <= 15)) {
            ServerScreenNewActivity.showMenu(activity);
        }
        return true;
    }
}
