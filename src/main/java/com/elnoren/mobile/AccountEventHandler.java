/*
 * Reacts to the login callbacks of the account layer. onSuccess marks the privacy policy accepted
 * and saves a local account when switch info exists. It then starts invite-code, recent-resource,
 * notice, push, IM, reminder and schedule work, moves note and search data to the new user in the
 * background, and binds the puid to the analytics agents. onCancel stores the agreement version
 * from cached splash promotion data. onSkip tears the session down: it sends a logout request
 * without waiting for it, stops players and floating UI, and clears caches, static fields, course
 * preferences, domains and chat. Every callback reads the shared application field.
 */
package com.elnoren.mobile;

import android.app.Application;

import com.elnoren.fanya.PPTActiveController;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.activity.AgreeConfig;
import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.mobile.activity.PromotionData;
import com.elnoren.mobile.activity.SplashPromotionStore;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ImClientManager;
import com.elnoren.mobile.chat.manager.ChatCacheManager;
import com.elnoren.mobile.dalnetia.DalneTiaManager;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.fanya.ui.ExamListFragment;
import com.elnoren.mobile.fanya.ui.HomeworkListFragment;
import com.elnoren.mobile.group.AtMeMessageManager;
import com.elnoren.mobile.group.GroupMessageManager;
import com.elnoren.mobile.live.LiveChatSync;
import com.elnoren.mobile.live.voicelive.FloatingVoiceLive;
import com.elnoren.mobile.login.util.AppInitializer;
import com.elnoren.mobile.miaoyan.MobManager;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.push.PushHandler;
import com.elnoren.mobile.recent.RecentResourceManager;
import com.elnoren.mobile.resource.ResCourseFragment;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.settings.account.LocalAccount;
import com.elnoren.mobile.settings.account.LocalAccountStore;
import com.elnoren.mobile.study.account.LoginMethodHelper;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeHelper;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.mainpage2.active.CourseStateManager;
import com.elnoren.mobile.resource.flower.PetalStandardLoader;
import com.elnoren.mobile.subject.SubjectAudioPlayerHelper;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginCallback;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactGroupService;
import com.gartetor.util.ActivityUtils;

import app.cert2.DeviceInfoCache;
import app.config.DomainConfig;
import app.config.FeatureFlags;
import config.AppConfig;
import floatball.FloatBallController;
import app.mirror.ImageCookieVerifier;
import app.net2.RetrofitProvider;
import app.reminder.RemindHelper;
import app.urlfilter.UrlFilterManager;
import app.util4.SafeRunner;
import app.util4.SpUtils;
import app.util4.ThrowingRunnable;
import api.service.ConfigApi;
import attachment2.AttachmentAudioPlayerHelper;
import search.SearchHistoryDao;
import task.BackgroundWork;
import task.JobFactory;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 账号事件处理。
 */
public class AccountEventHandler implements LoginCallback {
    /**
     * The one context used by every callback. It is also read from the background job in
     * clearNoteCaches through getApplication.
     */
    public Application application;

    public AccountEventHandler(Application application) {
        this.application = application;
    }

    /**
     * Static accessor that lets the anonymous BackgroundWork in clearNoteCaches reach the
     * enclosing handler's application.
     */
    public static Application getApplication(AccountEventHandler handler) {
        return handler.application;
    }

