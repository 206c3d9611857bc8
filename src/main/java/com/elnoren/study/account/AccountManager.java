/*
 * Keeps the app-wide login session. It caches the current account, loading it from AccountStorage
 * or falling back to a guest placeholder, and starts the various login requests through LoginApi.
 * It also sends login, logout and account-update events to registered listeners. Most entry points
 * take a LifecycleOwner and attach an observer, so whatever callback, listener or dialog was
 * stored for that owner is dropped on ON_DESTROY. A shared loggingIn flag is checked before and
 * again inside a lock on the class, which keeps a second login request from starting while one is
 * running. On first creation a one-time migration may wipe stored account data and cookies.
 */
package com.elnoren.study.account;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.log.LogFacade;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfo;
import com.elnoren.study.account.model.AccountInfoMerge;
import com.elnoren.study.account.model.AccountPublic;
import com.elnoren.study.account.model.Controlinfo;
import com.elnoren.study.account.model.CxFanya;
import com.elnoren.study.account.model.CxOpac;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.account.model.MsAccount;
import com.elnoren.study.account.model.MsInfo;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.account.model.UnitConfigInfoPublic;
import com.elnoren.study.account.old.CookieDomainStore;
import com.elnoren.study.account.old.CookieResetInfo;
import com.google.gson.Gson;

import app.sso.CookieUtils;
import app.net2.CookieHandlerImpl;
import app.json.JsonUtils;
import app.storage.EncryptedSharedPreferences;
import app.util4.CommonUtils2;
import app.util4.ResultCallable;
import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

@SuppressLint("RestrictedApi")
public class AccountManager {

    public static final String TAG = "AccountManager";
    public Application application;
    /**
     * Assigned only by createInstanceWith, after the migration has run. It is volatile so the
     * double-checked locking there publishes a fully built object; getInstance returns null until
     * that has happened.
     */
    public static volatile AccountManager instance;
    /**
     * The uid, puid and fid placeholders given to the guest account; isGuest treats an account
     * whose uid or puid equals them as a guest.
     */
    public static final String EMPTY_UID = "";
    public static final String EMPTY_PUID = "";
    public static final String EMPTY_FID = "";

    /**
     * Type codes used both as ids and as bit masks: hasLoginBinding and hasBoundAccount test
     * (flags & type) == type, so 1 and 2 each check a separate bit.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CX_OPAC = 1;
    public static final int TYPE_CX_FANYA = 2;

    public LoginApi api;
    /**
     * May be null when the manager is built through createInstance; checkAccountWithDevice and
     * clearOldAccountData then skip the version checks.
     */
    public LoginUrlProvider appConfig;
    public AccountBridge navigator;

    // 是否在登录过程中
    public boolean loggingIn;

    // 当前登录用户
    public Account account;
    public Account guestAccount;
    /**
     * Built from the current account and its stored microservice info; reloadAccount resets it so
     * it is rebuilt for the new puid.
     */
    public MsAccount msAccount;

    public LoginStateListener loginListener;

    // 登录完成后执行的回调，执行后置空
    public LoginAction successCallback;

    public AccountHandler loginCallback;

    public PendingIntent loginAlarm;

    /**
     * Sticky: once isLoginDisabled sets it to true it stays true until resetSession sets it back
     * to false.
     */
    public boolean loginDisabled;

    // 账号登录、退出时通知的监听者
    public CopyOnWriteArrayList<LoginCallback> accountListeners = new CopyOnWriteArrayList<>();

    // 弹窗对象，登录成功时销毁
    public LinkedHashMap<LifecycleOwner, Dismissible> dialogs = new LinkedHashMap<>();

    public LinkedHashMap<LifecycleOwner, ActionCallback> lifecycleCallbacks = new LinkedHashMap<>();

    /**
     * Preference file and keys used only by clearOldAccountData: KEY_CLEAN5 marks that the
     * migration ran, and KEY_DELETE_COOKIES holds the JSON record of the cookie-file deletion.
     */
    public static final String PREFS_NAME = "clearOldAccountData";
    public static final String KEY_CLEAN5 = "clean5";
    public static final String KEY_DELETE_COOKIES = "deleteCookies";

    public static final String GUEST_NAME = "guest";

    /**
     * Filled by the migration when no account is stored and more than three cookie domains were
     * recorded; clearPendingCookies drains it.
     */
    public List<String> pendingCookies = new ArrayList<>();

    /**
     * Replaced by appConfig.getRedirectUrl() in clearOldAccountData when appConfig is set. With
     * this default, isOldVersion returns true, because major 1 is below 4.
     */
    public String version = "1.0";
    /**
     * Set by the migration so that the next checkAccountWithDevice runs once even with no stored
     * account; that method resets it on first use.
     */
    public boolean pendingCookieReset;

    public static final int RETRY_LIMIT = 3;
    /**
     * The most recent checker started by checkAccountWithDevice, kept so a later call can switch
     * on its error display.
     */
    public DefaultLoginCallback accountChecker;
    public LoginFlowController store;
    public ListenerDispatcher cacheStore;

    public AccountDispatcher sessionStore;

    /**
     * Returns null until createInstance or createInstanceWith has run.
     */
    public static AccountManager getInstance() {
        return instance;
    }

    public static AccountManager createInstance(Application app, AccountBridge bridge) {
        return createInstanceWith(app, bridge, null);
    }

