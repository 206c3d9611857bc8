package app.content;

/** Intent extras of the image picker. */
public final class PickerIntentKeys {
    /** int: 1 lets the user choose to send the original image. */
    public static final String KEY_CAN_CHOOSE_ORIGINAL_IMG = "canChooseOriginalImg";

    private PickerIntentKeys() {
    }
}
