/*
 * Keeps the remembered accounts as one JSON list under a single key in an encrypted preferences
 * file, matching entries by puid. Reads fall back to a plaintext file of the same name when the
 * encrypted key has no value. Every write to the encrypted store also deletes the plaintext copy,
 * so old data moves over on the first save. Each operation loads the whole list, changes it in
 * memory and writes all of it back.
 */
package com.elnoren.mobile.settings.account;

import android.content.Context;

import app.json.JsonUtils;
import com.google.gson.reflect.TypeToken;
import app.storage.EncryptedSharedPreferences;
import storage.PreferenceStore;
import app.util4.CommonUtils2;

import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class LocalAccountStore {

    public static final String LOCAL_ACCOUNT_FILE = "local_account";
    public static final String ACCOUNT_LIST_KEY = "account_list";

    /**
     * Replaces the first stored entry with an equal puid (null matches null), or appends when none
     * matches, then stamps the current time.
     */
    public static void saveAccount(Context context, LocalAccount newAccount) {
        List<LocalAccount> accounts = loadAccounts(context);
        boolean match = false;
        for (int i = 0; i < accounts.size(); i++) {
            LocalAccount cur = accounts.get(i);
            if (Objects.equals(cur.getPuid(), newAccount.getPuid())) {
                accounts.set(i, newAccount);
                match = true;
                break;
            }
        }
        if (!match) {
            accounts.add(newAccount);
        }
        // Stamping after the set or add still reaches the saved JSON, because the list holds this
        // same object.
        newAccount.setTimestamp(System.currentTimeMillis());
        saveAccounts(context, accounts);
    }

    /**
     * Maps a server account to a LocalAccount, leaving cookies and timestamp unset. The account
     * label falls back from phone to student code to user name: a blank phone with student code
     * "S1" gives "S1", and both blank gives the uname. The display name falls back from name to
     * nick.
     */
    public static LocalAccount buildLocalAccount(Account account, String switchInfo) {
        LocalAccount localAccount = new LocalAccount();
        localAccount.setPuid(account.getPuid());
        localAccount.setFid(account.getFid());
        String phone = account.getPhone();
        if (CommonUtils2.isBlank(phone)) {
            phone = account.getStudentcode();
        }
        localAccount.setAccount(CommonUtils2.isBlank(phone) ? account.getUname() : phone);
        localAccount.setSwitchInfo(switchInfo);
        localAccount.setSchoolName(account.getSchoolname());
        String name = account.getName();
        localAccount.setName(CommonUtils2.isBlank(name) ? account.getNick() : name);
        localAccount.setAvatar(account.getPic());
        return localAccount;
    }

    /**
     * Removes the first entry with a matching puid and returns 1, or returns 0 when there is none;
     * the list is saved even when nothing changed.
     */
    public static int removeAccountIfPresent(Context context, LocalAccount account) {
        List<LocalAccount> accountList = loadAccounts(context);
        boolean present = false;
        for (Iterator<LocalAccount> iterator = accountList.iterator(); iterator.hasNext(); ) {
            LocalAccount cur = iterator.next();
            if (Objects.equals(cur.getPuid(), account.getPuid())) {
                iterator.remove();
                present = true;
                break;
            }
        }
        saveAccounts(context, accountList);
        return present ? 1 : 0;
    }

    public static LocalAccount findByPuid(Context context, String puid) {
        List<LocalAccount> accounts = loadAccounts(context);
        for (LocalAccount cur : accounts) {
            if (Objects.equals(cur.getPuid(), puid)) {
                return cur;
            }
        }
        return null;
    }

    public static List<LocalAccount> loadAccounts(Context context) {
        String json = EncryptedSharedPreferences.open(context, LOCAL_ACCOUNT_FILE)
                .enableEncryption().getString(ACCOUNT_LIST_KEY, null);
        // 迁移数据
        if (json == null) {
            // Reached only when the encrypted file has no value for the key, so the plaintext copy
            // is read instead.
            json = PreferenceStore.open(context, LOCAL_ACCOUNT_FILE)
                    .getString(ACCOUNT_LIST_KEY, null);
        }
        // A blank string and a null parse result both end as an empty list, so this method never
        // returns null.
        List<LocalAccount> accounts = CommonUtils2.isBlank(json) ? null :
                (List<LocalAccount>) JsonUtils.fromJsonType(json, new TypeToken<List<LocalAccount>>() {
                }.getType());
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        return accounts;
    }

    /**
     * 删除本地指定puid的账号
     *
     * @param puids 要删除的puid
     * @return 删除账号数量
     */
    public static int removeAccountsByPuids(Context context, String[] puids) {
        if (puids == null || puids.length == 0) {
            return 0;
        }
        List<LocalAccount> accounts = loadAccounts(context);
        int removeCount = 0;
        // Unlike the single-account removals, this removes every stored entry whose puid is in the
        // array, so duplicates each count: stored A, B, A with puids {A} gives 2.
        for (Iterator<LocalAccount> iterator = accounts.iterator(); iterator.hasNext(); ) {
            LocalAccount cur = iterator.next();
            for (String puid : puids) {
                if (Objects.equals(cur.getPuid(), puid)) {
                    iterator.remove();
                    ++removeCount;
                    break;
                }
            }
        }
        // When nothing matched, the save is skipped, which also leaves any plaintext copy in
        // place.
        if (removeCount > 0) {
            saveAccounts(context, accounts);
        }
        return removeCount;
    }

    public static void deleteAccount(Context context, LocalAccount delAccount) {
        List<LocalAccount> accounts = loadAccounts(context);
        for (Iterator<LocalAccount> iterator = accounts.iterator(); iterator.hasNext(); ) {
            LocalAccount cur = iterator.next();
            if (Objects.equals(cur.getPuid(), delAccount.getPuid())) {
                iterator.remove();
                break;
            }
        }
        saveAccounts(context, accounts);
    }

    public static void saveAccounts(Context context, List<LocalAccount> accountList) {
        // A null list is stored as a null value rather than as an empty JSON array.
        String json = accountList == null ? null : JsonUtils.toJson(accountList);
        EncryptedSharedPreferences.open(context, LOCAL_ACCOUNT_FILE)
                .enableEncryption().edit().putString(ACCOUNT_LIST_KEY, json).apply();
        // 清除明文存储的数据
        PreferenceStore.open(context, LOCAL_ACCOUNT_FILE).edit()
                .remove(ACCOUNT_LIST_KEY).apply();
    }
}
