package picker;

/**
 * Feeds a picker its items: how many there are, the item at a position, and the position of an item.
 */
public interface PickerAdapter {

    int getItemCount();

    Object getItem(int position);

    int indexOf(Object item);
}
