/*
 * Handles a tap on one device row by storing that row's device and IP as the owning dialog's
 * choice. It then asks the adapter to redraw, so bindItem moves the check mark to the row whose IP
 * now equals connectedIp.
 */
package dialogs;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.bean.DeviceInfo;

@NBSInstrumented
public class DeviceItemClickListener implements View.OnClickListener {
    public final SelectDeviceDialog.DeviceListAdapter adapter;
    public final DeviceInfo deviceInfo;

    public DeviceItemClickListener(SelectDeviceDialog.DeviceListAdapter adapter, DeviceInfo deviceInfo) {
        this.adapter = adapter;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        adapter.dialog.connectedIp = deviceInfo.ip;
        adapter.dialog.selectedDevice = deviceInfo;
        adapter.notifyDataSetChanged();

        NBSActionInstrumentation.onClickEventExit();
    }
}
