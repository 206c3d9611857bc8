/*
 * Remembers, per user, the last folder id used in two separate move flows. Each is stored as a
 * long in CacheStore under the key name plus an underscore plus the uid. Getters pass defVal
 * straight to CacheStore.getLong.
 */
package app.resource.db;

import android.content.Context;

import app.database.CacheStore;

public class LastMoveFolderPrefs extends CacheStore {

    public static final String lastMoveFolderIdKey = "lastMoveFolderId";
    public static final String groupLastMoveFolderIdKey = "groupLastMoveFolderId";

    public static long getLastMoveFolderId(Context context, String uid, long defVal) {
        // For uid "42" the key is lastMoveFolderId_42. The group variant uses
        // groupLastMoveFolderId_42, so the two values never collide.
        return CacheStore.getLong(context, lastMoveFolderIdKey + "_" + uid, defVal);
    }

    public static long getGroupLastMoveFolderId(Context context, String uid, long defVal) {
        return CacheStore.getLong(context, groupLastMoveFolderIdKey + "_" + uid, defVal);
    }

    public static void setLastMoveFolderId(Context context, String uid, long folderId) {
        CacheStore.putLong(context, lastMoveFolderIdKey + "_" + uid, folderId);
    }

    public static void setGroupLastMoveFolderId(Context context, String uid, long folderId) {
        CacheStore.putLong(context, groupLastMoveFolderIdKey + "_" + uid, folderId);
    }
}
