/*
 * Builds intents that open LoginActivity, optionally carrying LoginParams under EXTRA_PARAMS.
 */
package app.login;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.account.LoginParams;
import com.elnoren.mobile.study.account.LoginActivity;

public class LoginIntents {

    /**
     * Extra key under which the params travel; the receiving screen must read them with this same
     * key.
     */
    public static final String EXTRA_PARAMS = "params";

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    public static Intent createIntentWithParams(Context context, LoginParams params) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        return intent;
    }
}
