/*
 * Lets an item supply the text a picker shows for it.
 */
package ui.picker;

public interface PickerViewTextProvider {
    String getPickerViewText();
}
