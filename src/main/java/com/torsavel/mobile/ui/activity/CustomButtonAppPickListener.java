/*
 * Binds an app chosen from the popup list to one of four custom buttons on the remote screen. The
 * activity's pending command picks the slot. The choice is then saved in PreferenceStore and shown
 * on the matching button, and the popup is closed.
 */
package com.torsavel.mobile.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.bean.AppDataInfo;
import com.torsavel.mobile.utils.PreferenceStore;

@NBSInstrumented
public class CustomButtonAppPickListener implements AdapterView.OnItemClickListener {
    public final RemoteControlActivity activity;
    public CustomButtonAppPickListener(RemoteControlActivity remoteControlActivity) { this.activity = remoteControlActivity; }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int index, long id) {
        NBSActionInstrumentation.onItemClickEnter(itemView, index, this);
        // The chosen row is read from the same adapter that feeds the popup list.
        AppDataInfo selectedApp = RemoteControlActivity.getAdapter(activity).getItem(index);
        int pendingCommand = RemoteControlActivity.getPendingCommand(activity);
        // Slots 3 and 4 reuse the page-up and page-down buttons. Any other pending value stores
        // nothing and changes no button, but the popup is still dismissed below.
        switch (pendingCommand) {
            case 1:
                // The slot is stored as name and package joined by a bar. For example, a row named
                // Video with package com.example.video becomes Video|com.example.video, while the
                // button's tag keeps the whole row object.
                PreferenceStore.put("custom_btn1", selectedApp.appName + "|" + selectedApp.pkgName);
                RemoteControlActivity.getCustom1Button(activity).setText(selectedApp.appName);
                RemoteControlActivity.getCustom1Button(activity).setTag(selectedApp);
                break;
            case 2:
                PreferenceStore.put("custom_btn2", selectedApp.appName + "|" + selectedApp.pkgName);
                RemoteControlActivity.getCustom2Button(activity).setText(selectedApp.appName);
                RemoteControlActivity.getCustom2Button(activity).setTag(selectedApp);
                break;
            case 3:
                PreferenceStore.put("custom_btn3", selectedApp.appName + "|" + selectedApp.pkgName);
                RemoteControlActivity.getPageUpButton(activity).setText(selectedApp.appName);
                RemoteControlActivity.getPageUpButton(activity).setTag(selectedApp);
                break;
            case 4:
                PreferenceStore.put("custom_btn4", selectedApp.appName + "|" + selectedApp.pkgName);
                RemoteControlActivity.getPageDownButton(activity).setText(selectedApp.appName);
                RemoteControlActivity.getPageDownButton(activity).setTag(selectedApp);
                break;
        }
        activity.appPopup.dismiss();
        NBSActionInstrumentation.onItemClickExit();
    }
}
