package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.common.CommonConstants;

/**
 * Picks the new owner of a group chat ("imGroupName" extra) from its members; the group is handed
 * over and the screen closes with RESULT_OK.
 */
public class SelectNewOwnerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            args.putInt(CommonConstants.EXTRA_PAGE_MODE, CommonConstants.MODE_SELECT_OWNER);
            MyGroupChatDetailFragment fragment = new MyGroupChatDetailFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }
}
