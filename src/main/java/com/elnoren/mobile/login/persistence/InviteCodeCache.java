/*
 * Keeps two per-account invite-code caches in the preferences file named by
 * INVITE_CODE_CACHE_FILE, both keyed by the current account's puid. The first is a
 * most-recent-first list of at most three entered codes, stored as Gson JSON through
 * EncryptedSharedPreferences. The second is a single meeting code stored with its creation time as
 * a one-element JSON array through SpUtils. The recent-list LiveData methods run their work on
 * AsyncTasks.executeSerial and map the CallData result to a plain value. The meeting code is read
 * on a new thread and posted to a MutableLiveData, and it expires after the promotion data's hour
 * count, or eight hours by default.
 */
package com.elnoren.mobile.login.persistence;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.functions.Function1;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.activity.PromotionData;
import com.elnoren.mobile.activity.SplashPromotionStore;
import com.elnoren.mobile.login.model.InviteHistory;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.content.GsonHolder;
import app.storage.EncryptedSharedPreferences;
import app.util4.CommonUtils2;
import app.util4.SpUtils;

import asynctask.AsyncTasks;
import asynctask.BackgroundCallable;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteCodeCache {

    public static final String INVITE_CODE_CACHE_FILE = "cx_invite_code_cache";
    public static final String MEETING_KEY_PREFIX = "meeting_invite_code_";
    public static final String RECENT_KEY_PREFIX = "recent_invite_code_";


    /**
     * The context and puid are captured on the calling thread before the task is queued, so the
     * load uses the account that was current at call time even if it changes before the task runs.
     */
    public static LiveData<List<InviteHistory>> getInviteHistories() {

        Context context = AppLifecycleManager.getInstance().getApplication();

        String puid = AccountManager.getInstance().getAccount().getPuid();

        final BackgroundCallable<List<InviteHistory>> histories = new BackgroundCallable<List<InviteHistory>>() {

            @Override
            public List<InviteHistory> doInBackground() throws Throwable {

                List<InviteHistory> list = loadInviteHistory(context, puid);

                return list;
            }
        };

        LiveData<CallData<List<InviteHistory>>> histories2LiveData = AsyncTasks
                .executeSerial(histories)
                .execute();

        // A null CallData payload is mapped to an empty list, so observers of this LiveData get a
        // list rather than null.
        final Function1<CallData<List<InviteHistory>>, List<InviteHistory>> extractHistoryList = data -> {
            if (data.getData() == null) {
                return new ArrayList<InviteHistory>();
            } else {
                return data.getData();
            }
        };
        final LiveData<List<InviteHistory>> apiLatestPromotionData =
                Transformations.map(histories2LiveData, extractHistoryList);

        return apiLatestPromotionData;

    }


    /**
     * Guests and blank codes get an immediate FALSE without touching storage. Otherwise the save
     * runs on the serial executor and its Boolean is passed through unchanged.
     */
    public static LiveData<Boolean> addRecentInviteCode(String code) {
        if (AccountManager.getInstance().isGuest())
            return new MutableLiveData<>(Boolean.FALSE);

        if (CommonUtils2.isBlank(code))
            return new MutableLiveData<>(Boolean.FALSE);


        Context context = AppLifecycleManager.getInstance().getApplication();

        String puid = AccountManager.getInstance().getAccount().getPuid();

        final BackgroundCallable<Boolean> saveInviteCache = (BackgroundCallable<Boolean>) () -> saveInviteHistory(context, puid, code);

        LiveData<CallData<Boolean>> histories2LiveData = AsyncTasks
                .executeSerial(saveInviteCache)
                .execute();

        final Function1<CallData<Boolean>, Boolean> extractHistoryList = data -> data.getData();
        final LiveData<Boolean> apiLatestPromotionData =
                Transformations.map(histories2LiveData, extractHistoryList);

        return apiLatestPromotionData;


    }

    /**
     * Loads the stored list, moves the code to the front and trims it to three entries. For
     * example, with [A, B, C] stored, saving D gives [D, A, B, C], which is trimmed to [D, A, B].
     */
    public static Boolean saveInviteHistory(Context context, String puid, String code) throws Throwable {
        List<InviteHistory> inviteHistories = loadInviteHistory(context, puid);

        InviteHistory newHistory = new InviteHistory(code);

        // remove() only drops an entry that InviteHistory.equals matches, so a re-entered code
        // moves to the front instead of appearing twice only as far as that equality holds.
        inviteHistories.remove(newHistory);

        inviteHistories.add(0, newHistory);

        if (inviteHistories.size() > 3) {
            inviteHistories = inviteHistories.subList(0, 3);
        }

        String historyJson = GsonHolder.gson().toJson(inviteHistories);

        SharedPreferences sp = EncryptedSharedPreferences.open(context, INVITE_CODE_CACHE_FILE);
        // apply() writes asynchronously, and TRUE is returned without waiting for the write to
        // finish.
        sp.edit().putString(getRecentCacheKey(puid), historyJson).apply();

        return Boolean.TRUE;
    }

    /**
     * The key is the prefix, an extra underscore, then the puid, so puid "42" gives
     * "recent_invite_code__42". Changing the format leaves previously stored lists unreachable.
     */
    public static String getRecentCacheKey(String puid) {
        return RECENT_KEY_PREFIX + "_" + puid;
    }


    /**
     * Removes only the recent-code list of the current puid. The meeting code stored under
     * MEETING_KEY_PREFIX is left in place.
     */
    public static void clearInviteCodeCache() {
        Application app = AppLifecycleManager.getInstance().getApplication();

        String puid = AccountManager.getInstance().getAccount().getPuid();

        SharedPreferences sp = EncryptedSharedPreferences.open(app, INVITE_CODE_CACHE_FILE);

        sp.edit().remove(getRecentCacheKey(puid)).apply();

    }

    /**
     * Returns a new empty list when the key is absent or blank, or when the JSON fails to parse.
     * Parse errors are printed and swallowed. saveInviteHistory mutates the returned list in
     * place.
     */
    public static List<InviteHistory> loadInviteHistory(Context context, String puid) {
        SharedPreferences sp = EncryptedSharedPreferences.open(context, INVITE_CODE_CACHE_FILE);

        String cacheStr = sp.getString(getRecentCacheKey(puid), "");


        if (CommonUtils2.isNotBlank(cacheStr)) {
            try {
                Type type = new TypeToken<List<InviteHistory>>() {
                }.getType();
                return GsonHolder.gson().fromJson(cacheStr, type);
            } catch (Throwable error) {
                error.printStackTrace();
            }

        }

        List<InviteHistory> inviteHistories = new ArrayList<>();

        return inviteHistories;
    }


    /**
     * A blank puid posts "" at once. Otherwise the read happens on a new thread, so observers get
     * the code later through postValue.
     */
    public static LiveData<String> fetchMeetingInviteCode() {

        MutableLiveData<String> codeData = new MutableLiveData<>();


        Account account = AccountManager.getInstance().getAccount();

        String puid = account.getPuid();

        if (CommonUtils2.isBlank(puid)) {
            codeData.postValue("");
            return codeData;
        }

        new Thread(() ->
                postMeetingInviteCode(puid, codeData)
        ).start();

        return codeData;

    }

    public static void postMeetingInviteCode(String puid, MutableLiveData<String> codeData) {


        long expireInterval = getInviteCodeExpireInterval();

        String code = readMeetingInviteCode(puid, expireInterval);

        codeData.postValue(code);

    }

    /**
     * Converts the promotion's invite-code duration from hours to milliseconds, so 2 gives 2 * 60
     * * 60 * 1000 = 7,200,000. A duration of 0 yields 0, which readMeetingInviteCode treats as no
     * cached code. Missing promotion data or a negative duration falls back to the default of
     * 28,800,000 ms.
     */
    public static long getInviteCodeExpireInterval() {
        //默认8小时
        long INVITE_CODE_EXPIRE_INTERVAL_DEF = 8 * 60 * 60 * 1000L;

        PromotionData promotionData = SplashPromotionStore.loadPromotionData(AppLifecycleManager.getInstance().getApplication());


        if (promotionData != null) {
            int inviteCodeDuration = promotionData.getInviteCodeDuration();
            if (inviteCodeDuration >= 0) {
                long expireInterval = inviteCodeDuration * 60 * 60 * 1000L;
                return expireInterval;
            }
        }

        return INVITE_CODE_EXPIRE_INTERVAL_DEF;
    }


    /**
     * An interval of 0 returns "" without reading storage. A positive interval returns the code
     * only while now minus create_time is below it. A negative interval returns the stored code
     * regardless of age. For example, with an interval of 28,800,000, a code created at T is
     * returned at T + 28,799,999 and gives "" at T + 28,800,000. Any exception also gives "".
     */
    public static String readMeetingInviteCode(String puid, long expireInterval) {

        String defCode = "";

        if (expireInterval == 0L) {
            return defCode;
        }

        try {
            String codeArrStr = SpUtils.getString8(AppLifecycleManager.getInstance().getApplication(), INVITE_CODE_CACHE_FILE, MEETING_KEY_PREFIX + puid, defCode);

            if (CommonUtils2.isBlank(codeArrStr)) {
                return defCode;
            }

            JSONArray codeArr = new JSONArray(codeArrStr);

            if (codeArr.length() > 0) {
                JSONObject meetingObj = codeArr.getJSONObject(0);
                if (meetingObj != null) {
                    // optString and optLong give "" and 0 for missing fields. A create_time of 0
                    // makes timeDiff as large as the current epoch time, so such an entry counts
                    // as expired for any ordinary positive interval.
                    String inviteCode = meetingObj.optString("invite_code");
                    long createTime = meetingObj.optLong("create_time");

                    if (expireInterval > 0L) {
                        long now = System.currentTimeMillis();

                        long timeDiff = now - createTime;

                        if (timeDiff < expireInterval) {
                            return inviteCode;
                        } else {
                            return defCode;
                        }
                    } else {
                        return inviteCode;
                    }


                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return defCode;

    }

    /**
     * Replaces the stored array with a single entry stamped with the current time. A blank puid or
     * a blank code leaves storage untouched. The entry is written through SpUtils under
     * MEETING_KEY_PREFIX + puid, which is the key readMeetingInviteCode reads back.
     */
    public static void saveMeetingInviteCode(String code) {

        Account account = AccountManager.getInstance().getAccount();

        String puid = account.getPuid();

        if (CommonUtils2.isBlank(puid)) {
            return;
        }

        if (CommonUtils2.isBlank(code)) {
            return;
        }

        try {
            JSONArray codeArr = new JSONArray();

            JSONObject codeObj= new JSONObject();
            codeObj.put("invite_code", code);
            codeObj.put("create_time", System.currentTimeMillis());

            codeArr.put(codeObj);

            String newCodeArr = codeArr.toString();

            SpUtils.putStringInSp(AppLifecycleManager.getInstance().getApplication(), INVITE_CODE_CACHE_FILE, MEETING_KEY_PREFIX + puid, newCodeArr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




}
