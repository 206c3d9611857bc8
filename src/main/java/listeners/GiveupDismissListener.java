package listeners;

import android.app.Activity;
import android.content.DialogInterface;

/** The give-up-host dialog closed: its screen closes with it. */
public class GiveupDismissListener implements DialogInterface.OnDismissListener {
    public final Activity activity;

    public GiveupDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
