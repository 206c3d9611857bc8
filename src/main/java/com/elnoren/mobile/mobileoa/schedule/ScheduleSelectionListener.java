package com.elnoren.mobile.mobileoa.schedule;

/**
 * Callback for choosing an item by integer id and for a general change notice.
 */
public interface ScheduleSelectionListener {
    void onSelected(int id);

    void onChanged();
}
