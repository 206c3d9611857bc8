package search;

/** A search screen that shows how many results are picked. */
public interface SearchListener {
    void onSelectedCountChanged(int selectedCount);
}