    @Override
    public void onSuccess() {// 监听登录成功事件

        // Runs only while the policy is not yet accepted, so notifyPrimary fires once, on the
        // first successful login, and not on later ones.
        if (!PrivacyPolicyHelper.isAccepted(application)) {
            PrivacyPolicyHelper.setAccepted(application);
            PrivacyPolicyHelper.notifyPrimary();
        }

        // The current account is dereferenced here and below without a null check, so onSuccess
        // needs AccountManager to already hold an account.
        String switchInfo = AccountManager.getInstance().getAccount().getSwitchInfo();
        if (switchInfo != null) {
            /**保存本地账号*/
            LocalAccount localAccount = LocalAccountStore.buildLocalAccount(AccountManager.getInstance().getAccount(), switchInfo);
            LocalAccountStore.saveAccount(application, localAccount);
        }

        /*邀请码*/
        // 当用户没有邀请码或者用户拥有的邀请码符合邀请码本地缓存逻辑，才会调用邀请码接口。
        //邀请码本地缓存逻辑：1.本地缓存的邀请码数据为空 2.本地缓存的邀请码数据只有一个邀请码为“首页邀请码”，并且”hasUnitConfig"
        if (shouldShowInviteCode()) {
            // The sync runs only when shouldShowInviteCode finds the cache missing, empty, or
            // holding just the single home code.
            InviteCodeManager.getInstance().syncInviteCodes(application);
        }

        RecentResourceManager.getInstance().syncRecent(application);

        CourseStateManager.getInstance().start();

        /*花瓣标准库*/
        new PetalStandardLoader(application).loadStandardValue(null);

        com.elnoren.mobile.notify.NoticeSyncManager.getInstance(application).startSyncWithType("0");

        /*登录后立即初始化im控制器*/
        ChatManager.getInstance(application);

        PushHandler.getInstance().startPushIfNetworkReady(application);

        // The DAO migration is only submitted here and runs on a background job, so the IM login
        // on the next line does not wait for it.
        clearNoteCaches();
        ChatManager.getInstance(application).loginIm();

        RemindHelper.notifyNoteChanged(application, AccountManager.getInstance().getAccount().getPuid());

        ScheduleHelper.init(application, AccountManager.getInstance().getAccount().getPuid());

        //登录成功，拉取屏蔽网站
        UrlFilterManager.getInstance(application).fetchBlacklist();

        /**绑定 userId*/
        com.networkbench.agent.impl.NBSAppAgent.setUserIdentifier(AccountManager.getInstance().getAccount().getPuid());

        /**统计绑定用户信息*/
        com.umeng.analytics.MobclickAgent.onProfileSignIn(AccountManager.getInstance().getAccount().getPuid());

        /**图片Cookie校验*/
        ImageCookieVerifier.getInstance().verifyImageCookie();

        /**设备信息上报*/
        DeviceInfoCache.scheduleHourlyRetry();
    }

    /**
     * A failed login changes no state and triggers no cleanup.
     */
    @Override
    public void onFailure() {

    }

    @Override
    public void onCancel() {
        // Both promotion data and its agree config may be absent. In either case nothing is
        // written and the stored policy version stays as it was.
        PromotionData promotionData = SplashPromotionStore.loadPromotionData(application);
        AgreeConfig agreeConfig = null;
        if (promotionData != null) {
            agreeConfig = promotionData.getAgreeConfig();
        }
        if (agreeConfig != null) {
            String version = agreeConfig.getAgreeVersion();
            PrivacyPolicyHelper.setPolicyVersion(application, version);
        }
    }

