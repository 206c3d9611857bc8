package media.picker;

import com.kbeanie.multipicker.api.entity.ChosenFile;

import java.util.List;

/**
 * Callback interface to receive file selections.
 */
public interface FilePickCallback extends PickCallback {
    /**
     * Invoked after files have been picked.
     *
     * @param list result picked files
     */
    void onFilesChosen(final List<ChosenFile> list);
}
