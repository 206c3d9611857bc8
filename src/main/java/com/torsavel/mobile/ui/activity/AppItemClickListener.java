/*
 * Launches an app on the remote device when a row of the app list is tapped. The row's AppDataInfo
 * is read from the activity's adapter, and its package name is sent over the application's UDP
 * service to the address held in DeviceManager.currentIp.
 */
package com.torsavel.mobile.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.bean.AppDataInfo;
import app.control.ClientApplication;
import app.state.DeviceManager;

@NBSInstrumented
public class AppItemClickListener implements AdapterView.OnItemClickListener {
    public final RemoteControlActivity activity;
    public AppItemClickListener(RemoteControlActivity remoteControlActivity) { this.activity = remoteControlActivity; }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int index, long id) {
        NBSActionInstrumentation.onItemClickEnter(itemView, index, this);
        // All three checks must pass, so a missing list, a missing adapter or an empty row sends
        // nothing.
        if (RemoteControlActivity.getAppDataList() != null && RemoteControlActivity.getAdapter(activity) != null && RemoteControlActivity.getAdapter(activity).getItem(index) != null) {
            AppDataInfo info = RemoteControlActivity.getAdapter(activity).getItem(index);
            ClientApplication.getInstance().udpService.sendStartApp(DeviceManager.currentIp, info.pkgName);
        }
        NBSActionInstrumentation.onItemClickExit();
    }
}
