package media.picker;

import com.kbeanie.multipicker.api.entity.ChosenAudio;

import java.util.List;

/**
 * Callback interface to receive audio selections.
 */
public interface AudioPickCallback extends PickCallback {
    /**
     * Invoked after audios have been picked.
     *
     * @param list result picked audios
     */
    void onAudiosChosen(final List<ChosenAudio> list);
}
