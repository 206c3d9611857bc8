/*
 * Keeps the current account's invite-code list cached in app preferences and tells lifecycle-bound
 * listeners when it changes. syncInviteCodes fetches the list through InviteCodeRepository, stores
 * it via saveDataIfNeeded, copies the active code's fid into the account, then notifies
 * INVITE_LOADED or reports an error. saveActiveCodeNotifying and removeInviteCode edit the list
 * returned by getCachedData, write it back through saveDataAsync and notify. Listeners are keyed
 * by LifecycleOwner in registration order and are removed on the main thread once their owner is
 * destroyed. The remaining methods hand validation calls to the repository or start login
 * activities with fixed request codes.
 */
package com.elnoren.mobile.study.home.invitecode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.storage.AppPrefs;

import com.elnoren.mobile.login.ui.CompleteValueActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.login.ui.ValidInvitationCodeActivity;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.MsAccountMatcher;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.MsAccount;
import com.gartetor.util.StringUtils3;

import app.net2.Resource2;

import network.ResultCallback2;

import app.util4.CommonUtils2;
import app.util4.SpUtils;
import app.util4.SafeRunner;
import app.util4.ErrorUtils;

import app.invitecode.InviteCodeRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.json.JsonUtils;

public class InviteCodeManager {

    public final static String INVITE_CODE_KEY = "inviteCode";
    /**
     * Name of the single entry that holds the whole InviteCodeData as JSON, inside the store named
     * by getCacheKey.
     */
    public final static String DATA_KEY = "data";

    /**
     * Main-looper handler that removeListener posts to, so map removals run on the main thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazily created by getInstance; there is no public constructor call elsewhere in this class.
     */
    public static InviteCodeManager instance;
    /**
     * One listener per owner; LinkedHashMap keeps registration order, which decides which
     * listener's onError runs first and can stop the rest.
     */
    public Map<LifecycleOwner, InviteCodeListener> listeners = new LinkedHashMap<>();

    /**
     * Set under the class lock just before a sync request and cleared in both callbacks; while
     * true, further syncInviteCodes calls return without requesting.
     */
    public boolean requesting;


    /**
     * Double-checked lazy creation: the unlocked test skips the lock once the instance exists, the
     * locked test stops two threads from both creating one.
     */
    public static InviteCodeManager getInstance() {
        if (instance == null) {
            synchronized (InviteCodeManager.class) {
                if (instance == null) {
                    instance = new InviteCodeManager();
                }
            }
        }
        return instance;
    }


    /**
     * Returns without calling the observer when owner or code is null; otherwise the repository
     * call delivers its result to the observer.
     */
    public void activateInviteCode(LifecycleOwner owner, String inviteCode, int loginId, int completeValue, int mustBindHome, Observer<Resource2<InviteCodeResult>> observer) {
        if (owner == null || inviteCode == null) return;
        InviteCodeRepository.getInstance().submitInviteCode(owner, inviteCode, loginId, completeValue, mustBindHome, observer);
    }


    /**
     * Same null rule as activateInviteCode: a null owner or code means the observer is never
     * called.
     */
    public void validateInviteCode(LifecycleOwner owner, String inviteCode, Observer<Resource2<InviteCodeResult>> observer) {
        if (owner == null || inviteCode == null) return;
        InviteCodeRepository.getInstance().queryInviteCode(owner, inviteCode, observer);
    }


    /**
     * Saves the code and always notifies listeners with INVITE_ADD.
     */
    public void saveActiveCode(Context context, InviteCode activeCode) {
        saveActiveCodeNotifying(context, activeCode, true);
    }

    /**
     * Every non-null listener is told, in registration order; none can stop the others here.
     */
    public final void notifyListeners(InviteCodeListener.Reason reason) {
        for (InviteCodeListener listener : listeners.values()) {
            if (listener != null) {
                listener.onInviteCodeEvent(reason);
            }
        }
    }


