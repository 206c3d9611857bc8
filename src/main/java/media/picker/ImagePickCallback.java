package media.picker;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

/**
 * Callback interface to receive image selections.
 */
public interface ImagePickCallback extends PickCallback {
    /**
     * Invoked after images have been picked.
     *
     * @param list result picked images
     */
    void onImagesChosen(final List<ChosenImage> list);
}
