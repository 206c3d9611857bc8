package com.elnoren.study.account.old;

import android.content.Context;

import json.JsonHelper;

import storage.PrefsStore;

import util.CommonUtils;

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
     * Removes every entry in the local cookie preferences, not only the domain key.
     */
    public static void clearLocalCookies(Context context) {
        PrefsStore.open(context, CookieDomainStore.LOCAL_COOKIE_PREFS)
                .edit().clear().apply();
    }

    /**
     * Returns the values of the stored JSON map in insertion order; any blank, unparsable or
     * missing data gives an empty list, never null.
     */
    public static List<String> getCookieDomains(Context context) {
        List<String> domainUris = new ArrayList<>();
        try {
            String rawCookieDomains = PrefsStore.open(context,
                    LOCAL_COOKIE_PREFS)
                    .getString("cookie_domain_elnoren.com", null);
            if (CommonUtils.isNotBlank(rawCookieDomains)) {
                // The anonymous subclass keeps the generic map type at runtime so the JSON parser
                // can build a LinkedHashMap, which preserves key order.
                Type type = new hp.a<LinkedHashMap<String, String>>(){}.g();
                LinkedHashMap<String, String> result = (LinkedHashMap<String, String>) JsonHelper.fromJson(rawCookieDomains, type);
                if (result != null) {
                    for (Map.Entry<String, String> entry : result.entrySet()) {
                        domainUris.add(entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return domainUris;
    }
}
