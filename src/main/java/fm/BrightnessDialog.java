package fm;

import android.content.Context;
import android.widget.ProgressBar;

import com.elnoren.videoplayer.R;

/** Shows the window brightness while a vertical drag on the left changes it. */
public class BrightnessDialog extends PlayerOverlayDialog {
    private final ProgressBar progressBar;

    public BrightnessDialog(Context context) {
        super(context, R.layout.video_brightness);
        progressBar = findViewById(R.id.video_brightness_progressbar);
    }

    /** The brightness as the window takes it, 0 to 1. */
    public void setPercent(float percent) {
        progressBar.setProgress(Math.round(Math.max(0f, Math.min(1f, percent)) * 100));
    }
}
