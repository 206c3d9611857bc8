/*
 * Indexed read access to items: count, fetch by position, and find an item's position.
 */
package app.list;

public interface ItemList<T> {

    int size();

    T getItem(int position);

    int indexOf(T item);
}
