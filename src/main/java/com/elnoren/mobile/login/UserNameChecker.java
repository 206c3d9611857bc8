/*
 * Makes sure a non-guest account has a name before the caller continues, opening the
 * name-completion screen when the name is missing.
 */
package com.elnoren.mobile.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util4.CommonUtils2;
import com.elnoren.mobile.login.ui.CompleteUserNameActivity;
import com.elnoren.study.account.AccountManager;

public class UserNameChecker {
    /**
     * 未填写姓名时，返回false，start对应的页面，供填写
     */
    public static boolean ensureUserName(final Context context, boolean isForceInput) {
        // Guests always pass. For other accounts, an empty name opens the screen with isForceInput
        // in the "args" bundle and returns false so the caller stops. NEW_TASK lets a non-Activity
        // context start the screen.
        if (!AccountManager.getInstance().isGuest()
                && CommonUtils2.isEmpty(AccountManager.getInstance().getAccount().getName())) {
            Intent intent = new Intent(context, CompleteUserNameActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isForceInput", isForceInput);
            intent.putExtra("args", bundle);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return false;
        } else {
            return true;
        }
    }
}
