/*
 * Stores string values encrypted with the key from CipherHelper.getKey() and reads them back
 * decrypted. Values live either in ChapterDatabase rows addressed by table and key, or in a JSON
 * object of encrypted values obtained from ChannelAdapter by file name. Each method returns null
 * or does nothing when a required argument is null or blank. Each also swallows any Throwable, so
 * callers cannot tell a missing value from a failure. The two file-name methods lock on the class
 * object so their reads and updates do not interleave.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import app.util2.CommonUtils2;
import crypto.CipherHelper;
import storage.ChannelAdapter;
import storage.ChapterDatabase;
import storage.StorageChecker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class a {
    /**
     * A blank stored string returns null at once. A decrypt failure also ends with null, because
     * the catch leaves value unset.
     */
    public static String a(Context context, String table, String key) {
        String value = null;
        if (context != null && !CommonUtils2.isBlank(table) && !CommonUtils2.isBlank(key)) {
            try {
                String encrypted = ChapterDatabase.get(context, table, key, "");
                if (CommonUtils2.isBlank(encrypted)) {
                    return null;
                }
                value = CipherHelper.decrypt(CipherHelper.getKey(), encrypted);
            } catch (Throwable th) {
            }
        }
        return value;
    }

    /**
     * JSONObject.getString throws when key is absent, and the catch turns that into null, the same
     * result as a blank config or a blank stored value.
     */
    public static String a(String fileName, String key) {
        String value = null;
        synchronized (a.class) {
            if (!CommonUtils2.isBlank(fileName) && !CommonUtils2.isBlank(key)) {
                try {
                    String conf = ChannelAdapter.get(fileName);
                    if (!CommonUtils2.isBlank(conf)) {
                        String encrypted = new JSONObject(conf).getString(key);
                        if (!CommonUtils2.isBlank(encrypted)) {
                            value = CipherHelper.decrypt(CipherHelper.getKey(), encrypted);
                        }
                    }
                } catch (Throwable th) {
                }
            }
        }
        return value;
    }

    /**
     * Only this one key is passed to ChapterDatabase.put, in a single-entry map. The value is
     * encrypted first, so if encryption throws, nothing is written.
     */
    public static void a(Context context, String table, String key, String value) {
        if (!CommonUtils2.isBlank(table)) {
            if (!CommonUtils2.isBlank(key) && context != null) {
                try {
                    String encrypted = CipherHelper.encrypt(CipherHelper.getKey(), value);
                    Map<String, String> map = new HashMap();
                    map.put(key, encrypted);
                    ChapterDatabase.put(context, table, map);
                } catch (Throwable th) {
                }
            }
        }
    }

    public static void a(String fileName, String lockKey, String conteng) {
        synchronized (a.class) {
            if (!(CommonUtils2.isBlank(fileName) || CommonUtils2.isBlank(lockKey))) {
                try {
                    String conf = ChannelAdapter.get(fileName);
                    JSONObject json = new JSONObject();
                    // An existing config that cannot be parsed is replaced by an empty object
                    // rather than aborting, so lockKey still gets an encrypted entry.
                    if (CommonUtils2.isNotBlank(conf)) {
                        try {
                            json = new JSONObject(conf);
                        } catch (Exception e) {
                            json = new JSONObject();
                        }
                    }
                    String encrypted = CipherHelper.encrypt(CipherHelper.getKey(), conteng);
                    json.put(lockKey, encrypted);
                    json.toString();

                    // Clears the cached system property and removes the external config file
                    try {
                        System.clearProperty(fileName);
                    } catch (Throwable th2) {
                    }
                    // The external file is touched only when StorageChecker reports storage
                    // available. The path is .SystemConfig/fileName under the external storage
                    // root, and it is deleted only if it is a regular file.
                    if (StorageChecker.isAvailable()) {
                        String confPath = ".SystemConfig" + File.separator + fileName;
                        try {
                            if (StorageChecker.isAvailable()) {
                                File f = new File(Environment.getExternalStorageDirectory(), confPath);
                                if (f.exists() && f.isFile()) {
                                    f.delete();
                                }
                            }
                        } catch (Exception e2) {
                        }
                    }
                } catch (Throwable th3) {
                }
            }
        }
    }
}
