package media.picker;

import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.util.List;

/**
 * Callback interface to receive image and video selections.
 */
public interface ImageVideoPickCallback extends PickCallback {
    /**
     * Invoked after images and videos have been picked.
     *
     * @param imageList result picked image
     * @param videoList result picked video
     */
    void onImagesAndVideosChosen(final List<ChosenImage> imageList, final List<ChosenVideo> videoList);
}
