package picker;

/**
 * Told when a picker closes, whether by its buttons, a tap outside or back; gets the picker.
 */
public interface OnDismissListener {
    void onDismiss(Object picker);
}
