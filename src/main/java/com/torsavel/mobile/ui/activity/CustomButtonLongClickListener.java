/*
 * Starts choosing an app for a custom button on a long press. The pressed button's id sets the
 * activity's pending command to slot 1 or 2, a request for the device's app list goes out over
 * UDP, and the app popup is shown.
 */
package com.torsavel.mobile.ui.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.R;
import app.control.ClientApplication;
import app.state.DeviceManager;

@NBSInstrumented
public class CustomButtonLongClickListener implements View.OnLongClickListener {
    public final RemoteControlActivity activity;
    public CustomButtonLongClickListener(RemoteControlActivity remoteControlActivity) { this.activity = remoteControlActivity; }

    @Override
    public boolean onLongClick(View view) {
        NBSActionInstrumentation.onLongClickEventEnter(view, this);
        int viewId = view.getId();
        if (viewId == R.id.keycode_dpad_custom1) {
            RemoteControlActivity.setPendingCommand(activity, 1);
            ClientApplication.getInstance().udpService.sendGetApps2(DeviceManager.currentIp);
        } else if (viewId == R.id.keycode_dpad_custom2) {
            RemoteControlActivity.setPendingCommand(activity, 2);
            ClientApplication.getInstance().udpService.sendGetApps2(DeviceManager.currentIp);
        }
        // The popup opens for any view carrying this listener. A view other than the two custom
        // buttons leaves the pending command unchanged and sends no request.
        RemoteControlActivity.showAppPopup(activity);
        NBSActionInstrumentation.onLongClickEventExit();
        // Returning true consumes the press so no normal click fires after the long press.
        return true;
    }
}
