/*
 * Keeps cookie domains in an encrypted preferences file. One call wipes every entry in that file.
 * The other reads a JSON object stored under a fixed key and returns its values as a list.
 */
package com.elnoren.study.account.old;

import android.content.Context;

import app.json.JsonUtils;
import com.google.gson.reflect.TypeToken;

import app.storage.EncryptedSharedPreferences;

import app.util4.CommonUtils2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * CookieDomain存储类
 */
@SuppressWarnings("unused")
public class CookieDomainStore {

    public static final String LOCAL_COOKIE_PREFS = "local_cookie";
    public static final String COOKIE_DOMAIN_KEY_PREFIX = "cookie_domain_";

    public static final String DEFAULT_DOMAIN  = "study.example";

    /**
     * Clears every key in the preferences file, not only the domain entry.
     */
    public static void clearLocalCookies(Context context) {
        EncryptedSharedPreferences.open(context, CookieDomainStore.LOCAL_COOKIE_PREFS)
                .edit().clear().apply();
    }

    /**
     * Always returns a list, never null. It is empty when the key is missing or blank, when
     * parsing yields null, or when any exception is thrown. Map keys are dropped and values follow
     * LinkedHashMap iteration order, so {"a":"x","b":"y"} gives [x, y].
     */
    public static List<String> getCookieDomains(Context context) {
        List<String> domainUris = new ArrayList<>();
        try {
            String rawCookieDomains = EncryptedSharedPreferences.open(context,
                    LOCAL_COOKIE_PREFS)
                    .getString("cookie_domain_elnoren.com", null);
            if (CommonUtils2.isNotBlank(rawCookieDomains)) {
                Type type = new TypeToken<LinkedHashMap<String, String>>(){}.getType();
                LinkedHashMap<String, String> result = (LinkedHashMap<String, String>) JsonUtils.fromJsonType(rawCookieDomains, type);
                if (result != null) {
                    for (Map.Entry<String, String> entry : result.entrySet()) {
                        domainUris.add(entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only printed, so a caller cannot tell a failure from an absent entry.
            e.printStackTrace();
        }
        return domainUris;
    }
}
