/*
 * Keeps a short list of saved mobile and password login entries as one JSON string under a single
 * key in an encrypted preferences file, and hands it to callers. The public save and remove calls
 * capture the application context and then run a read-modify-write of the whole list on a new
 * thread. Reads go through loadLoginCaches. When the encrypted key is blank, it falls back to
 * decryptStoredPasswords, which reads the older unencrypted entries and decrypts each password
 * with RsaCipherHelper. The background writers and the LiveData loader all lock on the class
 * object, so one rewrite of the list finishes before the next starts.
 */
package com.elnoren.mobile.study.account.cache;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.storage.EncryptedSharedPreferences;

import app.util4.CommonUtils2;

import com.elnoren.library.app.AppLifecycleManager;

import app.json.JsonUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class LoginCacheManager {
    /**
     * Double-checked locking: volatile makes sure a thread that sees a non-null instance also sees
     * it fully constructed.
     */
    public static volatile LoginCacheManager instance;
    public static final String cachePrefName = "cx_login_cache_encrypt";
    public static final String loginCacheKey = "login_cache";

    public static LoginCacheManager getInstance() {
        if (instance == null) {
            synchronized (LoginCacheManager.class) {
                if (instance == null) {
                    instance = new LoginCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the thread started by removeLoginCache. It reloads the whole list, drops every entry
     * whose mobile equals the given one (duplicates included) and writes the rest back. Any
     * exception is only printed, and no write happens in that case.
     */
    private void removeEntry(String mobile, Context context) {
        synchronized (LoginCacheManager.class) {
            try {
                List<LoginCache> data = loadLoginCaches();
                for (ListIterator<LoginCache> iterator = data.listIterator(); iterator.hasNext(); ) {
                    if (mobile.equals(iterator.next().getMobile())) {
                        iterator.remove();
                    }
                }
                String content = JsonUtils.toJson(data);
                EncryptedSharedPreferences.open(context, cachePrefName)
                        .enableEncryption()
                        .edit()
                        .putString(loginCacheKey, content)
                        .apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses postValue rather than setValue because this runs on the background thread started by
     * getLoginCaches.
     */
    private void postLoginCaches(MutableLiveData<List<LoginCache>> data) {
        synchronized (LoginCacheManager.class) {
            data.postValue(loadLoginCaches());
        }
    }

    private void writeLoginCache(String mobile, String pwd, Context context) {
        synchronized (LoginCacheManager.class) {
            try {
                List<LoginCache> data = loadLoginCaches();
                for (ListIterator<LoginCache> iterator = data.listIterator(); iterator.hasNext(); ) {
                    if (mobile.equals(iterator.next().getMobile())) {
                        iterator.remove();
                    }
                }
                LoginCache cache = new LoginCache();
                cache.setMobile(mobile);
                cache.setEncryptPwd(pwd);
                cache.setCreateTime(System.currentTimeMillis());
                // The new entry goes to index 0 after every older entry for the same mobile has
                // been removed. That mobile then appears exactly once, and the list stays newest
                // first.
                data.add(0, cache);
                int maxLength = 10;
                // Keeps only the first ten. For example, with ten entries stored and a new mobile,
                // the list grows to eleven and the oldest entry, at index 10, is cut off. The
                // subList view is serialized straight away on the next line.
                List<LoginCache> caches = data.size() > maxLength ? data.subList(0, maxLength) : data;
                String content = JsonUtils.toJson(caches);
                EncryptedSharedPreferences.open(context, cachePrefName)
                        .enableEncryption()
                        .edit()
                        .putString(loginCacheKey, content)
                        .apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 迁移旧数据到非Android KeyStore加密
     */
    public final String decryptStoredPasswords(Context context) {
        // Reads the key without enableEncryption, which is the form the older entries are stored
        // in.
        String content = EncryptedSharedPreferences.open(context, cachePrefName).getString(loginCacheKey, "");
        if (CommonUtils2.isNotBlank(content)) {
            List<LoginCache> caches = JsonUtils.fromJsonType(content, new TypeToken<List<LoginCache>>() {
            }.getType());
            // Blank content, or JSON that parses to null or an empty list, yields "" so that the
            // caller finds nothing to load.
            if (caches == null || caches.isEmpty()) {
                return "";
            }
            for (LoginCache cache : caches) {
                // Each password is replaced by its RSA decryption. A value that fails to decrypt
                // becomes "", since decrypt returns "" on any error.
                cache.setEncryptPwd(RsaCipherHelper.decrypt(cache.getEncryptPwd()));
            }
            content = JsonUtils.toJson(caches);
            EncryptedSharedPreferences.open(context, cachePrefName)
                    .enableEncryption()
                    .edit()
                    .putString(loginCacheKey, content)
                    .apply();
            EncryptedSharedPreferences.open(context, cachePrefName)
                    .edit()
                    .clear()
                    .apply();
            // loadLoginCaches parses this returned JSON on the current call; it does not read the
            // stored value again.
            return content;
        }
        return "";
    }

    /**
     * A blank mobile is ignored. The application context is taken on the calling thread before the
     * worker starts.
     */
    public void removeLoginCache(String mobile) {
        if (CommonUtils2.isNotBlank(mobile)) {
            Context context = AppLifecycleManager.getInstance().getApplication();
            new Thread(() -> removeEntry(mobile, context)).start();
        }
    }

    /**
     * Never returns null: a blank value or any exception yields an empty ArrayList. The result is
     * a fresh mutable list, which removeEntry and writeLoginCache edit in place. It takes no lock
     * itself, so a direct call runs on the caller's thread without any lock.
     */
    public final List<LoginCache> loadLoginCaches() {
        List<LoginCache> result = new ArrayList<>();
        try {
            Application context = AppLifecycleManager.getInstance().getApplication();
            String content = EncryptedSharedPreferences.open(context, cachePrefName).enableEncryption()
                    .getString(loginCacheKey, "");
            // Migration is attempted only when the encrypted value is blank.
            if (CommonUtils2.isBlank(content)) {
                // 迁移旧数据到非Android KeyStore加密
                content = decryptStoredPasswords(context);
            }
            if (CommonUtils2.isNotBlank(content)) {
                List<LoginCache> fromJson = JsonUtils.fromJsonType(content, new TypeToken<List<LoginCache>>() {
                }.getType());
                if (fromJson != null && !fromJson.isEmpty()) {
                    result.addAll(fromJson);
                }
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns an empty LiveData at once. The list arrives later through postValue from a new
     * thread, so observers first see no value.
     */
    public LiveData<List<LoginCache>> getLoginCaches() {
        MutableLiveData<List<LoginCache>> data = new MutableLiveData<>();
        new Thread(() -> postLoginCaches(data)).start();

        return data;
    }

    /**
     * Both values must be non-blank. The password is stored exactly as passed.
     */
    public void saveLoginCache(String mobile, String pwd) {
        if (CommonUtils2.isNotBlank(mobile) && CommonUtils2.isNotBlank(pwd)) {
            Context context = AppLifecycleManager.getInstance().getApplication();
            new Thread(() -> writeLoginCache(mobile, pwd, context)).start();
        }
    }
}
