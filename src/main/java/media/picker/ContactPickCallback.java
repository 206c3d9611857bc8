package media.picker;

import com.kbeanie.multipicker.api.entity.ChosenContact;

/**
 * Callback interface to receive contact selections.
 */
public interface ContactPickCallback extends PickCallback {
    /**
     * Invoked after a contact has been picked.
     *
     * @param contact picked contact
     */
    void onContactChosen(final ChosenContact contact);
}
