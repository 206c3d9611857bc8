/*
 * Holds the key names for app settings and wraps SpUtils so that every int and long read or write
 * goes to the one preference file named by settingsPrefName. Callers pass only a key, and the
 * youngster-mode code uses the prefix strings as whole keys. Each read takes a default that
 * applies when the key is absent, and getIntSetting fixes that default at 0.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;

import app.util4.SpUtils;

public class AppSettingStore {
    public static int defaultValueZero;
    public static int defaultValueOne = 1;
    public static int initialValue;
    /**
     * Every helper below passes this file name, so all settings share one namespace; values stored
     * under a different name are not read by these helpers.
     */
    public static String settingsPrefName = "sp_setting_status";
    public static String noticeDetailStatePrefix = "noticeDetailState_";
    public static String noticeDialogStatePrefix = "notice_dialog_state_";
    public static String newMsgStatePrefix = "newMsgState_";
    public static String eyesSwitchStatePrefix = "eyes_swithchState_";
    public static String eyesSetTimePrefix = "eyes_setIime_";
    public static String eyesSwitchStateKey = "eyesSwitch_state";
    public static String saveImageSwitchStateKey = "save_image_switch_state";
    public static String saveVideoSwitchStateKey = "save_video_switch_state";
    public static String youngsterModeStatePrefix = "youngster_mode_state_";
    public static String youngsterModeSetTimePrefix = "youngster_mode_set_time_";
    /** The signed-in user's settings as read under the prefixes above (0 on, 1 off for the tips). */
    public static int newMsgTipState;
    public static int noticeDialogState;
    public static int noticeDetailState;
    public static int noDisturbState;
    public static int noticeMuteState;
    /** 0: a chat the server asks to open (CMD_OPEN_CHAT) is opened; other values keep it closed. */
    public static int openChatState;
    
    
    public static void putIntSetting(Context context, String name, int state) {
        SpUtils.putInt(context, settingsPrefName, name, state);
    }
    
    /**
     * Returns defValue when the key was never written or has been removed; for example, the
     * youngster time limit reads as 90 after removeSetting.
     */
    public static int getIntSettingWithDefault(Context context, String name, int defValue) {
        return SpUtils.getInt(context, settingsPrefName, name, defValue);
    }
    
    public static int getIntSetting(Context context, String name) {
        return getIntSettingWithDefault(context, name, 0); //默认为0，表示关闭
    }
    
    /**
     * Deleting the key, rather than writing 0, lets the next read fall back to the caller's
     * default. After removeTimeLimit, YoungsterSettings.getTimeLimit gives 90 while hasTimeLimit
     * gives false for the same absent key.
     */
    public static void removeSetting(Context context, String name) {
        SpUtils.remove(context, settingsPrefName, name);
    }

    /**
     * Long counterpart of getIntSettingWithDefault; defValue comes back when the key is absent.
     */
    public static long getLongSetting(Context context, String name, long defValue) {
        return SpUtils.getLong3(context, settingsPrefName, name, defValue);
    }
    
    public static void putLongSetting(Context context, String name, long value) {
        SpUtils.putLong(context, settingsPrefName, name, value);
    }
}
