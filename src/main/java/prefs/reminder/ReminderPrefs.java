/*
 * Reads and writes a per-account on/off flag and a reminder interval through AppSettingStore. Each
 * setting is keyed by a fixed prefix plus the current account's puid, so every account has its own
 * values. Every method looks up the account on each call, so reads and writes follow whichever
 * account is signed in at that moment.
 */
package prefs.reminder;

import android.content.Context;

import com.elnoren.mobile.main.branch.AppSettingStore;
import com.elnoren.study.account.AccountManager;

public class ReminderPrefs {
    /**
     * Created on the first getInstance call; the class keeps no other state.
     */
    public static ReminderPrefs instance;

    public static ReminderPrefs getInstance() {
        if (instance == null) {
            instance = new ReminderPrefs();
        }
        return instance;
    }

    //是否已启用保护眼睛设置
    public boolean isFlagSet(Context context) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Only a stored value of exactly 1 counts as enabled; any other stored value reads as off.
        return AppSettingStore.getIntSetting(
                context,
                AppSettingStore.eyesSwitchStatePrefix + puid
        ) == 1;
    }

    //获取设置的时间的毫秒，默认90分钟
    public long getIntervalMillis(Context context) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // With no stored value, this returns 90 × 60 × 1000 = 5,400,000 ms.
        return AppSettingStore.getLongSetting(
                context,
                AppSettingStore.eyesSetTimePrefix + puid,
                90L * 60 * 1000 // 默认1个半小时
        );
    }

    /**
     * Uses 0 as the default, so a missing key and an explicitly stored 0 both count as no
     * interval, even though getIntervalMillis returns 90 minutes in either case.
     */
    public boolean hasInterval(Context context) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return AppSettingStore.getLongSetting(
                context,
                AppSettingStore.eyesSetTimePrefix + puid,
                0
        ) != 0;
    }

    public void setIntervalMillis(Context context, long time) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        AppSettingStore.putLongSetting(
                context,
                AppSettingStore.eyesSetTimePrefix + puid,
                time
        );
    }

    /**
     * Stored as 1 or 0 so that isFlagSet's == 1 check reads it back correctly.
     */
    public void setFlag(Context context, boolean state) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        AppSettingStore.putIntSetting(
                context,
                AppSettingStore.eyesSwitchStatePrefix + puid,
                state ? 1 : 0
        );
    }

}
