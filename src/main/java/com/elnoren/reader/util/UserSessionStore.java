/*
 * Holds the signed-in user's identity and folders on disk, and wraps SharedPreferences access. All
 * user data lives under a Users folder in the BookshelfManager cache directory. There, user_c
 * holds the current user's JSON, and each user folder holds a JSON file named after the user with
 * fields such as regcode, libinfo and username. The static fields are shared session state:
 * isLocalAccount decides whether pendingUserName or user_c supplies the name and folder.
 * getUserName and getUserDirPath refresh the cached userName and userDirPath, while saveUserInfo
 * and clearUserInfo reset them so the next call reads the file again.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.android.log.LogFacade;
import com.elnoren.bookshelf.BookshelfManager;
import com.elnoren.util.Security;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSessionStore {

    public static final String LOG_TAG = "y";

    /**
     * Kept directly under the Users folder, unlike the per-user files named "<name>_c" inside each
     * user folder.
     */
    public static final String USER_INFO_FILE = "user_c";
    public static String userName = null;
    /**
     * Read only when isLocalAccount is true; a null or empty value leaves the cached name and
     * folder as they were.
     */
    public static String pendingUserName = null;
    public static String userDirPath = null;
    public static boolean isLocalAccount = false;

    public static void setLocalAccount(boolean isLocalAccount) {
        UserSessionStore.isLocalAccount = isLocalAccount;
    }

    public static void setPendingUserName(String pendingUserName) {
        UserSessionStore.pendingUserName = pendingUserName;
    }

    public static void saveBooleanSetting(Context context, String field, boolean value) {
        // commit writes to disk before returning, and its success result is not passed back to the
        // caller.
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putBoolean(field, value);
        editor.commit();
    }

    public static void saveStringSetting(Context context, String field, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putString(field, value);
        editor.commit();
    }

    public static void saveIntSetting(Context context, String field, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putInt(field, value);
        editor.commit();
    }

    public static boolean getBooleanPref(Context context, String fileName, String field) {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return settings.getBoolean(field, false);
    }

    /**
     * Absent keys give 0 here, the same as getInt's default, whereas getIntSetting gives -1.
     */
    public static int getIntPref(Context context, String fileName, String field) {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (settings.contains(field)) {
            return settings.getInt(field, 0);
        } else {
            return 0;
        }
    }

    public static String getStringPref(Context context, String fileName, String field) {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return settings.getString(field, "");
    }

    /**
     * Matches on the lowercased class name, so boxed Integer, Boolean, Float and Long give
     * "java.lang.integer" etc.; values of any other type commit an empty edit.
     */
    public static void putPreference(Context context, String fileName, String field, Object value) {
        // A null value throws NullPointerException here before any editor is opened. String values
        // are matched too, besides the four boxed types named above.
        String type = value.getClass().getName().toLowerCase(Locale.getDefault());
        SharedPreferences.Editor sharedPreEditor = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE).edit();
        if ("java.lang.integer".equals(type)) {
            sharedPreEditor.putInt(field, (Integer) value);
        } else if ("java.lang.boolean".equals(type)) {
            sharedPreEditor.putBoolean(field, (Boolean) value);
        } else if ("java.lang.string".equals(type)) {
            sharedPreEditor.putString(field, (String) value);
        } else if ("java.lang.float".equals(type)) {
            sharedPreEditor.putFloat(field, (Float) value);
        } else if ("java.lang.long".equals(type)) {
            sharedPreEditor.putLong(field, (Long) value);
        }
        sharedPreEditor.commit();
    }

    /**
     * 删除当前用户信息
     */
    public static void deleteUserInfo() {
        String rootPath = getUsersRootDir();
        if (rootPath == null) {
            LogFacade.createWriter().e(LOG_TAG, "deleteCurUserInfo failed! ConstantModule.USER_ROOT_DIR is null");
            return;
        }

        // Only user_c is removed; the cached userName and userDirPath stay set, unlike in
        // clearUserInfo.
        File fd = new File(rootPath + "/" + USER_INFO_FILE);
        if (fd.exists())
            fd.delete();
    }

    /**
     * 根据用户名获取已绑定用户信息
     */
    public static String getBindingInfo(String userName, String uniqueID) {
        // getUserDir creates the folder as a side effect, so for user "amy" the file read is
        // <Users>/amy/amy_c.
        String path = getUserDir(userName);
        File fd = new File(path + "/" + userName + "_c");
        if (fd.exists()) {
            String strJson;
            try {
                strJson = readFileText(fd.getAbsolutePath());
                if (strJson == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // parseJsonField gives null for malformed JSON and an empty string when regcode is
            // absent. Integer.parseInt throws NumberFormatException for a non-numeric uniqueID,
            // which is not caught here.
            String random = parseJsonField(strJson,
                    "regcode");
            Security sec = new Security();
            String ret = sec.BindingInfo(random, Integer.parseInt(uniqueID));
            return ret;
        }

        return null;
    }

    /**
     * 获取当前用户信息
     */
    public static String readUserInfo() {
        // A missing file and a read failure both give null.
        File fd = new File(getUsersRootDir() + "/" + USER_INFO_FILE);
        if (fd.exists()) {
            try {
                return readFileText(fd.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static String getUserName() {
        // For a local account, the previous userName stays when pendingUserName is null or empty,
        // so the result can still be null. Otherwise the name restarts at "unRegister" on every
        // call and is replaced by user_c's username field when that field is present and
        // non-empty.
        if (isLocalAccount) {
            if (pendingUserName != null && pendingUserName.length() > 0) {
                userName = pendingUserName;
            }
        } else {
            userName = "unRegister";
            String strJson = readUserInfo();
            if (strJson != null && strJson.length() > 0) {
                String val = parseJsonField(strJson, "username");
                if (val != null && val.length() > 0)
                    userName = val;
            }
        }
        return userName;
    }

    public static String getUserDirPath() {
        String rootPath = getUsersRootDir();
        // A local account with no pending name leaves userDirPath as it was, possibly null.
        // Otherwise the public folder is created and used by default, then replaced by
        // <Users>/<username> when user_c names a user; both folders are created if missing.
        if (isLocalAccount) {
            if (pendingUserName != null && pendingUserName.length() > 0) {
                File fd = new File(rootPath + "/" + pendingUserName);
                if (!fd.exists())
                    fd.mkdirs();

                userDirPath = fd.getAbsolutePath();
            }
        } else {
            String strJson = readUserInfo();

            File fd = new File(rootPath + "/public");
            if (!fd.exists())
                fd.mkdirs();

            userDirPath = fd.getAbsolutePath();

            if (strJson != null && strJson.length() > 0) {
                String val = parseJsonField(strJson, "username");
                if (val != null && val.length() > 0) {
                    File fd1 = new File(rootPath + "/" + val);
                    if (!fd1.exists())
                        fd1.mkdirs();

                    userDirPath = fd1.getAbsolutePath();
                }
            }

        }
        return userDirPath;
    }

    public static String getPublicDirPath() {
        String rootPath = getUsersRootDir();
        File fd = new File(rootPath + "/public");
        if (!fd.exists())
            fd.mkdirs();

        return fd.getAbsolutePath();
    }

    public static String getRegCode(String userName, String userId) {
        // Reads the same file as getBindingInfo but returns the raw regcode. The result is null
        // when the file is missing, unreadable or not JSON, and empty when the field is absent.
        String path = getUserDir(userName);

        File fd = new File(path + "/" + userName + "_c");
        if (fd.exists()) {
            String strJson;
            try {
                strJson = readFileText(fd.getAbsolutePath());
                if (strJson == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return parseJsonField(strJson, "regcode");
        }
        return null;
    }

    /**
     * 获取某个配置项
     */
    public static boolean getBooleanSetting(Context context, String field) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return settings.getBoolean(field, false);
    }

    public static String getStringSetting(Context context, String field) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return settings.getString(field, "");
    }

    public static int getIntSetting(Context context, String field) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Returns -1 for an absent key, so callers can tell it from a stored 0.
        return settings.getInt(field, -1);
    }

    public static String getUid(String userName, String uniqueID) {
        String path = getUserDir(userName);
        File fd = new File(path + "/" + userName + "_c");
        if (fd.exists()) {
            String strJson;
            try {
                strJson = readFileText(fd.getAbsolutePath());
                if (strJson == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            String random = parseJsonField(strJson,
                    "regcode");
            Security sec = new Security();
            String ret = sec.BindingInfo(random, Integer.parseInt(uniqueID));
            app.book.QueryParams params = new app.book.QueryParams();
            // The result of BindingInfo is parsed by QueryParams, and only the first value under
            // "uid" is returned.
            params.parseQuery(ret);
            return params.getFirstValue("uid");
        }
        return null;
    }

    public static String getLibInfo(String userName, String uniqueID) {
        String path = getUserDir(userName);
        File fd = new File(path + "/" + userName + "_c");
        if (fd.exists()) {
            String strJson;
            try {
                strJson = readFileText(fd.getAbsolutePath());
                if (strJson == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            String libinfo = parseJsonField(strJson,
                    "libinfo");
            String name = parseJsonField(strJson,
                    "username");
            Security sec = new Security();
            // uniqueID is passed as a string here, not parsed to an int as in getBindingInfo and
            // getUid; libinfo and username come from the same JSON file.
            String ret = sec.UlibInfo(libinfo, name, uniqueID);
            return ret;
        }

        return null;
    }

    public static String getUserNameForUser(String userName, String uniqueID) {
        String path = getUserDir(userName);
        File fd = new File(path + "/" + userName + "_c");
        if (fd.exists()) {
            String strJson;
            try {
                strJson = readFileText(fd.getAbsolutePath());
                if (strJson == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Returns the username stored inside the file, which may differ from the folder name
            // passed in; it is empty when the field is absent.
            return parseJsonField(strJson, "username");
        }
        return null;
    }

    public static String getUserDir(String userName) {
        String path = getUsersRootDir();
        File fd = null;
        fd = new File(path);
        // The Users folder is made with mkdirs, so missing parents are created, and the user
        // folder then needs only mkdir because its parent now exists. File drops the trailing
        // slash, so "amy" gives <Users>/amy.
        if (!fd.exists())
            fd.mkdirs();

        path += "/" + userName + "/";
        fd = new File(path);
        if (!fd.exists())
            fd.mkdir();

        return fd.getAbsolutePath();
    }

    public static String getUsersRootDir() {
        // The folder is created on demand on every call when it does not exist.
        File fd = new File(BookshelfManager.getInstance().getCacheDirectory(), "Users");
        if (!fd.exists())
            fd.mkdirs();
        return fd.getAbsolutePath();
    }

    /**
     * 解析获取json里面的内容
     */
    public static String parseJsonField(String strJson, String field) {
        JSONObject json = null;
        try {
            json = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // optString returns an empty string for a missing field, so callers test both for null
        // (malformed JSON) and for length.
        return json.optString(field);
    }

    /**
     * 清除当前用户信息
     */
    public static int clearUserInfo() {
        // Returns 0 whether or not the file existed. Resetting the caches makes the next
        // getUserName and getUserDirPath read user_c again.
        File fd = new File(getUsersRootDir() + "/" + USER_INFO_FILE);
        if (fd.exists())
            fd.delete();

        userDirPath = null;
        userName = null;
        return 0;
    }

    /**
     * 将输入流转换为字节数组
     */
    public static byte[] readStream(FileInputStream inputStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        // Reads in 1024-byte chunks until read returns -1, then closes the input stream itself, so
        // callers must not use it afterwards.
        byte[] buffer = new byte[1024]; // buffer store for the stream
        int length = 0; // bytes returned by read()

        // Keep reading bytes and storing them until there are no more.
        while ((length = inputStream.read(buffer)) != -1) {
            bout.write(buffer, 0, length);
        }

        bout.close();
        inputStream.close();
        // Return a byte array
        return bout.toByteArray();
    }

    /**
     * 读取文本文件的全部内容
     */
    public static String readFileText(String fileFullName) throws Exception {

        byte[] buffer = readStream(new FileInputStream(fileFullName));

        // Decodes with the platform default charset, the same one writeFile uses through getBytes.
        return (new String(buffer));

    }

    /**
     * 为当前用户保存用户信息
     */
    public static int saveUserInfo(String userName, String strJson) {
        if (userName == null || strJson == null) {
            return -1;
        }

        // The caches are cleared before the file is replaced, so the getters read the new user on
        // their next call. Null arguments return -1 without touching anything.
        userDirPath = null;
        UserSessionStore.userName = null;
        String path = getUsersRootDir();
        File fd = new File(path + "/" + USER_INFO_FILE);
        if (fd.exists())
            fd.delete();

        // Returns writeFile's result, so a failed write is reported as -2.
        return writeFile(fd, strJson);
    }

    /**
     * 在文件中写入内容
     */
    public static int writeFile(File file, String content) {
        // Returns -1 for a null file, 0 on success, and -2 for any exception, including
        // NullPointerException from null content. try-with-resources closes the stream, and
        // FileOutputStream truncates an existing file.
        if (file == null) {
            return -1;
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(content.getBytes());
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
    }

    public static int saveUserInfoForUser(String userName, String strJson)
    {
        // Writes the per-user "<name>_c" file that getRegCode and the other lookups read, creating
        // the user folder through getUserDir. Unlike saveUserInfo, it leaves the cached name and
        // folder alone.
        if (userName == null || strJson == null) {
            return -1;
        }

        String path = getUserDir(userName);
        File fd = new File(path + "/" + userName + "_c");
        if (fd.exists())
            fd.delete();

        return writeFile(fd, strJson);
    }

}
