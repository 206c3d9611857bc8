/* Stand-in for the wheel view of Android-PickerView (com.contrarywind:wheelview 4.1 / com.contrarywind:Android-PickerView, not served). Only what the code calls. */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
