/* Stand-in for the wheel view of Android-PickerView (com.contrarywind:wheelview 4.1 / com.contrarywind:Android-PickerView, not served). Only what the code calls. */
package com.bigkoo.pickerview.adapter;

import com.contrarywind.adapter.WheelAdapter;

import java.util.List;

/** The items of a list, or its first length items. */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {
    private final List<T> items;
    private final int length;

    public ArrayWheelAdapter(List<T> items) {
        this(items, items.size());
    }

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
        int i = items.indexOf(o);
        return i < length ? i : -1;
    }
}
