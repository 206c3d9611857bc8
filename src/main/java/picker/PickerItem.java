package picker;

/**
 * Anything listed in the picker supplies its own display text through this interface.
 */
public interface PickerItem {

    /**
     * Text shown for this item in the picker.
     */
    public String getPickerViewText();
}