    /**
     * Double-checked locking: only the first call builds the manager, and later calls return it
     * unchanged, ignoring their arguments. The migration runs before the instance is published, so
     * no caller can see it before clearOldAccountData finishes.
     */
    public static AccountManager createInstanceWith(final Application app, final AccountBridge bridge, LoginUrlProvider config) {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    AccountManager created = new AccountManager(app, bridge, config);
                    created.clearOldAccountData();
                    instance = created;
                }
            }
        }
        return instance;
    }

    /**
     * Builds the collaborators only; the migration is run by createInstanceWith, not by this
     * constructor.
     */
    public AccountManager(final Application app, AccountBridge bridge, LoginUrlProvider config) {
        this.application = app;
        this.navigator = bridge;
        this.appConfig = config;
        store = new LoginFlowController();
        cacheStore = new ListenerDispatcher();
        sessionStore = new AccountDispatcher();
        api = new LoginApi();
    }

    /**
     * 打开登录页面，登录成功后执行 restoreIntent
     */
    public void loginWithCallback(final String actionName, final int forceLogin, final LifecycleOwner owner, final LoginAction restoreIntent) {
        // Returns without storing anything when the owner is missing or already destroyed, or when
        // actionName is blank; restoreIntent is then never run.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (CommonUtils2.isBlank(actionName)) {
            return;
        }

        successCallback = restoreIntent;
        // On destroy, the pending action is cleared only if it is still this request's; if a newer
        // request replaced it in the meantime, the newer one survives.
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (successCallback == restoreIntent) {
                        successCallback = null;
                    }
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        navigator.showError(actionName, forceLogin);
    }

    public void loginWithDefaultType(final String actionName, LifecycleOwner owner, LoginAction restoreIntent) {
        // Uses 2 as the forceLogin value passed on to navigator.showError.
        loginWithCallback(actionName, 2, owner, restoreIntent);
    }

    /**
     * Only one handler is held. The observer clears it on destroy only if it has not been
     * replaced, and it removes itself only in that case.
     */
    public void setLoginCallbackFor(final LifecycleOwner owner, AccountHandler loginCallback) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        this.loginCallback = loginCallback;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {

            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY && AccountManager.this.loginCallback == loginCallback) {
                    AccountManager.this.loginCallback = null;
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }

    /**
     * Stores the listener, which is cleared on destroy if still current, then sends the captcha
     * request. Its reply goes to LoginStateResponseHandler together with cacheStore.
     */
    public void checkLoginState(final LifecycleOwner owner, String account, String code, String extra, final LoginStateListener listener) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        loginListener = listener;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {

            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (loginListener == listener) {
                        loginListener = null;
                    }
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        api.requestCaptcha(account, code, extra, new LoginStateResponseHandler(application, cacheStore));
    }

    /**
     * 获取当前登录账号；未登录时返回游客账号
     */
    public Account getAccount() {
        // Tries the stored account first. If none exists, the guest object is cached in the same
        // field, so this method never returns null.
        if (account == null) {
            account = AccountStorage.getAccount(application);
        }
        if (account == null) {
            account = getGuestAccount();
        }
        return account;
    }

    public final Account getGuestAccount() {
        if (guestAccount == null) {
            guestAccount = new Account();
            guestAccount.setUid(EMPTY_UID);
            guestAccount.setPuid(EMPTY_PUID);
            guestAccount.setFid(EMPTY_FID);
            guestAccount.setName(GUEST_NAME);
        }
        return guestAccount;
    }

    /**
     * 获取对外提供的部分账号数据
     */
    public AccountPublic getAccountPublic() {
        AccountPublic accountPublic = new AccountPublic();
        if (!isGuest()) {
            Account account = getAccount();
            accountPublic.setName(account.getName());
            accountPublic.setNick(account.getNick());
            accountPublic.setDept(account.getDept());
            accountPublic.setPic(account.getPic());
            accountPublic.setSex(account.getSex());
            accountPublic.setSchoolname(account.getSchoolname());
            accountPublic.setRoleid(account.getRoleid());
            accountPublic.setDxfid(account.getDxfid());
            accountPublic.setFid(account.getFid());
            accountPublic.setInvitecode(account.getInvitecode());
            accountPublic.setPuid(account.getPuid());
            accountPublic.setUid(account.getUid());
            accountPublic.setUname(account.getUname());
            accountPublic.setOpenid4(account.getOpenid4());
            accountPublic.setOpenid4dxfid(account.getOpenid4dxfid());
            accountPublic.setOpenid4fid(account.getOpenid4fid());
            List<UnitConfigInfoPublic> publicInfos = new ArrayList<>();
            List<UnitConfigInfo> unitConfigInfos = account.getUnitConfigInfos();
            if (unitConfigInfos != null) {
                for (UnitConfigInfo unitConfigInfo : unitConfigInfos) {
                    UnitConfigInfoPublic publicInfo = new UnitConfigInfoPublic();
                    publicInfo.setFid(unitConfigInfo.getFid());
                    publicInfo.setSchoolname(unitConfigInfo.getSchoolname());
                    publicInfo.setUname(unitConfigInfo.getUname());
                    publicInfos.add(publicInfo);
                }
            }
            accountPublic.setUnitConfigInfos(publicInfos);
        }
        return accountPublic;
    }

    public long getCacheTime() {
        return AccountStorage.getLastLoginTime(application);
    }

    /**
     * 重新加载账号缓存数据
     */
    public final void reloadAccount() {
        // Clearing both caches before calling getAccount forces a fresh read from storage, and a
        // fresh MsAccount for whichever account that yields.
        account = null;
        msAccount = null;
        account = getAccount();
    }

    public void checkAccountValidity() {
        checkAccount(true);
    }

    public void checkAccount(boolean showError) {
        checkAccountWithDevice(showError, null);
    }

    @MainThread
    public void loginIfNeeded(LifecycleOwner owner, LoginAction restoreIntent) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (isLoginDisabled()) {
            successCallback = null;
            if (restoreIntent != null) {
                restoreIntent.run();
            }
        } else {
            successCallback = restoreIntent;
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {

                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        if (successCallback == restoreIntent) {
                            successCallback = null;
                        }
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
            navigator.restart();

        }
    }

    /**
     * @return 是否在登录过程中
     */
    public boolean isLoggingIn() {
        return loggingIn;
    }

    /**
     * @return uid 或 puid 为空时返回 true
     */
    public boolean isGuest() {
        final Account account = getAccount();
        // Because getAccount falls back to the guest placeholder, an account counts as a guest
        // when either id is null or equals the placeholder.
        return account.getUid() == null || account.getPuid() == null || Objects.equals(account.getUid(), EMPTY_UID) || Objects.equals(account.getPuid(), EMPTY_PUID);
    }

    /**
     * 保存的 puid 与保存的账号一致时置为 true
     */
    public boolean isLoginDisabled() {
        // Once set, the flag short-circuits. While a login is in progress storage is not read and
        // the current flag is returned. Otherwise, if the stored puid is "p1" and the stored
        // account's puid is also "p1", the flag becomes true and stays true until resetSession.
        if (loginDisabled) {
            return true;
        }
        if (isLoggingIn()) {
            return loginDisabled;
        }
        String puid = AccountStorage.getAccountPuid(application);
        if (CommonUtils2.isNotBlank(puid)) {
            final Account account = AccountStorage.getAccount(application);
            if (account != null) {
                if (Objects.equals(account.getPuid(), puid)) {
                    loginDisabled = true;
                }
            }
        }
        return loginDisabled;
    }

    public boolean hasLoginBinding(int type) {
        if (!isGuest()) {
            // Bit test on loginId: a loginId of 3 passes for both TYPE_CX_OPAC (1) and
            // TYPE_CX_FANYA (2); a loginId of 2 passes only for TYPE_CX_FANYA.
            if ((getAccount().getLoginId() & type) == type) {
                return true;
            }
        }
        return false;
    }

    public boolean hasBoundAccount(int type) {
        if (isGuest()) {
            return false;
        }
        // The same bit test as hasLoginBinding, applied to the boundaccount flags instead of
        // loginId.
        return (getAccount().getBoundaccount() & type) == type;
    }

    public AccountInfoMerge getAccountInfoMerge(String typeName) {
        // A guest gets an empty result. A blank typeName puts the whole account in jsonString and
        // leaves every other field unset. "cx_opac" and "cx_fanya" copy that section's login
        // fields, and any other name leaves the result empty.
        AccountInfoMerge accountInfoMerge = new AccountInfoMerge();

        if (!isGuest()) {
            if (CommonUtils2.isBlank(typeName)) {
                accountInfoMerge.setJsonString(new Gson().toJson(getAccount()));
            } else {
                if (Objects.equals(typeName, "cx_opac")) {
                    AccountInfo accountInfo = getAccount().getAccountInfo();
                    if (accountInfo != null) {
                        CxOpac cxOpac = accountInfo.getCx_opac();
                        if (cxOpac != null) {
                            accountInfoMerge.setId(cxOpac.getLoginId());
                            accountInfoMerge.setBoundUrl(cxOpac.getBoundUrl());
                            accountInfoMerge.setLoginUrl(cxOpac.getLoginUrl());
                            accountInfoMerge.setTipTitle(cxOpac.getTiptitle());
                            accountInfoMerge.setTipUname(cxOpac.getTipuname());
                            accountInfoMerge.setTipPwd(cxOpac.getTippwd());
                            // The opac section is serialised with JsonUtils, while the fanya
                            // branch below uses Gson.
                            accountInfoMerge.setJsonString(JsonUtils.toJson(cxOpac));
                        }
                    }
                } else if (Objects.equals(typeName, "cx_fanya")) {
                    AccountInfo accountInfo = getAccount().getAccountInfo();
                    if (accountInfo != null) {
                        CxFanya cxFanya = accountInfo.getCx_fanya();
                        if (cxFanya != null) {
                            accountInfoMerge.setId(cxFanya.getLoginId());
                            accountInfoMerge.setBoundUrl(cxFanya.getBoundUrl());
                            accountInfoMerge.setLoginUrl(cxFanya.getLoginUrl());
                            accountInfoMerge.setTipTitle(cxFanya.getTiptitle());
                            accountInfoMerge.setTipUname(cxFanya.getTipuname());
                            accountInfoMerge.setTipPwd(cxFanya.getTippwd());
                            accountInfoMerge.setJsonString(new Gson().toJson(cxFanya));
                        }
                    }
                }
            }
        }

        return accountInfoMerge;
    }

    public AccountInfoMerge getAccountInfoMergeByType(int loginType) {
        // Types other than 1 and 2 leave typeName blank, so getAccountInfoMerge returns the whole
        // account as JSON rather than an empty result.
        String typeName = "";
        if (loginType == TYPE_CX_OPAC) {
            typeName = "cx_opac";
        } else if (loginType == TYPE_CX_FANYA) {
            typeName = "cx_fanya";
        }

        return getAccountInfoMerge(typeName);
    }

    public String getAccountTypeName(int type) {
        String typeName = "";
        if (type == TYPE_CX_OPAC) {
            typeName = "cx_opac";
        } else if (type == TYPE_CX_FANYA) {
            typeName = "cx_fanya";
        }
        return typeName;
    }

    /**
     * The inverse of getAccountTypeName; any unmatched string, null included, maps to TYPE_NONE.
     */
    public int getAccountTypeId(String accountType) {
        int accountTypeId = TYPE_NONE;
        if (Objects.equals(accountType, "cx_opac")) {
            accountTypeId = TYPE_CX_OPAC;
        } else if (Objects.equals(accountType, "cx_fanya")) {
            accountTypeId = TYPE_CX_FANYA;
        }
        return accountTypeId;
    }

    /**
     * 根据单位配置中的镜像域名判断
     */
    public boolean isUnitValid(UnitConfigInfo unitConfigInfo) {
        // A null unit or mirror gives false. Otherwise the result is whatever
        // CommonUtils2.anyBlank returns for the six mirror domains.
        if (unitConfigInfo != null) {
            Mirror mirror = unitConfigInfo.getMirror();
            if (mirror != null) {
                String[] ps = {
                        mirror.getStatisticalWebDomain(),
                        mirror.getPassport2Domain(),
                        mirror.getCourseDomain(),
                        mirror.getFanyaAppDomain(),
                        mirror.getStudyStatisticalDomain(),
                        mirror.getMoocDomain(),
                };
                return CommonUtils2.anyBlank(ps);
            }
        }
        return false;
    }

    public UnitConfigInfo getCurrentUnitConfig() {
        // A non-empty list is searched in order and the first unit passing isUnitValid wins; the
        // single unitConfigInfo field is only consulted when the list is null or empty. Returns
        // null if nothing passes.
        List<UnitConfigInfo> unitConfigInfos = getAccount().getUnitConfigInfos();
        if (unitConfigInfos != null && !unitConfigInfos.isEmpty()) {
            for (UnitConfigInfo unitConfigInfo : unitConfigInfos) {
                if (isUnitValid(unitConfigInfo)) {
                    return unitConfigInfo;
                }
            }
        } else {
            UnitConfigInfo unitConfigInfo = getAccount().getUnitConfigInfo();
            if (isUnitValid(unitConfigInfo)) {
                return unitConfigInfo;
            }
        }

        return null;
    }


    public boolean hasValidUnit() {
        // Uses the same lookup order as getCurrentUnitConfig, so the two stay consistent: this
        // returns true exactly when that one returns a unit.
        List<UnitConfigInfo> unitConfigInfos = getAccount().getUnitConfigInfos();
        if (unitConfigInfos != null && !unitConfigInfos.isEmpty()) {
            for (UnitConfigInfo unitConfigInfo : unitConfigInfos) {
                if (isUnitValid(unitConfigInfo)) {
                    return true;
                }
            }
        } else {
            UnitConfigInfo unitConfigInfo = getAccount().getUnitConfigInfo();
            if (isUnitValid(unitConfigInfo)) {
                return true;
            }
        }
        return false;
    }

    public String getWebCourseUrl2(String fid) {
        if (CommonUtils2.isBlank(fid)) {
            return "";
        }
        List<UnitConfigInfo> unitConfigInfos = getAccount().getUnitConfigInfos();
        if (unitConfigInfos != null && !unitConfigInfos.isEmpty()) {
            for (UnitConfigInfo unitConfigInfo : unitConfigInfos) {
                // Appending "" turns the unit's fid into a string, so the string argument "123"
                // matches a numeric fid of 123; a unit that matches but has a blank URL is
                // skipped, and the search goes on.
                if (!Objects.equals(fid, unitConfigInfo.getFid() + "")) {
                    continue;
                }
                String webCourseUrl = unitConfigInfo.getWebCourseUrl();
                if (CommonUtils2.isNotBlank(webCourseUrl)) {
                    return webCourseUrl;
                }
            }
        } else {
            // When the list is empty, the single unit's URL is returned as is, without comparing
            // its fid or checking whether it is blank.
            UnitConfigInfo unitConfigInfo = getAccount().getUnitConfigInfo();
            if (unitConfigInfo != null) {
                return unitConfigInfo.getWebCourseUrl();
            }
        }
        return "";
    }

    public String getDisplayName() {
        if (!isGuest()) {
            Account account = getAccount();
            // Main type 1 always yields the email and 2 always yields the phone, even if blank;
            // other types use the first non-blank of uname, email and phone. A guest, or an
            // account with none of these set, gives an empty string.
            if (account.getMaintype() == 1) {
                return account.getEmail();
            }
            if (account.getMaintype() == 2) {
                return account.getPhone();
            }
            if (CommonUtils2.isNotBlank(account.getUname())) {
                return account.getUname();
            }
            if (CommonUtils2.isNotBlank(account.getEmail())) {
                return account.getEmail();
            }
            if (CommonUtils2.isNotBlank(account.getPhone())) {
                return account.getPhone();
            }
        }
        return "";
    }

    public AccountHandler getLoginCallback() {
        return loginCallback;
    }

    @MainThread
    public void addAccountListener(@Nullable LifecycleOwner owner, final LoginCallback callback) {
        // A null callback is ignored. With a null owner the listener stays registered until
        // removeAccountListener is called. Adding the same callback twice notifies it twice, and
        // remove drops only one copy.
        if (callback == null) {
            return;
        }
        if (owner != null) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {

                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeAccountListener(callback);
                        owner.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
        accountListeners.add(callback);
    }

    @MainThread
    public void removeAccountListener(LoginCallback callback) {
        accountListeners.remove(callback);
    }

    @MainThread
    public void loginWithAccount(final LifecycleOwner owner, String account, String password, String code, LoginFlowListener listener) {
        // Goes through loginWithFid with a null fid, so loginType is 1; loginWithMobile does the
        // same with loginType 2.
        loginWithFid(owner, null, account, password, code, listener);
    }

    @MainThread
    public void loginWithMobile(final LifecycleOwner owner, String account, String password, String code, LoginFlowListener listener) {
        loginWithPassword(owner, null, account, password, code, listener);
    }

    @MainThread
    public void loginWithFid(final LifecycleOwner owner, @Nullable String fid, String account, String password, String code, LoginFlowListener listener) {
        PassportParams params = new PassportParams();
        params.fid = fid;
        params.account = account;
        params.countryCode = password;
        params.password = code;
        params.loginType = 1;
        loginInternal(owner, params, listener);
    }

    @MainThread
    public void loginWithPassword(final LifecycleOwner owner, @Nullable String fid, String account, String password, String code, LoginFlowListener listener) {
        PassportParams params = new PassportParams();
        params.fid = fid;
        params.account = account;
        params.countryCode = password;
        params.password = code;
        params.loginType = 2;
        loginInternal(owner, params, listener);
    }

    public void loginWithDeviceInfo(String type, int retryCode) {
        // Uses the same double check as the other login entries: the flag is set inside the class
        // lock before the request, so concurrent callers return early. The reply goes to
        // LoginTypeCallback, which is given retryCode.
        if (isLoggingIn()) {
            return;
        }
        synchronized (AccountManager.class) {
            if (isLoggingIn()) {
                return;
            }
            // 更改login标识
            setLoggingIn(true);
            String deviceInfo = navigator.getDeviceInfo();
            api.loginWithUrl(type, deviceInfo, new LoginTypeCallback(application, sessionStore, retryCode));
        }
    }

    @MainThread
    public void notifyAccountChanged() {
        // Called from onLoginSuccess; it invokes onFailure on each listener. Each call is wrapped
        // in SafeRunner.runQuietly, so one throwing listener does not stop the rest.
        for (final LoginCallback callback : accountListeners) {
            if (callback != null) {
                SystemClock.elapsedRealtime();
                SafeRunner.runQuietly(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        callback.onFailure();
                    }
                });
            }
        }
    }

    @MainThread
    public void notifyAccountLoggedIn() {
        // The counterpart used by onLoginSuccessWithClient; it invokes onSuccess on each listener,
        // with the same per-listener guarding.
        for (final LoginCallback callback : accountListeners) {
            if (callback != null) {
                SystemClock.elapsedRealtime();
                SafeRunner.runQuietly(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        callback.onSuccess();
                    }
                });
            }
        }
    }

    public void logout() {
        LogFacade.createWriter().d(TAG, "logout\n" + getStackTraceString());
        // Clearing the pending action keeps a post-login step from a login that never finished
        // from running after the next login.
        successCallback = null;

        // The three stages run in their own runQuietly blocks, so a failure while notifying or
        // clearing still lets the later stages run. Listeners get onSkip before the data is
        // removed and onCancel after.
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                notifyLogoutStart();
            }
        });

        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // 清除账号数据和cookie
                resetSession();
                // Storage is cleared before reloadAccount, so the reload finds no stored account
                // and the cache falls back to the guest.
                AccountStorage.clearAll(application);
                reloadAccount();
                CookieUtils.clearCookies(null);
            }
        });

        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                notifyLogoutEnd();
            }
        });
    }

    public void openDefaultLogin() {
        if (navigator != null) {
            navigator.saveCredentials(null, AccountUrls.bindAccountUrl());
        }
    }

    public void openFidLogin() {
        if (navigator != null) {
            navigator.saveCredentials(null, AccountUrls.openIdLoginUrl(getAccount().getFid()));
        }

    }

    /**
     * Synchronized so two threads cannot build it at once. getAccount never returns null, so a
     * guest also gets an MsAccount, keyed by its placeholder puid; the result stays cached until
     * reloadAccount.
     */
    public synchronized MsAccount getMsAccount() {
        if (msAccount == null) {
            final Account account = getAccount();
            if (account != null) {
                final MsInfo msInfo = AccountStorage.getMicroserviceInfo(application, account.getPuid());
                msAccount = new MsAccount();
                msAccount.setWfwfid(msInfo.getWfwfid());
                msAccount.setFid(account.getFid());
                msAccount.setPuid(account.getPuid());
                msAccount.setNick(account.getNick());
            }
        }
        return msAccount;
    }

    public void checkMsAccount(final MsAccountMatcher matcher) {
        // Any exception, including one thrown by the matcher, is swallowed by runQuietly. When the
        // matcher accepts the cached MsAccount, only its wfwfid is saved, as MsInfo JSON under the
        // puid.
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                if (matcher != null) {
                    MsAccount msAccount = getMsAccount();
                    if (msAccount != null && matcher.matches(msAccount)) {
                        MsInfo msInfo = new MsInfo();
                        msInfo.setWfwfid(msAccount.getWfwfid());
                        AccountStorage.saveMicroserviceAccount(application, msAccount.getPuid(), JsonUtils.toJson(msInfo));
                    }
                }
            }
        });
    }

    /**
     * editor 修改了账号时保存账号并通知回调
     */
    public void updateAccount(final AccountMatcher editor) {
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // The editor receives the cached account object itself. If it returns true and the
                // account is not a guest, that same object is saved and the lifecycle callbacks
                // run; account listeners are not notified.
                if (editor != null && editor.matches(getAccount()) && !isGuest()) {
                    AccountStorage.saveAccountJson(application, new Gson().toJson(getAccount()));
                    notifyLifecycleCallbacks();
                }
            }
        });
    }

    public void loginWithPassportResult(PassportResult result) {
        // Does not check or set loggingIn itself; the cookie path of loginInternal calls it while
        // already holding the flag.
        String deviceInfo = navigator.getDeviceInfo();
        api.loginByUrl(result.getUrl(), deviceInfo, new LoginResponseHandler(application, store));
    }

    public final void loginInternal(final LifecycleOwner owner, final PassportParams params, LoginFlowListener listener) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        // The quick check avoids adding an observer when a login is already running. The check
        // repeated inside the lock is the one that decides whether this call goes ahead.
        if (isLoggingIn()) {
            return;
        }
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {

            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    // Detaching the listener on destroy keeps login results from reaching a
                    // destroyed screen.
                    store.setListener(null);
                }
            }
        });
        if (isLoggingIn()) {
            return;
        }
        synchronized (AccountManager.class) {
            if (isLoggingIn()) {
                return;
            }
            setLoggingIn(true);

            // Cookies are cleared before any request so the new session cannot mix with cookies
            // left from the previous one; store then gets the new listener and onCancel.
            CookieUtils.clearCookies(null);
            store.setListener(listener);
            store.onCancel();

            switch (params.loginBy) {
                case 0: {
                    api.loginWithPassport(params.fid, params.account, params.countryCode, params.password, params.loginType,
                            new PassportTypeResponseHandler(application, store, params.account));
                }
                break;
                case 1: {
                    // The raw cookie string is split on ';' and each piece is parsed against the
                    // SSO base URL, so "a=1;b=2" becomes two cookies. They are saved before the
                    // login request so that request carries them.
                    String[] cookies = params.params2.cookies == null ? null : params.params2.cookies.split(";");
                    List<Cookie> cookieList = new ArrayList<>();
                    HttpUrl httpUrl = HttpUrl.parse("https://sso.example/");
                    if (cookies != null) {
                        for (String cookie : cookies) {
                            cookieList.add(Cookie.parse(httpUrl, cookie));
                        }
                    }
                    new CookieHandlerImpl().saveCookies(httpUrl, cookieList);
                    PassportResult passportResult = new PassportResult();
                    passportResult.setUrl("https://sso.example/apis/login/userLogin.do");
                    loginWithPassportResult(passportResult);
                }
                break;
                case 2: {
                    // Switching accounts sends the switchInfo string to the API; the reply is
                    // handled by PassportResponseHandler rather than the typed handler used for
                    // case 0.
                    api.switchPassportAccount(params.params3.switchInfo, new PassportResponseHandler(application, store));
                }
                break;
            }
        }

    }

    public void clearCallback() {
        successCallback = null;
    }

    public LoginStateListener getLoginListener() {
        return loginListener;
    }

    /**
     * Chooses the cookie branch of loginInternal by setting loginBy to 1.
     */
    public void loginWithCookies(final LifecycleOwner owner, String cookies, LoginFlowListener listener) {
        PassportParams params = new PassportParams();
        params.loginBy = 1;
        params.params2 = new PassportParams.Params2();
        params.params2.cookies = cookies;
        loginInternal(owner, params, listener);
    }

    public void refreshLoginStatus() {
        // Builds the SSO login URL with the current puid and the navigator's account id as query
        // parameters; the check runs with error display off.
        String url = HttpUrl.parse("https://sso.example/apis/login/userLogin.do").newBuilder()
                .addQueryParameter("puid", getAccount().getPuid())
                .addQueryParameter("hddInfo", navigator.getAccountId())
                .build().toString();
        checkAccountWithDevice(false, url);
    }

    public void switchAccount(LifecycleOwner owner, String switchInfo, LoginFlowListener listener) {
        PassportParams params = new PassportParams();
        params.loginBy = 2;
        params.params3 = new PassportParams.Params3();
        params.params3.switchInfo = switchInfo;
        loginInternal(owner, params, listener);
    }

    public void loginIfNotBound(int bindFid, final LifecycleOwner owner, LoginAction restoreIntent) {
        // restoreIntent is called without a null check when the binding bit is already set.
        // Otherwise the login URL for the type is looked up, with forceLogin 2 for opac and 3 for
        // every other type. If that URL is blank, nothing happens and restoreIntent never runs.
        if (hasLoginBinding(bindFid)) {
            restoreIntent.run();
            return;
        }
        String url = getAccountInfoMergeByType(bindFid).getLoginUrl();
        if (CommonUtils2.isNotBlank(url)) {
            if (bindFid == TYPE_CX_OPAC) {
                loginWithCallback(url, 2, owner, restoreIntent);
            } else {
                loginWithCallback(url, 3, owner, restoreIntent);
            }
        }
    }

    @MainThread
    public void addLifecycleCallback(final LifecycleOwner owner, final ActionCallback callback) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || callback == null) {
            return;
        }

        // The observer is added only the first time an owner is seen; a later call for the same
        // owner just replaces its callback, so no second observer piles up.
        if (!lifecycleCallbacks.containsKey(owner)) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {

                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeLifecycleCallback(owner);
                        owner.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
        lifecycleCallbacks.put(owner, callback);

    }

    @MainThread
    public final void notifyLifecycleCallbacks() {
        // Iterating over a copy lets a callback remove its own entry, for example by being
        // destroyed, without breaking the loop; callbacks run in insertion order.
        LinkedHashMap<LifecycleOwner, ActionCallback> callbacks = new LinkedHashMap<>(lifecycleCallbacks);
        for (Iterator<Map.Entry<LifecycleOwner, ActionCallback>> it = callbacks.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<LifecycleOwner, ActionCallback> entry = it.next();
            final ActionCallback action = entry.getValue();
            if (action != null) {
                SafeRunner.runQuietly(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        action.execute();
                    }
                });
            }
        }
    }

    @MainThread
    public void removeLifecycleCallback(LifecycleOwner owner) {
        lifecycleCallbacks.remove(owner);
    }

    public void onLoginSuccess(Account data) {
        LogFacade.createWriter().d(TAG, "login success");
        // Open login dialogs are dismissed first, before any state changes.
        getInstance().dismissAllDialogs();

        // Null sub-objects are replaced with empty ones, so later chains such as
        // getAccountInfo().getCx_fanya() do not meet a null.
        if (data.getUnitConfigInfo() == null) {
            data.setUnitConfigInfo(new UnitConfigInfo());
        }

        if (data.getAccountInfo() == null) {
            data.setAccountInfo(new AccountInfo());
        }

        if (data.getAccountInfo().getCx_fanya() == null) {
            data.getAccountInfo().setCx_fanya(new CxFanya());
        }

        if (data.getControlinfo() == null) {
            data.setControlinfo(new Controlinfo());
        }

        // Saving the JSON and the matching puid means that, after reloadAccount, getAccount
        // returns this account and isLoginDisabled becomes true.
        AccountStorage.saveAccountJson(application, JsonUtils.toJson(data));
        AccountStorage.saveAccountPuid(application, data.getPuid());
        reloadAccount();
        // The flag is cleared before listeners and the pending action run, so they can start
        // another login.
        getInstance().setLoggingIn(false);
        notifyAccountChanged();
        LogFacade.createWriter().d(TAG, "login completed");
        // The pending action runs once and is then cleared; if it throws, the field is not cleared
        // and the exception reaches the caller.
        if (successCallback != null) {
            successCallback.run();
        }
        successCallback = null;
    }

    /**
     * 新账号没有 clientId 时沿用当前账号的 clientId
     */
    public void onLoginSuccessWithClient(Account data) {
        LogFacade.createWriter().d(TAG, "login success");
        getInstance().dismissAllDialogs();

        if (data.getUnitConfigInfo() == null) {
            data.setUnitConfigInfo(new UnitConfigInfo());
        }

        if (data.getAccountInfo() == null) {
            data.setAccountInfo(new AccountInfo());
        }

        if (data.getAccountInfo().getCx_fanya() == null) {
            data.getAccountInfo().setCx_fanya(new CxFanya());
        }

        if (data.getControlinfo() == null) {
            data.setControlinfo(new Controlinfo());
        }

        // The client id is taken from the cached account field as it was before the reload, which
        // may be the guest object if no account was cached.
        if (data.getClientId() == null) {
            if (account != null) {
                data.setClientId(account.getClientId());
            }
        }

        AccountStorage.saveAccountJson(application, JsonUtils.toJson(data));
        AccountStorage.saveAccountPuid(application, data.getPuid());
        reloadAccount();
        getInstance().setLoggingIn(false);
        notifyAccountLoggedIn();
        LogFacade.createWriter().d(TAG, "login completed");
        if (successCallback != null) {
            successCallback.run();
        }
        successCallback = null;
    }

    public void redirectToLogin(int bindFid) {
        // Does the same lookup as loginIfNotBound but with no follow-up action, since
        // openLoginPageWithType clears the pending one.
        if (!hasLoginBinding(bindFid)) {
            String url = getAccountInfoMergeByType(bindFid).getLoginUrl();
            if (CommonUtils2.isNotBlank(url)) {
                if (bindFid == TYPE_CX_OPAC) {
                    openLoginPageWithType(url, 2);
                } else {
                    openLoginPageWithType(url, 3);
                }
            }
        }
    }

    public void setLoggingIn(boolean loggingIn) {
        this.loggingIn = loggingIn;
    }

    @MainThread
    public void goToLogin() {
        // The pending action is dropped even when login is disabled and no login screen is opened.
        successCallback = null;
        if (isLoginDisabled()) {
            return;
        }
        if (navigator != null) {
            navigator.restart();
        }
    }

    public void checkAccountWithDevice(boolean showError, String url) {
        // Returns early when no account is stored, unless the migration set pendingCookieReset;
        // that flag is consumed here, so only the first call after migration gets past.
        if (AccountStorage.getAccount(application) == null && !pendingCookieReset) {
            return;
        }
        pendingCookieReset = false;
        // For an old version with three or fewer SSO cookies, the navigator clears the account and
        // no check request is sent.
        if (appConfig != null && isOldVersion(version)) {
            if (CookieUtils.getCookies("https://sso.example/").size() <= 3) {
                navigator.clearAccount();
                return;
            }
        }
        // Starts a check only when no login is running, using the same double check inside the
        // class lock.
        if (!isLoggingIn()) {
            synchronized (AccountManager.class) {
                if (!isLoggingIn()) {
                    // 更改login标识
                    setLoggingIn(true);

                    accountChecker = new DefaultLoginCallback(application, sessionStore, 1);
                    accountChecker.setShowError(showError);
                    api.loginUser(accountChecker, navigator.getDeviceInfo(), url);
                }
            }
        }

        // Runs even when no new check was started, so a call with showError true turns on error
        // display for the check already in flight; a false value never turns it off.
        if (accountChecker != null && showError) {
            accountChecker.setShowError(true);
        }
    }

    public boolean hasFanyaBinding() {
        return hasBoundAccount(TYPE_CX_FANYA);
    }

    public boolean hasOpacBinding() {
        return hasBoundAccount(TYPE_CX_OPAC);
    }

    public boolean hasFanyaLogin() {
        return hasLoginBinding(TYPE_CX_FANYA);
    }

    public boolean hasOpacLogin() {
        return hasLoginBinding(TYPE_CX_OPAC);
    }

    public void switchLoginMode(int mode) {
        // Mode 1 opens the fid-based login and mode 2 the default binding login; any other value
        // does nothing.
        if (mode == TYPE_CX_OPAC) {
            openFidLogin();
        } else if (mode == TYPE_CX_FANYA) {
            openDefaultLogin();
        }
    }

    public AccountBridge getNavigator() {
        return navigator;
    }

    public void scheduleLoginAlarm(long when) {
        // when is a delay in milliseconds added to elapsed realtime: 60000 schedules the broadcast
        // about a minute from now. Any earlier alarm is cancelled first, so at most one stays
        // scheduled.
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(application.ALARM_SERVICE);
        if (loginAlarm != null) {
            alarmManager.cancel(loginAlarm);
            loginAlarm = null;
        }
        Intent intent = new Intent(application, LoginAlarmReceiver.class);
        // Request code 0 and flags 0 are used; an ELAPSED_REALTIME alarm does not wake a sleeping
        // device.
        loginAlarm = PendingIntent.getBroadcast(application, 0, intent, 0);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + when, loginAlarm);
    }

    public void cancelLoginAlarm() {
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(application.ALARM_SERVICE);
        if (loginAlarm != null) {
            alarmManager.cancel(loginAlarm);
            loginAlarm = null;
        }
    }

    public void addDialog(final LifecycleOwner owner, final Dismissible dialog) {
        // Stores at most one dialog per owner, and a replaced dialog is not dismissed. Each call
        // adds a new observer, which removes the owner's entry on destroy.
        if (owner == null || dialog == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        dialogs.put(owner, dialog);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {

            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {

                    dialogs.remove(source);
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }

    public void dismissAllDialogs() {
        // Each dismiss is guarded so one failure does not skip the rest. The map is emptied
        // afterwards whether or not the dismissals succeeded.
        for (final Dismissible dialog : dialogs.values()) {
            if (dialog != null) {
                SafeRunner.runQuietly(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        dialog.dismiss();
                    }
                });
            }
        }
        dialogs.clear();
    }

    public void openLoginPageWithType(String target, int retryCode) {
        successCallback = null;
        if (CommonUtils2.isNotBlank(target)) {
            navigator.showError(target, retryCode);
        }
    }

    public void loginWithDeviceParams(final LifecycleOwner owner, Map<String, String> params, LoginFlowListener listener) {
        // Returns early if a login is already running. Unlike loginInternal, this observer only
        // removes itself on destroy and never detaches the store listener.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || isLoggingIn()) {
            return;
        }
        successCallback = null;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        if (isLoggingIn()) {
            return;
        }
        synchronized (AccountManager.class) {
            if (isLoggingIn()) {
                return;
            }
            store.onCancel();
            setLoggingIn(true);
            CookieUtils.clearCookies(null);
            store.setListener(listener);
            String deviceInfo = navigator.getDeviceInfo();
            // The caller's map is modified in place: the device info is added under "data" before
            // the map is sent.
            if (deviceInfo != null) {
                params.put("data", deviceInfo);
            }
            api.loginWithFysso(params, new PassportTypeResponseHandler(application, store));
        }
    }

    public void openLoginPage(String target) {
        // Clears the pending action even when the target is blank and the navigator is not called.
        successCallback = null;
        if (CommonUtils2.isNotBlank(target)) {
            navigator.saveToken(target);
        }
    }

    public LoginFlowController getStore() {
        return store;
    }

    /**
     * 当前线程的调用栈，用于日志
     */
    public final String getStackTraceString() {
        // The captured trace includes the getStackTrace and getStackTraceString frames themselves;
        // logout writes it to its debug log.
        StringBuilder builder = new StringBuilder();
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (StackTraceElement traceElement : stackTrace) {
                builder.append(traceElement.toString()).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    public Intent getLoginIntent() {
        return navigator != null ? navigator.buildIntent() : null;
    }

    /**
     * 删除迁移时暂存的旧cookie
     */
    public synchronized void clearPendingCookies() {
        // The list is copied and cleared while holding the lock, so only the first call after
        // migration sends a delete; later calls find it empty.
        List<String> cookies = new ArrayList<>();
        cookies.addAll(pendingCookies);
        pendingCookies.clear();
        if (!cookies.isEmpty()) {
            CookieUtils.deleteCookies("https://sso.example/", cookies);
        }
    }

    @MainThread
    public void notifyLogoutStart() {
        // Invokes onSkip on each listener; logout calls it before any data is cleared.
        for (final LoginCallback callback : accountListeners) {
            if (callback != null) {
                SafeRunner.runQuietly(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        callback.onSkip();
                    }
                });
            }
        }
    }

    @MainThread
    public void notifyLogoutEnd() {
        // Invokes onCancel on each listener; logout calls it after data and cookies are cleared.
        for (final LoginCallback callback : accountListeners) {
            if (callback != null) {
                SafeRunner.runQuietly(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        callback.onCancel();
                    }
                });
            }
        }
    }

    public void resetSession() {
        // With the stored puid gone and the flag reset, isLoginDisabled cannot set it again until
        // a login saves a new puid.
        AccountStorage.removeAccountPuid(application);
        loginDisabled = false;
    }

    /**
     * 旧版本数据迁移，只执行一次
     */
    public final synchronized void clearOldAccountData() {
        // The version string compared by isOldVersion comes from appConfig.getRedirectUrl(); with
        // no appConfig, the default "1.0" counts as old.
        if (appConfig != null) {
            version = appConfig.getRedirectUrl();
        }
        if (!isOldVersion(version)) {
            return;
        }
        EncryptedSharedPreferences preferences = EncryptedSharedPreferences.open(application, PREFS_NAME);
        if (!preferences.getBoolean(KEY_CLEAN5, false)) {
            // The done flag is written before any cleanup, so the migration does not run again
            // even if a later step throws.
            EncryptedSharedPreferences.open(application, PREFS_NAME).edit().putBoolean(KEY_CLEAN5, true).apply();
            boolean deleted = true;
            pendingCookies.clear();
            pendingCookieReset = false;
            // With an account stored and more than three SSO cookies, the account is kept and the
            // method returns before deleting any files. With three or fewer, the account data is
            // wiped and the cookie files are deleted.
            if (AccountStorage.getAccount(application) != null) {
                deleted = false;
                if (CookieUtils.getCookies("https://sso.example/").size() <= 3) {
                    AccountStorage.removeAccountPuid(application);
                    AccountStorage.clearAll(application);
                    deleted = true;
                }
            } else {
                // With no account stored and more than three recorded cookie domains, the domains
                // are queued and pendingCookieReset is set, so the next checkAccountWithDevice
                // goes ahead.
                List<String> cookieDomains = CookieDomainStore.getCookieDomains(application);
                if (cookieDomains.size() > 3) {
                    pendingCookies.addAll(cookieDomains);
                    pendingCookieReset = true;
                }
            }
            // The local cookie domain record is cleared in every branch, before the early return.
            CookieDomainStore.clearLocalCookies(application);
            if (!deleted) {
                return;
            }
            // 删除 WebView 的 Cookies 文件并记录结果
            CookieResetInfo cookieResetInfo = new CookieResetInfo();
            // Records whether the WebView cookie database and its journal existed, whether the
            // database was readable and writable, and whether each deletion succeeded. The finally
            // block saves this record even if an exception cut it short, leaving the remaining
            // fields at their defaults.
            try {
                File file = new File("/data/data/com.elnoren.mobile/app_webview/Cookies");
                boolean exists = file.exists();
                cookieResetInfo.setCookiesExist(exists);
                cookieResetInfo.setCookiesCanRead(file.canRead());
                cookieResetInfo.setCookiesCanWrite(file.canWrite());
                File file1 = new File("/data/data/com.elnoren.mobile/app_webview/Cookies-journal");
                boolean exists1 = file1.exists();
                cookieResetInfo.setCookiesJournalExist(exists1);
                if (exists) {
                    cookieResetInfo.setCookiesDeleted(file.delete());
                }
                if (exists1) {
                    cookieResetInfo.setCookiesJournalDeleted(file1.delete());
                }

                long time = System.currentTimeMillis();
                cookieResetInfo.setTime(time);
                // The timestamp is formatted with the default locale and time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                cookieResetInfo.setDate(formatter.format(new Date(time)));
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                EncryptedSharedPreferences.open(application, PREFS_NAME).edit().putString(KEY_DELETE_COOKIES, JsonUtils.toJson(cookieResetInfo)).apply();
            }
        }

    }

    /**
     * 版本号低于 4.1 时返回 true
     */
    public final boolean isOldVersion(String currentVersion) {
        // A blank version gives false. Otherwise it is split on dots, and at least two parts are
        // needed: "3.9" and "4.0" give true, "4.1" and "10.0" give false, and "5" gives false
        // because it has only one part. A non-numeric part throws inside the callable passed to
        // runOrDefault, whose default is FALSE.
        if (CommonUtils2.isBlank(currentVersion)) {
            return false;
        }
        return SafeRunner.runOrDefault(Boolean.FALSE, new ResultCallable<Boolean>() {
            @Override
            public Boolean run() throws Throwable {
                String[] two = currentVersion.split("\\.");
                if (two.length >= 2) {
                    if (Integer.parseInt(two[0]) < 4) {
                        return true;
                    } else if (Integer.parseInt(two[0]) == 4) {
                        if (Integer.parseInt(two[1]) < 1) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }).booleanValue();
    }

}
