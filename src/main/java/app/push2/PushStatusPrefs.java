/*
 * Reads and writes a push status integer kept per account. The key is the suffix plus the current
 * account's puid, so puid 42 gives "_status_42", passed to SpUtils together with PREFIX; a missing
 * value reads as 1.
 */
package app.push2;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

import app.util4.SpUtils;

public class PushStatusPrefs {
    public static final String PREFIX = "sp_push_";
    public static final String SUFFIX = "_status";

    public static int getPushStatus(Context context) {
        return SpUtils.getInt(context, PREFIX,
                SUFFIX + "_" + AccountManager.getInstance().getAccount().getPuid(),
                1);
    }

    public static void setPushStatus(Context context, int on) {
       SpUtils.putInt(context, PREFIX, SUFFIX + "_" + AccountManager.getInstance().getAccount().getPuid(), on);
    }
}
