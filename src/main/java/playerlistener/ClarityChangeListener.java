package playerlistener;

import com.elnoren.videoplayer.model.ClarityItem;

/**
 * Told when the viewer switches the video to another clarity (line/resolution).
 */
public interface ClarityChangeListener {
    void onClarityChanged(ClarityItem item);
}
