package com.elnoren.study.contacts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The contacts screen: the contact list (ContactPersonFragment) of the whole address book, or of
 * one department ("dept", or "department" as the department rows pass it), browsing or choosing
 * people ("choiceModel", or "choiceMode" as a web page's choice passes it); a choice comes back as
 * "selectedItems" and "selectedDeptItems".
 */
public class ContactsPersonActivity extends FragmentContainerActivity {

    static final String CONTACT_LIST_FRAGMENT = "com.elnoren.study.contacts.ui.ContactPersonFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("fragment", CONTACT_LIST_FRAGMENT);
        Parcelable department = getIntent().getParcelableExtra("department");
        if (department != null && !getIntent().hasExtra("dept")) {
            getIntent().putExtra("dept", department);
        }
        if (!getIntent().hasExtra("dept") && !getIntent().hasExtra("showDeptList")) {
            // the whole address book starts from its units' departments, as the list's other openers ask
            getIntent().putExtra("showDeptList", true);
        }
        if (getIntent().hasExtra("choiceMode") && !getIntent().hasExtra("choiceModel")) {
            getIntent().putExtra("choiceModel", getIntent().getBooleanExtra("choiceMode", false));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the list opens its departments from this activity (FragmentLauncher.startFragmentForResult): their choice is the list's
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
