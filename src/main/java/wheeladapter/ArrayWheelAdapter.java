package wheeladapter;

import com.contrarywind.adapter.WheelAdapter;

import java.util.List;

/**
 * A list's items as wheel items; length is how many of them the wheel offers (at most the list's size).
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {
    private final List<T> items;
    private final int length;

    public ArrayWheelAdapter(List<T> items, int length) {
        this.items = items;
        this.length = Math.min(length, items.size());
    }

    @Override
    public int getItemsCount() {
        return length;
    }

    @Override
    public T getItem(int index) {
        return index >= 0 && index < length ? items.get(index) : null;
    }

    @Override
    public int indexOf(T o) {
        return items.indexOf(o);
    }
}
