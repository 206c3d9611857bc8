/*
 * Resolves where the current user's full-size and mini avatar images live on disk, and reads or
 * writes their remote URLs through the inherited CacheStore key-value helpers. Both file-path
 * methods build a per-user file name with CacheStore.getUserKey inside AppStorage's "images"
 * directory, creating that directory first. The URL methods read and write string entries under
 * per-user keys built from the two public prefixes.
 */
package com.elnoren.mobile.login;

import android.content.Context;

import app.database.CacheStore;
import resource.cache.AppStorage;

import java.io.File;

public class AvatarHelper extends CacheStore {
    public static final String USER_AVATAR_PREFIX = "user_avatar_";
    public static final String USER_MINI_AVATAR_PREFIX = "user_mini_avatar_";

    /**
     * 获取本地用户头像文件路径
     */
    public static String getAvatarFilePath(Context context) {
        // Only the folder is created here; the returned path names an image file that may not
        // exist yet.
        File folder = AppStorage.getInstance().getDirectory2("images");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, CacheStore.getUserKey(context, "avatar_") + ".jpg");
        return file.toString();
    }

    /**
     * 获取用户头像url
     */
    public static String getAvatarUrl(Context context) {
        // Returns an empty string, not null, when no URL has been stored for this user.
        return CacheStore.getString(context, CacheStore.getUserKey(context, USER_AVATAR_PREFIX), "");
    }

    /**
     * 获取本地用户小头像文件路径
     */
    public static String getMiniAvatarFilePath(Context context) {
        File folder = AppStorage.getInstance().getDirectory2("images");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, CacheStore.getUserKey(context, "avatar_mini_") + ".jpg");
        return file.toString();
    }

    /**
     * 获取用户小头像url
     */
    public static String getMiniAvatarUrl(Context context) {
        return CacheStore.getString(context, CacheStore.getUserKey(context, USER_MINI_AVATAR_PREFIX), "");
    }

    public static void setAvatarUrl(Context context, String url) {
        CacheStore.putString(context, CacheStore.getUserKey(context, USER_AVATAR_PREFIX), url);
    }

    public static void setMiniAvatarUrl(Context context, String url) {
        CacheStore.putString(context, CacheStore.getUserKey(context, USER_MINI_AVATAR_PREFIX), url);
    }
}
