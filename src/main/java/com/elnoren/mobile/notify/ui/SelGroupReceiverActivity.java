package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.study.contacts.R;

/**
 * Picks receivers from the user's groups: hosts SelGroupReceiverFragment, which gets the intent
 * extras (the selected people and groups, the choice flags) as its arguments and answers with the
 * selection.
 */
public class SelGroupReceiverActivity extends BaseActivity {

    public SelGroupReceiverFragment receiverFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_for_fragment);
        Bundle bundle = getIntent().getExtras();
        FragmentManager fm = getSupportFragmentManager();
        receiverFragment = new SelGroupReceiverFragment();
        receiverFragment.setArguments(bundle == null ? new Bundle() : bundle);
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.ll_parent, receiverFragment).commit();
        } else {
            receiverFragment = (SelGroupReceiverFragment) fm.findFragmentById(R.id.ll_parent);
        }
    }

    /** Back hands the selection made so far to the caller; the fragment does that. */
    @Override
    public void onBackPressed() {
        if (receiverFragment != null && receiverFragment.isAdded() && receiverFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
