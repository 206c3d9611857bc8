/*
 * Persists the account JSON, puid, last login time and per-type microservice JSON in the
 * "lib_account" preferences. Writes go to the delegate returned by getDelegate, and string reads
 * try the delegate first and fall back to the EncryptedSharedPreferences wrapper. So a value held
 * only in the wrapper is still found. Removal and clearing therefore touch both stores. JSON is
 * parsed with JsonUtils inside SafeRunner.runOrDefault, with null as the default.
 */
package com.elnoren.study.account;

import android.content.Context;

import app.json.JsonUtils;
import app.storage.EncryptedSharedPreferences;
import app.util4.CommonUtils2;
import app.util4.ResultCallable;
import app.util4.SafeRunner;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.MsInfo;

public class AccountStorage {
    public static final String PREFS_NAME="lib_account";
    public static final String KEY_ACCOUNT_JSON ="account_json";
    public static final String KEY_LAST_LOGIN_TIME ="last_login_time";
    /**
     * The microservice type is appended to this prefix, e.g. type "im" gives key
     * microservice_account_json_im, so each type has its own entry.
     */
    public static final String KEY_MICROSERVICE_ACCOUNT_PREFIX ="microservice_account_json_";
    public static final String KEY_ACCOUNT_PUID ="account_puid";
    public static void saveAccountJson(Context context,String json){
        // Removes any copy from the wrapper store, then writes to the backing preferences (the
        // two can be one file, so the removal goes first), so reads find a single current value.
        EncryptedSharedPreferences.open(context,PREFS_NAME).edit().remove(KEY_ACCOUNT_JSON).apply();
        EncryptedSharedPreferences.open(context,PREFS_NAME).getDelegate().edit().putString(KEY_ACCOUNT_JSON,json).apply();
    }

    /**
     * Same remove-then-write sequence as saveAccountJson, applied to the puid.
     */
    public static void saveAccountPuid(Context context,String puid){
        EncryptedSharedPreferences.open(context,PREFS_NAME).edit().remove(KEY_ACCOUNT_PUID).apply();
        EncryptedSharedPreferences.open(context,PREFS_NAME).getDelegate().edit().putString(KEY_ACCOUNT_PUID, puid).apply();
    }

    /**
     * Written to the delegate only, and getLastLoginTime reads only the delegate, so no wrapper
     * fallback applies to this value.
     */
    public static void saveLastLoginTime(Context context,long l){
        EncryptedSharedPreferences.open(context,PREFS_NAME).getDelegate().edit().putLong(KEY_LAST_LOGIN_TIME, l).apply();
    }

    public static void saveMicroserviceAccount(Context context, String type, String json){
        EncryptedSharedPreferences.open(context,PREFS_NAME).edit().remove(KEY_MICROSERVICE_ACCOUNT_PREFIX + type).apply();
        EncryptedSharedPreferences.open(context,PREFS_NAME).getDelegate().edit().putString(KEY_MICROSERVICE_ACCOUNT_PREFIX + type, json).apply();
    }

    /**
     * Removes the key from both stores, so neither the delegate read nor the wrapper fallback in
     * getAccountPuid can still find a value.
     */
    public static void removeAccountPuid(Context context){
        EncryptedSharedPreferences.open(context,PREFS_NAME).edit().remove(KEY_ACCOUNT_PUID).apply();
        EncryptedSharedPreferences.open(context,PREFS_NAME).getDelegate().edit().remove(KEY_ACCOUNT_PUID).apply();
    }
    public static void removeLastLoginTime(Context context){
        EncryptedSharedPreferences.open(context,PREFS_NAME).getDelegate().edit().remove(KEY_LAST_LOGIN_TIME).apply();
    }
    public static void removeMicroserviceAccount(Context context, String type){
        EncryptedSharedPreferences.open(context,PREFS_NAME).edit().remove(KEY_MICROSERVICE_ACCOUNT_PREFIX + type).apply();
        EncryptedSharedPreferences.open(context,PREFS_NAME).getDelegate().edit().remove(KEY_MICROSERVICE_ACCOUNT_PREFIX + type).apply();
    }
    /**
     * Both stores are cleared because the getters fall back from one to the other; clearing only
     * one could leave an old value readable.
     */
    public static void clearAll(Context context){
        EncryptedSharedPreferences.open(context,PREFS_NAME).edit().clear().apply();
        EncryptedSharedPreferences.open(context,PREFS_NAME).getDelegate().edit().clear().apply();
    }

    /**
     * Only a null from the delegate triggers the wrapper fallback; an empty string stored in the
     * delegate is returned as is.
     */
    public static String getAccountJson(Context context){
        String json=EncryptedSharedPreferences.open(context,PREFS_NAME).getDelegate().getString(KEY_ACCOUNT_JSON,null);
        if(json==null){
            json=EncryptedSharedPreferences.open(context,PREFS_NAME).getString(KEY_ACCOUNT_JSON,null);
        }
        return json;
    }

    /**
     * Returns 0 when no time has been saved.
     */
    public static long getLastLoginTime(Context context){
        return EncryptedSharedPreferences.open(context,PREFS_NAME).getDelegate().getLong(KEY_LAST_LOGIN_TIME,0);
    }

    public static String getAccountPuid(Context context){
        String puid=EncryptedSharedPreferences.open(context,PREFS_NAME).getDelegate().getString(KEY_ACCOUNT_PUID,null);
        if(puid==null){
            puid=EncryptedSharedPreferences.open(context,PREFS_NAME).getString(KEY_ACCOUNT_PUID,null);
        }
        return puid;
    }

    /**
     * Reads with the same delegate-then-wrapper order and parses only non-blank JSON. It never
     * returns null: a missing, blank or unparsed value gives a new empty MsInfo.
     */
    public static MsInfo getMicroserviceInfo(Context context, String type){
        String json=EncryptedSharedPreferences.open(context,PREFS_NAME).getDelegate().getString(KEY_MICROSERVICE_ACCOUNT_PREFIX+type,null);
        if(json==null){
            json=EncryptedSharedPreferences.open(context,PREFS_NAME).getString(KEY_MICROSERVICE_ACCOUNT_PREFIX+type,null);
        }
        MsInfo msInfo=null;
        if(CommonUtils2.isNotBlank(json)){
            // Copied into a final local because json is reassigned above, and the anonymous class
            // can capture only final or effectively final variables.
            final String data=json;
            msInfo= SafeRunner.runOrDefault(null, new ResultCallable<MsInfo>() {
                @Override
                public MsInfo run() throws Throwable {
                    return JsonUtils.fromJson(data,MsInfo.class);
                }
            });
        }
        return msInfo==null?new MsInfo():msInfo;
    }

    public static Account getAccount(Context context){
        String json=getAccountJson(context);
        return parseAccount(json);
    }

    /**
     * Null or blank json returns null before any parsing; otherwise it returns whatever
     * runOrDefault yields for JsonUtils.fromJson, with null as the default.
     */
    public static Account parseAccount(final String json){
        if(CommonUtils2.isBlank(json))return null;
        return SafeRunner.runOrDefault(null, new ResultCallable<Account>() {
            @Override
            public Account run() throws Throwable {
                return JsonUtils.fromJson(json, Account.class);
            }
        });
    }

}
