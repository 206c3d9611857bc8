/*
 * Reads the measured size of the screen activity's root view and stores it as the screen width and
 * height, swapping them when needed so width is never below height.
 */
package com.torsavel.mobile.ui.activity;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.utils.LogHelper;

@NBSInstrumented
public class ScreenSizeRunnable implements Runnable {

    final ServerScreenNewActivity activity;

    public ScreenSizeRunnable(ServerScreenNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ServerScreenNewActivity.setScreenWidth(activity, ServerScreenNewActivity.getRootView(activity).getMeasuredWidth());
        ServerScreenNewActivity.setScreenHeight(activity, ServerScreenNewActivity.getRootView(activity).getMeasuredHeight());

        LogHelper.logErrorFormat("ServerScreenNewActivity", "mRootView.post() screenWidth = " + ServerScreenNewActivity.getScreenWidth(activity) +
                " , screenHeight = " + ServerScreenNewActivity.getScreenHeight(activity));

        // Portrait readings are swapped into landscape order. Example: measured 1080 by 1920 gives
        // width 1920 and height 1080. Equal values, including 0 and 0 before the view is measured,
        // are left as they are.
        if (ServerScreenNewActivity.getScreenWidth(activity) < ServerScreenNewActivity.getScreenHeight(activity)) {
            int temp = ServerScreenNewActivity.getScreenHeight(activity);
            ServerScreenNewActivity.setScreenHeight(activity, ServerScreenNewActivity.getScreenWidth(activity));
            ServerScreenNewActivity.setScreenWidth(activity, temp);

            LogHelper.logErrorFormat("ServerScreenNewActivity", "mRootView.post() after switch : screenWidth = " + ServerScreenNewActivity.getScreenWidth(activity) +
                    " , screenHeight = " + ServerScreenNewActivity.getScreenHeight(activity));
        }
    }
}
