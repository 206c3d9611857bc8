/* Stand-in for the wheel view of Android-PickerView (com.contrarywind:wheelview 4.1 / com.contrarywind:Android-PickerView, not served). Only what the code calls. */
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
