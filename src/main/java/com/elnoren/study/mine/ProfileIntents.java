/*
 * Chooses which profile screen an Intent opens, the current user's own screen or another person's,
 * by comparing the given ids with the logged-in account.
 */
package com.elnoren.study.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

public class ProfileIntents {

    public static Intent createIntent(Context context, String puid) {
        return createIntentWithUid(context, puid, null);
    }

    public static Intent createIntentWithUid(Context context, String puid, String uid) {
        Account account = AccountManager.getInstance().getAccount();
        Intent intent;
        // Own screen when both ids are null or either one matches the account; e.g. a foreign puid
        // "7" with the account's uid opens MyInfoActivity, while a foreign puid with a null uid
        // opens PersonalInfoActivity with both extras, uid being null.
        if ((puid == null && uid == null)
                || (puid != null && puid.equals(account.getPuid()))
                || (uid != null && uid.equals(account.getUid()))) {
            intent = new Intent(context, MyInfoActivity.class);
        } else {
            intent = new Intent(context, PersonalInfoActivity.class);
            intent.putExtra("puid", puid);
            intent.putExtra("uid", uid);
        }
        return intent;
    }

    public static void openProfile(Activity ctx, String puid) {
        if (ctx == null) {
            return;
        }
        Intent intent = createIntent(ctx, puid);
        ctx.startActivity(intent);
    }

}
