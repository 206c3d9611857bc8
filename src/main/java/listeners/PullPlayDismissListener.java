package listeners;

import android.view.View;

import com.torsavel.mobile.ui.dialog.PullPlayMirrorDialogActivity;

import app.control.ClientApplication;

/** Refuse on the pull-play dialog: the receiver is told (reply 2) and the screen closes. */
public class PullPlayDismissListener implements View.OnClickListener {
    public final PullPlayMirrorDialogActivity activity;

    public PullPlayDismissListener(PullPlayMirrorDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ClientApplication.getInstance().udpService.sendPullplayDialog2(2);
        activity.dialog.dismiss();
        activity.finish();
    }
}
