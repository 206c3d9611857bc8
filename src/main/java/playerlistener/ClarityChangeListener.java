package playerlistener;

import com.elnoren.videoplayer.model.ClarityItem;

/**
 * Told when the viewer switches the video to another clarity (line/resolution).
 */
public interface ClarityChangeListener {
    void onClarityChanged(ClarityItem item);

    /** Switching failed; item is the clarity played before, which plays on (null if none). */
    void onClarityChangeFailed(ClarityItem item);
}
