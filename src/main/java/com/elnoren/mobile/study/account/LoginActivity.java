/*
 * Runs the password sign-in. launch starts the screen with its mode, onCreate wires the two
 * buttons and an account listener, and login checks the fields before handing them to
 * AccountManager. A failure comes back as a toast from the login call's listener; success comes
 * through the listener registered in onCreate, which also closes the code sign-in screen.
 */
package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.EmptyAccountListener;

/**
 * The sign-in screen: account and password, signed in through AccountManager; it closes once the
 * account listeners hear of the sign-in (the sign-in by code opened from here with it). The mode says where it was opened from (1 web page, 2 account
 * changed, 3 one-tap sign-in).
 */
public class LoginActivity extends BaseActivity {

    public static final String EXTRA_MODE = "mode";
    /** The sign-in by a code sent to the phone, opened from here; it closes with this screen. */
    public static final int REQUEST_LOGIN_BY_CODE = 1;

    public EditText accountInput;
    public EditText passwordInput;
    public Button loginButton;

    /**
     * Started from a non-Activity context such as the Application, startActivity needs
     * FLAG_ACTIVITY_NEW_TASK or Android throws; an Activity context keeps the screen in the
     * caller's task.
     */
    public static void launch(Context context, int mode) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountInput = findViewById(R.id.et_account);
        passwordInput = findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.tv_login_by_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result under REQUEST_LOGIN_BY_CODE so that finishActivity can find
                // and close it later.
                startActivityForResult(new Intent(LoginActivity.this, LoginByCodeActivity.class), REQUEST_LOGIN_BY_CODE);
            }
        });
        // Registered with this activity as owner. When AccountManager reports success, both the
        // code sign-in screen and this one close.
        AccountManager.getInstance().addAccountListener(this, new AccountChangeAdapter() {
            @Override
            public void onSuccess() {
                finishActivity(REQUEST_LOGIN_BY_CODE);
                finish();
            }
        });
    }

    public final void login() {
        // The account is trimmed but the password is not, so spaces typed in a password are kept;
        // an account made only of spaces counts as empty.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (account.isEmpty()) {
            CxToast.makeText(this, R.string.study_login_enter_account).show();
            accountInput.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            CxToast.makeText(this, R.string.study_login_enter_password).show();
            passwordInput.requestFocus();
            return;
        }
        // Only onFailure is overridden, because success is handled by the listener added in
        // onCreate.
        AccountManager.getInstance().loginWithAccount(this, account, null, password, new EmptyAccountListener() {
            @Override
            public void onFailure(String errorMsg) {
                CxToast.makeText(LoginActivity.this, errorMsg).show();
            }
        });
    }
}
