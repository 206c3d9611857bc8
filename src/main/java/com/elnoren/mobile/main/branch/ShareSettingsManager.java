/*
 * Reads and writes three integer flags, each stored as 1 or 0. One is global and goes through
 * AppSettingStore; the other two are per user, kept in an encrypted preferences file under the
 * current account's puid joined by "_" to a key constant. getInstance lazily creates one shared
 * instance. The per-user getters treat a missing entry as false.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.content.SharedPreferences;

import app.storage.EncryptedSharedPreferences;

import com.elnoren.study.account.AccountManager;

public class ShareSettingsManager {

    public static ShareSettingsManager instance;

    /**
     * Lazy creation is not synchronized, so two threads making the first call at once can each
     * create an instance.
     */
    public static ShareSettingsManager getInstance() {
        if (instance == null) {
            instance = new ShareSettingsManager();
        }
        return instance;
    }

    public boolean isShareEnabled(Context context) {
        // Only a stored 1 counts as enabled; any other value the store returns counts as disabled.
        return AppSettingStore.getIntSetting(context, AppSettingStore.eyesSwitchStateKey) == 1;
    }

    public boolean isUserHintShown(Context context) {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        // The key is scoped to the signed-in user: a puid "123" produces "123_" followed by the
        // constant's value.
        String user_key = uid + "_" + AppSettingStore.saveImageSwitchStateKey;
        SharedPreferences sp = EncryptedSharedPreferences.open(context, AppSettingStore.settingsPrefName);
        int result = sp.getInt(user_key, -1);
        // A missing entry reads as -1 and is mapped to 0, so the result is false unless 1 was
        // stored for this user.
        if (result == -1) {
            result = 0;
        }
        return result == 1;
    }

    /**
     * Uses the same per-user scheme as isUserHintShown but a different key constant, so the two
     * flags are independent.
     */
    public boolean isUserTipDismissed(Context context) {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        String user_key = uid + "_" + AppSettingStore.saveVideoSwitchStateKey;
        SharedPreferences sp = EncryptedSharedPreferences.open(context, AppSettingStore.settingsPrefName);
        int result = sp.getInt(user_key, -1);
        if (result == -1) {
            result = 0;
        }
        return result == 1;
    }

    public void setShareEnabled(Context context, boolean enable) {
        // Stored as 1 for true and 0 for false, which is what isShareEnabled compares against.
        AppSettingStore.putIntSetting(context, AppSettingStore.eyesSwitchStateKey, enable ? 1 : 0);
    }

    public void setUserHintShown(Context context, boolean shown) {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        String user_key = uid + "_" + AppSettingStore.saveImageSwitchStateKey;
        SharedPreferences sp = EncryptedSharedPreferences.open(context, AppSettingStore.settingsPrefName);
        // apply writes asynchronously, and the key must match the one built in isUserHintShown for
        // the value to be read back.
        sp.edit().putInt(user_key, shown ? 1 : 0).apply();
    }

    public void setUserTipDismissed(Context context, boolean dismissed) {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        String user_key = uid + "_" + AppSettingStore.saveVideoSwitchStateKey;
        SharedPreferences sp = EncryptedSharedPreferences.open(context, AppSettingStore.settingsPrefName);
        // The counterpart of isUserTipDismissed, using the same per-user key.
        sp.edit().putInt(user_key, dismissed ? 1 : 0).apply();
    }
}
