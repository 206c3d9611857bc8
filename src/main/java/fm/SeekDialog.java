package fm;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.videoplayer.R;

/** Shows where a horizontal drag will seek to: the time aimed at, the length, and the direction. */
public class SeekDialog extends PlayerOverlayDialog {
    private final TextView currentView;
    private final TextView durationView;
    private final ImageView directionView;

    public SeekDialog(Context context) {
        super(context, R.layout.video_progress_dialog);
        currentView = findViewById(R.id.tv_current);
        durationView = findViewById(R.id.tv_duration);
        directionView = findViewById(R.id.duration_image_tip);
    }

    public void setSeekTime(String seekTime, String totalTime) {
        currentView.setText(seekTime);
        durationView.setText(" / " + totalTime);
    }

    /** A drag to the right seeks forward, to the left backward. */
    public void setDeltaX(float deltaX) {
        directionView.setImageResource(deltaX > 0 ? R.drawable.video_forward_icon : R.drawable.video_backward_icon);
    }
}
