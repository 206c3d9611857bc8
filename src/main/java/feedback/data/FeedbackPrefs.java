/*
 * Keeps per-user feedback state in the app's default SharedPreferences: the id of the last loaded
 * message, the feedback unread count and the id of a message whose read mark failed. Each key is
 * built by getUserKey, inherited from CacheStore, from the context and one of the prefixes below.
 * Three of the six prefixes have accessors here. With a null context the getters return their
 * defaults and the setters store nothing.
 */
package feedback.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.database.CacheStore;

/**
 * 小马聊天存储库
 *
 */
public class FeedbackPrefs extends CacheStore {

    /**
     * 最后加载数据的消息ID
     */
    public static final String LAST_LOAD_ID_KEY = "feedback_last_load_id_";

    /**
     * 小马会话中，未读个数
     */
    public static final String FEEDBACK_UNREAD_COUNT_KEY = "feedback_un_read_msg_count_";

    /**
     * 用户头像
     */
    public static final String USER_AVATAR_KEY = "user_avatar_";

    /**
     * 用户mini头像
     */
    public static final String USER_MINI_AVATAR_KEY = "user_mini_avatar_";

    /**
     * 消息中心，未读个数
     */
    public static final String MSG_CENTER_UNREAD_KEY = "message_center_un_read_msg_count_";

    /**
     * 标记消息已读接口，业务请求失败的消息ID
     */
    public static final String READ_MARK_FAILED_ID_KEY = "read_mark_failed_id_";

    /**
     * 获取最后加载数据的ID
     *
     * @param context Context
     * @return String
     */
    public static String getLastLoadId(Context context) {
        // A null context gives the same empty string as an unset key, so callers cannot tell the
        // two apart.
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(getUserKey(context, LAST_LOAD_ID_KEY), "");
    }

    public static void setLastLoadId(Context context, String id) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously on the calling thread, and its success result is
        // discarded.
        sharedPreferences.edit().putString(getUserKey(context, LAST_LOAD_ID_KEY), id).commit();
    }

    /**
     * Returns 0 both when no count is stored and when context is null.
     */
    public static int getUnreadCount(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(getUserKey(context, FEEDBACK_UNREAD_COUNT_KEY), 0);
    }

    public static void setUnreadCount(Context context, int count) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stores the count as given and overwrites the previous value; it is not added to it.
        sharedPreferences.edit().putInt(getUserKey(context, FEEDBACK_UNREAD_COUNT_KEY), count).commit();
    }

    /**
     * Returns 0 both when nothing is stored and when context is null.
     */
    public static int getReadMarkFailedId(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(getUserKey(context, READ_MARK_FAILED_ID_KEY), 0);
    }

    /**
     * Holds a single id, so a later call overwrites the one stored before.
     */
    public static void setReadMarkFailedId(Context context, int id) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(getUserKey(context, READ_MARK_FAILED_ID_KEY), id).commit();
    }

}
