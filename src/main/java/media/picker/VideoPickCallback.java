package media.picker;

import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.util.List;

/**
 * Callback interface to receive video selections.
 */
public interface VideoPickCallback extends PickCallback {
    /**
     * Invoked after videos have been picked.
     *
     * @param list result picked video
     */
    void onVideosChosen(final List<ChosenVideo> list);
}
