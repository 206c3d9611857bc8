package app.reader.ui;

import android.app.Activity;
import android.view.WindowManager;

/** The reading screen's own brightness, 0 (darkest) to 1 (brightest), for this window only. */
public class BrightnessHelper {

    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = Math.max(0.01f, Math.min(1f, brightness));
        activity.getWindow().setAttributes(params);
    }
}
