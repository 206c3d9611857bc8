package com.elnoren.mobile.login.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * Holds the invitation-code page (enter a unit's invitation code); the caller's extras (fromWhere, mustBindHome, accountType) are the page's arguments.
 */
public class InvitationCodeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        if (savedInstanceState == null) {
            InvitationCodeFragment fragment = new InvitationCodeFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
