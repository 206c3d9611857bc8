package provider;

/**
 * The rows of a list adapter: their count, each row's type and item. Special rows (header,
 * footer, load-more placeholders) are counted by their type.
 */
public abstract class DynamicItemProvider {

    public abstract <T> T getItem(int position);

    public abstract int getTotalCount();

    public abstract int getItemType(int position);

    /** The number of rows of a special type; none unless a provider adds them. */
    public int getSpecialItemCount(int itemType) {
        return 0;
    }
}
