/*
 * A volume overlay on PlayerOverlayDialog: the constructor inflates the volume layout and looks up
 * its icon and progress bar once, and each setVolume call updates both from the same percentage.
 */
package fm;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elnoren.videoplayer.R;

/** Shows the volume, in percent, while a vertical drag on the right changes it. */
public class VolumeDialog extends PlayerOverlayDialog {
    private final ImageView iconView;
    private final ProgressBar progressBar;

    public VolumeDialog(Context context) {
        super(context, R.layout.video_volume_dialog);
        iconView = findViewById(R.id.volume_icon);
        progressBar = findViewById(R.id.volume_progressbar);
    }

    public void setVolume(int percent) {
        progressBar.setProgress(percent);
        // Zero or below shows the mute icon and any positive percent the normal one, so the icon
        // switches back as soon as the drag leaves zero.
        iconView.setImageResource(percent <= 0 ? R.drawable.video_volume_icon_mute : R.drawable.video_volume_icon);
    }
}