    @Override
    public void onSkip() {
        // 退出登录时通知服务器，结果和错误都忽略，不影响后续操作
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                ConfigApi configApi = RetrofitProvider.createRetrofit("https://passport2-api.app.example/")
                        .create(ConfigApi.class);
                configApi.logout().enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        // 忽略错误
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // 忽略结果
                    }
                });
            }
        });
        LessonOnlineManager.getInstance(application).leaveMeeting();
        PushHandler.getInstance().unregisterToken(application, null);
        ResourceManager.getInstance().clearCache(application);
        AppInitializer.initialize(application);
        SubjectAudioPlayerHelper.getInstance(application).stop();
        AttachmentAudioPlayerHelper.getInstance(application).getPlayer().pausePlayer();
        DalneTiaManager.getInstance(application).getPlayer().pausePlayer();

        FloatBallController.getInstance().dismiss();
        FloatingVoiceLive.getInstance(application.getApplicationContext()).close();
        PPTActiveController.getInstance().release();


        RemindHelper.refreshReminds(application);

        ScheduleHelper.clear(application);
        // These static fields outlive an account change inside the process, so they are reset here
        // so that the next account starts from empty lists and counters.
        ContactGroupService.friendGroups = null;

        HomeworkListFragment.currentPageTotal = 0;
        ExamListFragment.sequence = 0;

        GroupMessageManager.getInstance().clear();
        AtMeMessageManager.getInstance().clear();

        ActivityUtils.clearAccountData(application);

        // clearCourseState at the end of this method sets this flag again and clears the whole
        // "course" preference file, including the last_update_cookie value written next.
        FeatureFlags.FEATURE_FLAG_5 = false;
        /*清理 cookie 更新时间*/
        SpUtils.putLong(AppLifecycleManager.getInstance().getApplication(),
                "course", "last_update_cookie", 0L);

        /*恢复默认域名*/
        DomainConfig.setDomains(null,null,null,null,null,null);
        LiveChatSync.stopSync(application);
        /**
         * 退出聊天
         */
        ImClientManager.getInstance(application).shutdown();
        /*退出时清空缓存课程*/
        ResCourseFragment.clearCachedCourses();

        RemindHelper.refreshReminds(application);

        ChatCacheManager.getInstance().clear();

        AppLifecycleManager.getInstance().stopRegisteredServices();

        // 清除课程状态
        clearCourseState();

        /**预取一键登录*/
        if (AppConfig.ONE_KEY_LOGIN_ENABLED) {
            MobManager.preVerify();
        }

        /**统计登出信息*/
        com.umeng.analytics.MobclickAgent.onProfileSignOff();

        // 重置课程Tab状态
        CourseStateManager.getInstance().release();

        // 重置登录方式为手动登录
        LoginMethodHelper.getInstance().resetToManualLogin();

        // 账号退出时清除设备信息缓存状态
        DeviceInfoCache.getInstance().clearDeviceInfo();
    }

    /**
     * Clears the shared "course" preference file using the application from AppLifecycleManager
     * rather than the handler's field, and turns FEATURE_FLAG_5 off.
     */
    public final void clearCourseState() {
        FeatureFlags.FEATURE_FLAG_5 = false;
        SpUtils.clear(AppLifecycleManager.getInstance().getApplication(), "course");
    }

    /**
     * True only when the current account's unit config list is non-null and has at least one
     * entry. It throws if no account is set.
     */
    public final boolean hasUnitConfig() {
        Account account = AccountManager.getInstance().getAccount();
        return account.getUnitConfigInfos() != null && !account.getUnitConfigInfos().isEmpty();
    }

    /**
     * Returns true when there is no cache, the list is null, the list is empty, or the list holds
     * exactly one home code and the account has unit configs. For example, [homeCode] with one
     * unit config gives true, while [homeCode, otherCode] gives false.
     */
    public final boolean shouldShowInviteCode() {
        InviteCodeData cachedInviteCode = InviteCodeManager.getInstance().getCachedData(application);
        if (cachedInviteCode == null || cachedInviteCode.getList() == null) {
            return true;
        }
        List<InviteCode> list = cachedInviteCode.getList();
        // hasUnitConfig is last in the && chain, so the account is consulted only when the list is
        // a single home code.
        boolean cachedClockCodeOnly = list.size() == 1 && InviteCodeHelper.isHomeCode(list.get(0)) && hasUnitConfig();
        return cachedClockCodeOnly || list.isEmpty();
    }

    /**
     * 在后台更新笔记及搜索记录的本地数据（登录成功时调用）
     */
    public final void clearNoteCaches() {
        // One batch job runs the three reassignments one after another off the calling thread. It
        // returns null because the work has no result.
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        NoteBookDao.getInstance(getApplication(AccountEventHandler.this)).migrateUserId();
                        SqliteNoteDao.getInstance(getApplication(AccountEventHandler.this)).reassignUserId();
                        SearchHistoryDao.getInstance(getApplication(AccountEventHandler.this)).migrateUnownedToUser();
                        return null;
                    }
                })
                .execute();
    }

}