    /**
     * Walks listeners in registration order and stops at the first whose onError returns true, so
     * later listeners see nothing.
     */
    public final void notifyErrorListeners(String msg) {
        for (InviteCodeListener listener : listeners.values()) {
            if (listener != null) {
                if (listener.onError(msg)) break;
            }
        }
    }


    /**
     * Reads the cached list, makes the new code the only active one if it is active, replaces or
     * prepends it, sorts, writes the list back and optionally notifies INVITE_ADD.
     */
    public void saveActiveCodeNotifying(Context context, InviteCode activeCode, boolean isNotify) {
        InviteCodeData cachedData = getInstance().getCachedData(context);
        List<InviteCode> list = cachedData.getList();

        // 如果新添加的邀请码为启用状态，则不管列表中是否已存在，都要把列表中其他的邀请码置为不启用状态
        if (activeCode.getIsActive() == 1) {
            // Only the first active entry is cleared, so this relies on the cached list holding at
            // most one active code.
            for (InviteCode code : list) {
                if (code.getIsActive() == 1) {
                    code.setIsActive(0);
                    break;
                }
            }
        }

        boolean exist = false;
        // Entries are matched by dwcode; Objects.equals also treats two null dwcodes as a match,
        // and a match is replaced in place rather than moved.
        for (int i = 0; i < list.size(); i++) {
            if (Objects.equals(list.get(i).getDwcode(), activeCode.getDwcode())) {
                exist = true;
                list.set(i, activeCode);
                break;
            }
        }
        if (!exist) {
            // A new code goes to the front, but the sort below decides its final position.
            list.add(0, activeCode);
        }
        // 按是否激活和sort字段进行排序
        Collections.sort(list, new Comparator<InviteCode>() {
            @Override
            public int compare(InviteCode o1, InviteCode o2) {
                if (o1.getIsActive() == 1) {
                    return -1;
                } else if (o2.getIsActive() == 1) {
                    return 1;
                } else {
                    if (o1.getSort() == o2.getSort()) return 0;
                    return Integer.compare(o1.getSort(), o2.getSort());
                }
            }
        });
        // Written under the account that is current now, which saveToPrefs checks again before
        // writing.
        saveDataAsync(context, AccountManager.getInstance().getAccount(), cachedData);
        if (isNotify) {
            notifyListeners(InviteCodeListener.Reason.INVITE_ADD);
        }
    }


