/*
 * Turns message 4111 into the host-permission dialog, running on the Looper of the thread that
 * created the handler. msg.obj must be a PapaDevice, and msg.arg1 chooses the title: 0 for giving
 * up host, 1 for switching, with the device name filled into the switch text. The dialog activity
 * receives the title plus the device's ip3, ip4, zkLock and zkHost as extras.
 * DeviceManager.hostDialogRequested is set before the activity starts.
 */
package com.torsavel.mobile.smallball;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.torsavel.mobile.R;
import com.torsavel.mobile.ui.dialog.GiveupHostPermissionDialogActivity;

import app.state.DeviceManager;

import app.control.ClientApplication;

@NBSInstrumented
public class DeviceHandler extends Handler {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    /**
     * The no-argument super constructor binds this handler to the calling thread's Looper.
     */
    public DeviceHandler(PapaDeviceAdapter2 papaDeviceAdapter2) {
        super();
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        super.handleMessage(msg);

        switch (msg.what) {
            case 4111:
                PapaDevice papaDevice = (PapaDevice) msg.obj;

                Log.e("GiveupHostDialog", "PapaDeviceAdapter2 mHandler deal case What.DIALOG_GIVEUP_HOST_PERMISSION:");
                //将自定义的showDialog命令封装起来
                String dlgTitle = null;

                // give up host permission
                if (0 == msg.arg1) {

                    dlgTitle = ClientApplication.getInstance().getText(R.string.giveup_host_permission).toString();
                }
                // switch host permission
                else if (1 == msg.arg1) {

                    dlgTitle = String.format(ClientApplication.getInstance().getText(R.string.switch_host_permission).toString(), papaDevice.name);
                }

                // An arg1 other than 0 or 1 leaves dlgTitle null, and the dialog is still opened
                // with that null title.
                DeviceManager.hostDialogRequested = true;

                Intent intent = new Intent(ClientApplication.getInstance(), GiveupHostPermissionDialogActivity.class);
                // NEW_TASK is required because the start comes from the application context, not
                // from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("dlg_title", dlgTitle);
                intent.putExtra("dev_ip_3", papaDevice.ip3);
                intent.putExtra("dev_ip_4", papaDevice.ip4);
                intent.putExtra("dev_zk_lock", papaDevice.zkLock);
                intent.putExtra("dev_zk_host", papaDevice.zkHost);
                ClientApplication.getInstance().startActivity(intent);

                break;
            default:
                break;
        }
    }
}
