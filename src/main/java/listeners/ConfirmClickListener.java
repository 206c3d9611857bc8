/*
 * A click handler that holds values captured when the give-up-host dialog was built and, on click,
 * sends them in one UI event through the application's UDP service, then dismisses the dialog.
 */
package listeners;

import android.view.View;

import com.torsavel.mobile.ui.dialog.GiveupHostPermissionDialogActivity;

import app.control.ClientApplication;

/** Confirm on the give-up-host dialog: tells the receiver (UI event 3) about the device's host permission. */
public class ConfirmClickListener implements View.OnClickListener {
    public final GiveupHostPermissionDialogActivity activity;
    /**
     * These four are passed through to sendUiEvent unchanged, in declaration order.
     */
    public final int ip3;
    public final int ip4;
    public final int zkLock;
    public final int zkHost;

    public ConfirmClickListener(GiveupHostPermissionDialogActivity activity, int ip3, int ip4, int zkLock, int zkHost) {
        this.activity = activity;
        this.ip3 = ip3;
        this.ip4 = ip4;
        this.zkLock = zkLock;
        this.zkHost = zkHost;
    }

    @Override
    public void onClick(View v) {
        ClientApplication.getInstance().udpService.sendUiEvent((byte) 3, ip3, ip4, zkLock, zkHost);
        // The dialog is fetched from the activity at click time rather than kept in this listener.
        GiveupHostPermissionDialogActivity.getDialog(activity).dismiss();
    }
}
