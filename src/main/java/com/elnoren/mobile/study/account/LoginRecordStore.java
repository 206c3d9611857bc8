/*
 * Persists the login account list as JSON under one key of the "login" preferences and reads it
 * back, with phone-number filtering on top. saveRecord writes the JSON to the plain delegate of
 * EncryptedSharedPreferences, while getRecords reads that delegate first and falls back to the
 * wrapper's own getString for the same key.
 */
package com.elnoren.mobile.study.account;

import android.content.Context;
import android.content.SharedPreferences;

import app.json.JsonUtils;
import com.google.gson.reflect.TypeToken;
import app.storage.EncryptedSharedPreferences;
import app.util4.CommonUtils2;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LoginRecordStore {
    public static final String PREF_NAME = "login";
    public static final String KEY_LOGIN_RECORDS = "login_records";

    public static void saveRecord(Context context, AccountRecord record) {
        // The list is built fresh with only the given record, so each save replaces any earlier
        // list instead of appending to it.
        List<AccountRecord> records = new ArrayList<>();
        records.add(0, record);
        String recordsString = new Gson().toJson(records);
        // Clears the same key through the wrapper itself first (the two can be one file, so the
        // removal goes before the delegate write). getRecords checks the delegate first.
        EncryptedSharedPreferences.open(context, PREF_NAME).edit()
                   .remove(KEY_LOGIN_RECORDS)
                   .apply();

        EncryptedSharedPreferences preferences = EncryptedSharedPreferences.open(context, PREF_NAME);
        preferences.getDelegate().edit()
                   .putString(KEY_LOGIN_RECORDS, recordsString)
                   .apply();

    }

    public static List<AccountRecord> getRecords(Context context) {
        List<AccountRecord> records = null;
        EncryptedSharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences.open(context, PREF_NAME);

        SharedPreferences preferences = encryptedSharedPreferences.getDelegate();
        String recordsString = preferences.getString(KEY_LOGIN_RECORDS, null);
        // Only an absent value triggers the fallback; an empty string from the delegate is kept
        // and later treated as no records.
        if (recordsString == null) {
            recordsString = EncryptedSharedPreferences.open(context, PREF_NAME).getString(KEY_LOGIN_RECORDS, null);
        }
        if (CommonUtils2.isNotBlank(recordsString)) {
            records = (List<AccountRecord>) JsonUtils.fromJsonType(recordsString, new TypeToken<ArrayList<AccountRecord>>() {
            }.getType());

        }
        // Never returns null: blank or missing data and a null parse result all end as an empty
        // list.
        if (records == null) records = new ArrayList<>();
        return records;
    }

    public static List<AccountRecord> getValidRecords(Context context) {
        List<AccountRecord> records = new ArrayList<>();
        List<AccountRecord> allRecords = getRecords(context);
        for (AccountRecord r : allRecords) {
            if (isPhoneNumber(r.getAccount())) {
                records.add(r);
            }
        }
        return records;
    }

    public static boolean isPhoneNumber(String s) {
        // Accepts exactly 11 characters after trimming that parse as a positive long:
        // "12345678901" passes, while "00000000000" parses to 0, "-1234567890" parses negative and
        // "1234567890a" fails to parse, so all three are rejected.
        if (CommonUtils2.isBlank(s) || s.trim().length() != 11) return false;
        long phoneNumber = 0L;
        try {
            phoneNumber = Long.parseLong(s.trim());
        } catch (Exception ignore) {
        }
        return phoneNumber > 0L;
    }
}
