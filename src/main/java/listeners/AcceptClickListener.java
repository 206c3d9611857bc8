package listeners;

import android.view.View;

import com.torsavel.mobile.ui.dialog.PullPlayMirrorDialogActivity;

import app.control.ClientApplication;

/** Accept on the pull-play dialog: the receiver asked for this phone's screen, so mirroring starts. */
public class AcceptClickListener implements View.OnClickListener {
    public final PullPlayMirrorDialogActivity activity;

    public AcceptClickListener(PullPlayMirrorDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ClientApplication.getInstance().udpService.startMirrorPlay();
        activity.dialog.dismiss();
        activity.finish();
    }
}
