/*
 * Keeps one shared cache of the cid and sc values decoded from the current account's client id,
 * and schedules the account's login-refresh alarm from the account's cache time. getCid and getSc
 * both call refreshDeviceInfo first. That method decrypts and parses again only when the account's
 * client id differs from the one last decoded, and it clears the cache for guests or a blank id.
 * The two static scheduling methods work out how much of the 24-hour window since getCacheTime is
 * left. They schedule the alarm for that remainder or, once the window has run out, act at once or
 * retry later.
 */
package app.cert2;

import android.text.TextUtils;

import com.elnoren.mobile.device.DeviceInfo;
import com.elnoren.securitylib.CxDevice;
import com.elnoren.study.account.AccountManager;

import app.json.JsonUtils;
import app.util4.CommonUtils2;

/**
 * 根据账号信息缓存 cid / sc 等设备身份数据。
 *
 * <p>职责：
 * <ol>
 *   <li>账号切换时重新解密 {@code clientId}，更新内存中的 cid/sc；</li>
 *   <li>提供单例访问；</li>
 *   <li>调度 24 小时后的账号刷新闹钟；</li>
 *   <li>超过 24 小时时 1 小时后再次调度。</li>
 * </ol>
 */
public class DeviceInfoCache {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms for a day, and 3,600,000 ms for an hour.
     */
    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000L;
    public static final long HOUR_MILLIS = 60L * 60 * 1000L;

    /**
     * Marked volatile so the double-checked locking in getInstance never hands out a partly
     * constructed object.
     */
    public volatile static DeviceInfoCache instance;

    public String cid;
    public String sc;
    /**
     * Holds the encrypted id that cid and sc were last decoded from; refreshDeviceInfo compares
     * against it to skip repeat decryption, and it is null after clearDeviceInfo.
     */
    public String clientId;

    public static void cancelDailyRefresh() {
        AccountManager.getInstance().cancelLoginAlarm();
    }

    public static DeviceInfoCache getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoCache.class) {
                if (instance == null) {
                    instance = new DeviceInfoCache();
                }
            }
        }
        return instance;
    }

    /**
     * Guests and a cache time of zero or less do nothing. If the last refresh was 20 h ago, delta
     * is 4 h and the alarm is set 4 h out. If it was 25 h ago, delta is −1 h, so the alarm is
     * cancelled and the login status is refreshed now.
     */
    public static void scheduleDailyRefresh() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        long lastRefreshAt = AccountManager.getInstance().getCacheTime();
        if (lastRefreshAt > 0) {
            long delta = DAY_MILLIS - (System.currentTimeMillis() - lastRefreshAt);
            if (delta <= 0) {
                AccountManager.getInstance().cancelLoginAlarm();
                AccountManager.getInstance().refreshLoginStatus();
            } else {
                AccountManager.getInstance().scheduleLoginAlarm(delta);
            }
        }
    }

    /**
     * Same window check as scheduleDailyRefresh, but an expired window schedules the alarm one
     * hour out instead of refreshing immediately.
     */
    public static void scheduleHourlyRetry() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        long lastRefreshAt = AccountManager.getInstance().getCacheTime();
        if (lastRefreshAt > 0) {
            long delta = DAY_MILLIS - (System.currentTimeMillis() - lastRefreshAt);
            if (delta <= 0) {
                AccountManager.getInstance().scheduleLoginAlarm(HOUR_MILLIS);
            } else {
                AccountManager.getInstance().scheduleLoginAlarm(delta);
            }
        }
    }

    public final void refreshDeviceInfo() {
        if (AccountManager.getInstance().isGuest()) {
            clearDeviceInfo();
            return;
        }

        String latestClientId = AccountManager.getInstance().getAccount().getClientId();
        if (CommonUtils2.isBlank(latestClientId)) {
            clearDeviceInfo();
            return;
        }

        if (TextUtils.equals(latestClientId, clientId)) {
            return;
        }

        // Decryption sits outside the try, so only failures in parsing or the getters are caught
        // below.
        String plainDeviceInfo = CxDevice.decryptDeviceInfo(latestClientId);
        try {
            DeviceInfo deviceInfo = JsonUtils.fromJson(plainDeviceInfo, DeviceInfo.class);
            cid = deviceInfo.getCid();
            sc = deviceInfo.getSc();
            // clientId is set last, so after any caught failure the next call decodes the same id
            // again.
            clientId = latestClientId;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call may re-decrypt if the account's client id changed since the last call; after a
     * clear this returns an empty string.
     */
    public String getCid() {
        refreshDeviceInfo();
        return cid;
    }

    public String getSc() {
        refreshDeviceInfo();
        return sc;
    }

    /**
     * Empty strings for the values but null for clientId, so any non-blank id differs and is
     * decoded on the next refresh.
     */
    public final void clearDeviceInfo() {
        cid = "";
        sc = "";
        clientId = null;
    }
}
