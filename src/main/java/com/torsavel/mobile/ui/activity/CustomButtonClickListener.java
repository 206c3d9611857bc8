/*
 * Clears the custom button slot named by the activity's pending command by storing an empty string
 * under that slot's preference key. It then closes the app popup if one exists and has the
 * activity refresh its custom buttons.
 */
package com.torsavel.mobile.ui.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.utils.PreferenceStore;

@NBSInstrumented
public class CustomButtonClickListener implements View.OnClickListener {
    public final RemoteControlActivity activity;
    public CustomButtonClickListener(RemoteControlActivity remoteControlActivity) { this.activity = remoteControlActivity; }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        switch (RemoteControlActivity.getPendingCommand(activity)) {
            case 1: PreferenceStore.put("custom_btn1", ""); break;
            case 2: PreferenceStore.put("custom_btn2", ""); break;
            case 3: PreferenceStore.put("custom_btn3", ""); break;
            case 4: PreferenceStore.put("custom_btn4", ""); break;
        }
        if (activity.appPopup != null) { activity.appPopup.dismiss(); }
        // The refresh runs after the write and the dismiss. It also runs when the pending value is
        // outside 1 to 4 and nothing was cleared.
        RemoteControlActivity.refreshCustomButtons(activity);
        NBSActionInstrumentation.onClickEventExit();
    }
}
