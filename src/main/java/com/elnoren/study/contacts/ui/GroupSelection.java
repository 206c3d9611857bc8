package com.elnoren.study.contacts.ui;

import com.elnoren.mobile.group.Group;

/**
 * Selection of groups as receivers: a picker that holds group selections tells its callback
 * which group was checked or unchecked.
 */
public class GroupSelection {

    public interface SelectionCallback {
        void onSelectionChanged(Group group);
    }
}
