package com.calvodor.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvodor.sdkbase.ZalveTo;

/**
 * Chat settings of the signed-in account, kept in a preferences file per account: the new-message
 * remind options the server returns (keys such as "chat.newmsg.notice.enable") and the time the
 * user's groups were last synced.
 */
public class ZalveToChatConfigManager {

	private static final String PREFS_NAME_PREFIX = "zalveto_chat_config_";
	private static final String KEY_SYNC_MY_GROUPS_LAST_TIME = "chat.sync.mygroups.lasttime";

	private static ZalveToChatConfigManager mInstance;

	private final Context mContext;

	private ZalveToChatConfigManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ZalveToChatConfigManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ZalveToChatConfigManager(context);
		}
		return mInstance;
	}

	/** Preferences of the current account, so two accounts on one device keep apart. */
	private SharedPreferences prefs() {
		String user = ZalveTo.getUserName();
		return mContext.getSharedPreferences(PREFS_NAME_PREFIX + (user == null ? "" : user), Context.MODE_PRIVATE);
	}

	public void setMsgRemindBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	/** Remind options default to on, as the server does when it leaves one out. */
	public boolean getMsgRemindBoolean(String key) {
		return prefs().getBoolean(key, true);
	}

	public void setMsgRemindString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public String getMsgRemindString(String key) {
		return prefs().getString(key, null);
	}

	/** Records now as the last time the user's group list was synced. */
	public void setSyncMyGroupsLastTime() {
		prefs().edit().putLong(KEY_SYNC_MY_GROUPS_LAST_TIME, System.currentTimeMillis()).apply();
	}

	public long getSyncMyGroupsLastTime() {
		return prefs().getLong(KEY_SYNC_MY_GROUPS_LAST_TIME, 0);
	}
}