    public void addListener(LifecycleOwner owner, InviteCodeListener listener) {
        // Registering the same listener again for an owner is a no-op; a different listener
        // replaces the map entry and adds another observer.
        if (listeners.get(owner) != listener) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // On destroy the listener is removed and the observer detaches itself, so the
                    // owner keeps no reference back to this manager.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeListener(source);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
            listeners.put(owner, listener);
        }
    }


    public void startValidInvitationCode(Activity activity, Account unit, int accountType, String inviteCode) {
        Intent intent = new Intent(activity, ValidInvitationCodeActivity.class);
        intent.putExtra("accountType", accountType);
        intent.putExtra("unitInfo", unit);
        intent.putExtra("inviteCode", inviteCode);
        // Request code 886 lets the calling activity recognise the result in onActivityResult.
        activity.startActivityForResult(intent, 886);
    }


    public void startInvitationCode(Activity activity) {
        Intent intent = new Intent(activity, InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        // Request code 889; fromWhere tells the started screen it was opened with "home_update".
        activity.startActivityForResult(intent, 889);
    }


    public void clearCachedData(Context context) {
        // Only the store for the key that is current at call time is cleared, so call this before
        // the account changes.
        SpUtils.clear(context, getCacheKey());
    }


    public void fetchInviteCodeData(LifecycleOwner owner, String inviteCode, Observer<Resource2<Data>> observer) {
        // Null owner or code returns silently without calling the observer.
        if (owner == null || inviteCode == null) return;
        InviteCodeRepository.getInstance().checkInviteCode(owner, inviteCode, observer);
    }


    /**
     * Removes the first entry whose dwcode matches; the list is saved and INVITE_LOADED sent only
     * when an entry was removed, so no match means no write and no notification.
     */
    public void removeInviteCode(Context context, String inviteCode) {
        InviteCodeData cachedData = getCachedData(context);
        List<InviteCode> list = cachedData.getList();
        Iterator<InviteCode> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (Objects.equals(iterator.next().getDwcode(), inviteCode)) {
                iterator.remove();
                saveDataAsync(context, AccountManager.getInstance().getAccount(), cachedData);
                notifyListeners(InviteCodeListener.Reason.INVITE_LOADED);
                break;
            }
        }
    }


    /**
     * Returns the first active code in the cached list, or null when none is active or nothing is
     * cached.
     */
    public InviteCode getActiveCode(Context context) {
        InviteCodeData data = getCachedData(context);
        for (InviteCode inviteCode : data.getList()) {
            if (inviteCode.getIsActive() == 1) {
                return inviteCode;
            }
        }
        return null;
    }

    /**
     * The default holds an empty list and loadCachedData returns that same object when nothing is
     * stored, so callers such as getActiveCode can iterate getList() without a null check.
     */
    public InviteCodeData getCachedData(Context context) {
        InviteCodeData result = new InviteCodeData();
        result.setList(new ArrayList<>());
        return SafeRunner.runOrDefault(result, () -> loadCachedData(context, result));
    }


    /**
     * Guests share one key; other accounts get their own. Example: puid "42" gives
     * "inviteCode_42".
     */
    public final String getCacheKey() {
        return AccountManager.getInstance().isGuest() ? INVITE_CODE_KEY : (INVITE_CODE_KEY + "_" + AccountManager.getInstance().getAccount().getPuid());
    }


    public void startCompleteValueActivity(Activity activity, InviteCodeResultData data) {
        // Missing des falls back to a fixed title; field becomes the hint, the invite code is
        // passed on and request code 885 identifies the result.
        SafeRunner.runQuietly(() -> {
            String title = data.getDes();
            if (StringUtils3.isEmpty(title)) {
                title = "请完善信息";
            }
            String hint = data.getField();
            Intent intent = new Intent(activity, CompleteValueActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("hint", hint);
            intent.putExtra("inviteCode", data.getInvitecode());
            intent.putExtra("accountType", 0);
            activity.startActivityForResult(intent, 885);
        });
    }

    @MainThread
    public void syncInviteCodes(Context context) {
        // The application context is captured for the callbacks, which run after the request
        // returns.
        Context appContext = context.getApplicationContext();
        if (requesting) return;
        Account account;
        synchronized (InviteCodeManager.class) {
            // Checked again under the lock so two callers that both passed the unlocked test start
            // only one request.
            if (requesting) return;
            account = AccountManager.getInstance().getAccount();
            // With no account there is nothing to fetch and requesting stays false.
            if (account == null) return;
            requesting = true;
        }
        InviteCodeRepository.getInstance().fetchInviteCode(account.getUid(), new ResultCallback2<Data<InviteCodeData>>() {
            @Override
            public void onResponse(Data<InviteCodeData> response) {
                // Cleared before any handling so a listener reacting to the result can start
                // another sync.
                requesting = false;
                if (response.getResult() == 1) {
                    // Null data or list is replaced with empty ones so the save and the loop below
                    // can run without null checks.
                    if (response.getData() == null) {
                        response.setData(new InviteCodeData());
                    }
                    if (response.getData().getList() == null) {
                        response.getData().setList(new ArrayList<>());
                    }
                    saveDataIfNeeded(appContext, account, response.getData());
                    // 用激活邀请码的fid更新账号的wfwfid
                    for (InviteCode code : response.getData().getList()) {
                        // Only the first active code is used: its fid is set on the MsAccount
                        // passed to the matcher, which then reports a match.
                        if (code.getIsActive() == 1) {
                            final long fid = code.getFid();
                            AccountManager.getInstance().checkMsAccount(new MsAccountMatcher() {
                                @Override
                                public boolean matches(MsAccount msAccount) {
                                    msAccount.setWfwfid(fid);
                                    return true;
                                }
                            });
                            break;
                        }
                    }
                    // Sent after the save, even when saveDataIfNeeded chose not to write.
                    notifyListeners(InviteCodeListener.Reason.INVITE_LOADED);
                } else {
                    // Any result other than 1 is reported as an error with the server's message.
                    notifyErrorListeners(response.getErrorMsg());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                requesting = false;
                notifyErrorListeners(ErrorUtils.getErrorMessage(appContext, t));
            }
        });
    }

    public void removeListener(LifecycleOwner owner) {
        // Removal is posted rather than done at once, so it happens on the main thread after the
        // current event, e.g. the destroy callback, returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<Map.Entry<LifecycleOwner, InviteCodeListener>> iterator = listeners.entrySet().iterator();
                while (iterator.hasNext()) {
                    // Owners are compared by identity, matching the map key added in addListener.
                    if (iterator.next().getKey() == owner) {
                        iterator.remove();
                        break;
                    }
                }
            }
        });
    }

    public final void saveDataAsync(Context appContext, Account account, InviteCodeData inviteCodeData) {
        // The write runs through SafeRunner.runQuietly with the account captured by the caller,
        // not the one current when this was called.
        SafeRunner.runQuietly(() -> saveToPrefs(account, inviteCodeData, appContext));
    }

    public final void saveDataIfNeeded(Context appContext, Account account, InviteCodeData inviteCodeData) {
        boolean needSave = false;
        // A non-zero hasWfw always stores the server data; otherwise it is stored only when the
        // cache has no codes. Example: hasWfw 0 with two cached codes keeps the cache as is.
        if (inviteCodeData.getHasWfw() != 0) {
            needSave = true;
        } else {
            // 缓存中没有邀请码时才进行数据更新
            InviteCodeData cachedData = getCachedData(appContext);
            if (cachedData == null || cachedData.getList() == null || cachedData.getList().isEmpty()) {
                needSave = true;
            }
        }
        if (needSave) saveDataAsync(appContext, account, inviteCodeData);
    }

    private InviteCodeData loadCachedData(Context context, InviteCodeData result) throws Throwable {
        // The value is first read from the delegate behind AppPrefs.
        String jsonData = AppPrefs.open(context, getCacheKey()).getDelegate().getString(DATA_KEY, null);

        if (CommonUtils2.isBlank(jsonData)) {
            // If the delegate has nothing, the value is read through AppPrefs itself; when found
            // it is copied into the delegate and the AppPrefs entries are cleared, so later reads
            // take the delegate branch.
            jsonData = AppPrefs.open(context, getCacheKey()).getString(DATA_KEY, null);
            if (CommonUtils2.isNotBlank(jsonData)) {
                AppPrefs.open(context, getCacheKey()).getDelegate().edit().putString(DATA_KEY, jsonData).apply();
                AppPrefs.open(context, getCacheKey()).edit().clear().apply();
            }
        }

        if (CommonUtils2.isNotBlank(jsonData)) {
            // The parsed object replaces the empty default; a missing list is set to an empty one
            // so callers still never see null.
            result = JsonUtils.fromJson(jsonData, InviteCodeData.class);
            if (result.getList() == null) {
                result.setList(new ArrayList<>());
            }
        }
        return result;
    }

    private void saveToPrefs(Account account, InviteCodeData inviteCodeData, Context appContext) throws Throwable {
        // Without a puid there is no per-account key to write under.
        if (account == null || CommonUtils2.isBlank(account.getPuid())) return;
        // Data fetched for an account that is no longer current is not written under its key.
        Account current = AccountManager.getInstance().getAccount();
        if (current == null || !Objects.equals(current.getPuid(), account.getPuid())) return;
        String jsonData = JsonUtils.toJson(inviteCodeData);
        // getCacheKey reads the current account, which the check above confirmed is the one the
        // data was saved for.
        AppPrefs.open(appContext, getCacheKey()).getDelegate().edit().putString(DATA_KEY, jsonData).apply();
    }
}
