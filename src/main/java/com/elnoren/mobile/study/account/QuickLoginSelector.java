package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.content.Intent;

/**
 * The ways to sign in besides the one-tap carrier sign-in: "another phone" opens the sign-in screen
 * (login) or the sign-in by a code sent to a phone, which also registers a new number (checkLogin).
 */
public class QuickLoginSelector {

    /** What a one-tap sign-in or registration came to; loginMode: signing in (true) or registering. */
    public interface QuickLoginListener {
        void onCancel(boolean loginMode);

        void onSuccess(boolean loginMode);

        void onFailure(boolean loginMode);
    }

    public static QuickLoginSelector createDefault() {
        return new QuickLoginSelector();
    }

    public void login(Activity activity) {
        LoginActivity.launch(activity, 3);
    }

    public void checkLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginByCodeActivity.class));
    }
}
