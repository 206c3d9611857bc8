/*
 * Runs app start-up. It waits for privacy-policy acceptance, then starts account checks and config
 * loading, and after one second moves to the main screen, optionally stacked with a login screen
 * or an activity built from push extras. The embedded PromotionView reports image taps and finish
 * events through the PromotionCallback methods. Steps that start activities run only while the
 * activity is resumed: navigateNext and onFinished queue themselves in pendingTasks while paused,
 * and onResume drains them through runPendingTasks. While the privacy dialog is showing, onResume
 * does nothing, and the dialog listener either continues through startMainFlow or exits the
 * process.
 */
package com.elnoren.mobile.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.ThirdPartyLoginActivity;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.common.NotificationChannelHelper;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.push.PushHandler;
import com.elnoren.mobile.push.PushMessageListener;
import com.elnoren.mobile.push.PushNotificationActivity;
import com.elnoren.mobile.study.account.LoginMethodHelper;
import com.elnoren.mobile.study.account.CxStudyLoginUri;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import app.service.ServiceConfigManager;

/**
 * 应用启动页。
 * <p>
 * 处理隐私协议确认、登录流程、推广页展示，
 * 以及通过推送通知直接跳转到指定页面的场景。
 */
@NBSInstrumented
public class SplashActivity extends BaseActivity implements PromotionView.PromotionCallback {
    
    /**
     * Tracks onResume/onPause and decides whether navigation runs now or is queued.
     */
    public boolean resumed;
    /**
     * Once set, initAndLaunch will not run again, and runPendingTasks drains the queue instead of
     * initialising.
     */
    public boolean loginHandled;
    /**
     * Suppresses onResume's task processing while the dialog is up; it is cleared by the
     * listener's secondary action.
     */
    public boolean privacyDialogShown;
    /**
     * Deferred steps. They are copied and the list is cleared before the copies are posted, so a
     * task that queues itself again when it runs lands in the fresh list.
     */
    public List<Runnable> pendingTasks = new ArrayList<>();
    public PromotionView promotionView;
    public SplashViewModel viewModel;
    public NBSTraceUnit traceUnit;

    /**
     * Deferred to the next resume if the activity is paused, so the home screen is opened only
     * from the resumed state.
     */
    @Override
    public void onFinished() {
        if (!resumed) {
            pendingTasks.add(this::onFinished);
        } else {
            goToMain();
        }
    }

    /**
     * Forwards any message_body extra to PushHandler right away. Chat notification handling is
     * posted to run later, and only if the policy is accepted or the account is not a guest. If
     * the jump activity or the main tab is already running, this splash finishes.
     */
    public final void handleLaunchIntent() {
        AccountManager.getInstance().clearPendingCookies();
        if (getIntent() != null) {
            String messageBody = getIntent().getStringExtra("message_body");
            if (!TextUtils.isEmpty(messageBody)) {
                PushHandler.getInstance().onNotification(this, null, null, messageBody);
            }
            getWeakHandler().post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (PrivacyPolicyHelper.isAccepted(SplashActivity.this)
                            || !AccountManager.getInstance().isGuest()) {
                        ChatManager.getInstance(SplashActivity.this).handleNotificationClick(getIntent().getExtras());
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
        if (JumpActivity.isLaunched() || MainTabActivity.isActive()) {
            finish();
        }
    }

    /**
     * On the first call this starts initialisation and leaves the queue as is. Later calls post
     * each queued task, so navigation deferred while paused runs after resume.
     */
    public final void runPendingTasks() {
        if (!loginHandled) {
            initAndLaunch();
        } else if (!pendingTasks.isEmpty()) {
            List<Runnable> tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
            for (Runnable runnable : tasks) {
                getWeakHandler().post(runnable);
            }
        }
    }

    /**
     * The dialog is needed only for a guest who has not accepted the policy; a non-guest skips it
     * even without acceptance. The flag is set before the dialog appears so onResume cannot launch
     * in the meantime.
     */
    public final void checkPrivacyPolicy() {
        if (!PrivacyPolicyHelper.isAccepted(this)
                && AccountManager.getInstance().isGuest()) {
            privacyDialogShown = true;
            PrivacyPolicyHelper.addListener(this, privacyListener);
            showPrivacyDialog();
        } else {
            handleLaunchIntent();
        }
    }

    /**
     * Gives the splash one second on screen before navigateNext.
     */
    public final void scheduleDelayedNav() {
        getWeakHandler().postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                navigateNext();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 1000);
    }

    public final Intent buildLoginIntent() {
        return AccountManager.getInstance().getLoginIntent();
    }

    /**
     * Used as the bottom of every multi-intent stack started here, so the pushed screens sit above
     * the main tabs.
     */
    public final Intent buildHomeIntent() {
        Intent i = new Intent(this, MainTabActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * Maps the ad type to a destination, or to null. Type 0 opens the ad link in the web viewer,
     * setting the title only if it is not blank. Type 1 opens a group topic and needs both ids, a
     * non-guest account and a numeric topic id. Type 2 opens a note for a non-guest account. Any
     * other type, a missing id, a guest for types 1 and 2, or an unparsable topic id gives null.
     */
    public final Intent buildPromotionIntent(Ad data) {
        int promotionType = data.getAdType();
        switch (promotionType) {
            case 0: {
                String promotionTarget = data.getLink();
                String promotionTitle = data.getTitle();
                if (StringUtils3.isEmpty(promotionTarget)) {
                    return null;
                }
                WebViewerParams params = new WebViewerParams();
                params.setUrl(promotionTarget);
                if (!StringUtils3.isBlank(promotionTitle)) {
                    params.setTitle(promotionTitle);
                }
                params.setUseClientTool(1);
                Intent intent = new Intent(this, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                return intent;
            }
            case 1: {
                String groupId = data.getGroupId();
                String topicId = data.getTopicId();
                if (StringUtils3.isEmpty(groupId) || StringUtils3.isEmpty(topicId)) {
                    return null;
                }
                if (AccountManager.getInstance().isGuest()) {
                    return null;
                }
                try {
                    long topicIdLong = Long.parseLong(topicId);
                    Bundle args = new Bundle();
                    args.putString("groupId", groupId);
                    args.putLong("topicId", topicIdLong);
                    args.putInt("from", 2);
                    Intent intent = new Intent(this, TopicBodyActivity.class);
                    intent.putExtra("args", args);
                    return intent;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            case 2: {
                String uid = data.getNoteUid();
                String cid = data.getNoteCid();
                if (StringUtils3.isEmpty(uid) || StringUtils3.isEmpty(cid)) {
                    return null;
                }
                if (!AccountManager.getInstance().isGuest()) {
                    Intent intent = new Intent(this, ShowNoteActivity.class);
                    intent.putExtra("uId", uid);
                    intent.putExtra("noteId", cid);
                    intent.putExtra("edit", 1);
                    return intent;
                }
                break;
            }

        }
        return null;
    }

    /**
     * Returns null unless the launch intent has isFromPush set to true. A custom message is
     * rebuilt from the serialized pushMessage extra, which gives null if it is absent. Otherwise
     * title and message are copied into a PushNotificationActivity intent.
     */
    public final Intent buildPushIntent() {
        Intent intent = null;
        boolean isFromPush = getIntent().getBooleanExtra("isFromPush", false);
        if (isFromPush) {
            boolean isCustomMessage = getIntent().getBooleanExtra("isCustomMessage", false);
            if (isCustomMessage) {
                MessageProfile messageProfile = (MessageProfile) getIntent().getSerializableExtra("pushMessage");
                intent = buildCustomMessageIntent(messageProfile);
            } else {
                String title = getIntent().getStringExtra("title");
                String message = getIntent().getStringExtra("message");
                intent = new Intent(this, PushNotificationActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("message", message);
            }
        }
        return intent;
    }

    @Override
    public int getBaseStatusBarColor() {
        return Color.BLACK;
    }

    public final Intent buildCustomMessageIntent(MessageProfile message) {
        if (message != null) {
            return PushMessageListener.buildMessageIntent(this, message);
        }
        return null;
    }

    /**
     * Finishes and removes each app task reported by ActivityManager, then ends the process with
     * System.exit, so code after the call does not run.
     */
    public void exitApp() {
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
            for (ActivityManager.AppTask appTask : appTaskList) {
                appTask.finishAndRemoveTask();
            }
        }
        System.exit(0);
    }

    /**
     * The path taken after the privacy dialog. It requests the promotion without a callback, runs
     * the launch-intent handling that checkPrivacyPolicy skipped, then calls runPendingTasks
     * directly, because onResume skipped it while the dialog was showing.
     */
    public final void startMainFlow() {
        PromotionManager.fetchPromotion(this, null);
        handleLaunchIntent();
        runPendingTasks();
    }

    /**
     * Primary action exits the whole app. Secondary clears the dialog flag and continues start-up.
     * Dismissal opens the main screen without finishing the splash.
     */
    public BlockIntentListener privacyListener = new BlockIntentListener() {
        @Override
        public void onPrimary() {
            exitApp();
        }

        @Override
        public void onSecondary() {
            privacyDialogShown = false;
            startMainFlow();
        }

        @Override
        public void onDismiss() {
            Intent intent = buildHomeIntent();
            startActivity(intent);
        }
    };

    /**
     * The guard matters because both startMainFlow and every onResume can reach this before or
     * after the flag is set.
     */
    public final void initAndLaunch() {
        if (loginHandled) {
            return;
        }
        loginHandled = true;
        LoginMethodHelper.getInstance().setLoginMethod(
                AccountManager.getInstance().isGuest()
                        ? LoginMethodHelper.LoginMethod.ManualLogin
                        : LoginMethodHelper.LoginMethod.AutoLogin);
        Uri uri = getIntent().getData();
        // A study-login deep link skips the normal flow. A guest has all activities closed and
        // gets the login screen with the third-party login on top, carrying the link data. A
        // non-guest gets the main screen unless it is already active. Either way the splash
        // finishes without config loading or delayed navigation.
        if (CxStudyLoginUri.isCxStudyLoginUri(uri)) {
            if (AccountManager.getInstance().isGuest()) {
                AppLifecycleManager.getInstance().finishAllActivities();
                Intent thirdLoginIntent = new Intent(this, ThirdPartyLoginActivity.class);
                thirdLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                thirdLoginIntent.setData(getIntent().getData());
                startActivities(new Intent[]{buildLoginIntent(), thirdLoginIntent});
            } else if (!MainTabActivity.isActive()) {
                startActivity(buildHomeIntent());
                AccountManager.getInstance().checkAccount(false);
            }
            finish();
            return;
        }

        // Normal start: reset the session and check the account, request remote config and load
        // the cached service config, create notification channels on API 26+, then schedule
        // navigation.
        AccountManager.getInstance().resetSession();
        AccountManager.getInstance().checkAccount(false);

        viewModel.requestConfig();
        ServiceConfigManager.getInstance(this).loadCachedConfig();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper.createChannels(getApplicationContext());
        }

        scheduleDelayedNav();

        if (!PrivacyPolicyHelper.isAccepted(SplashActivity.this)) {
            AccountManager.getInstance().isGuest();
        }
    }

    /**
     * Removes any earlier instance left in the fragment manager under the same tag, so only one
     * copy shows; a failed removal is only logged. Non-cancelable means back presses and outside
     * touches do not dismiss it.
     */
    public final void showPrivacyDialog() {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog");
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DialogFragment dialogFragment = new PrivacyPolicyDialogFragment();
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager(), "PrivacyPolicyDialog");
    }

    /**
     * On API 23+ the navigation bar is hidden by adding a flag to the current visibility, which
     * keeps the immersive flags set in onCreate. A null ad or one without images makes the view
     * call onFinished right away.
     */
    public final void showPromotion(Ad promotion) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            if (window != null && window.getDecorView() != null) {
                int option = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                window.getDecorView().setSystemUiVisibility(option);
            }
        }
        promotionView.setData(promotion);
        promotionView.setVisibility(View.VISIBLE);
    }

    /**
     * With a push intent, the main screen opens with the push target above it; without one,
     * goToMain runs. Any Throwable while building or starting the intents falls back to goToMain.
     */
    public final void navigateNext() {
        if (!resumed) {
            pendingTasks.add(this::navigateNext);
        } else {
            try {
                Intent pushIntent = buildPushIntent();
                if (pushIntent != null) {
                    Intent homeIntent = buildHomeIntent();
                    startActivities(new Intent[] {homeIntent, pushIntent});
                    finish();
                } else {
                    goToMain();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                goToMain();
            }
        }
    }

    /**
     * Guests get the login screen stacked on the main screen; non-guests get the main screen
     * alone. The splash finishes in both cases.
     */
    public final void goToMain() {
        if (AccountManager.getInstance().isGuest()) {
            Intent homeIntent = buildHomeIntent();
            Intent loginIntent = buildLoginIntent();
            startActivities(new Intent[]{homeIntent, loginIntent});
        } else {
            Intent homeIntent = buildHomeIntent();
            startActivity(homeIntent);
        }
        finish();
    }

    /**
     * Back is swallowed, so it cannot leave the splash.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // On API 23+ the layout is drawn behind the status and navigation bars with sticky
        // immersive mode. The status bar is transparent, blended with the protection level when
        // AppLifecycleManager protection is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
                StatusBarUtils.setStatusBarBlendColor(getWindow(),
                        AppLifecycleManager.getInstance().getProtectionLevel(),
                        getResources().getColor(android.R.color.transparent), true);
            } else {
                StatusBarUtils.applyStatusBarStyle(getWindow(),
                        getResources().getColor(android.R.color.transparent),
                        true);
            }

        }
        setContentView(R.layout.n_activity_splash);
        viewModel = new ViewModelProvider(this).get(SplashViewModel.class);

        SwipeBackHelper.get(this).setEnabled(false);
        // When the system sets BROUGHT_TO_FRONT, this launch only brought an existing task
        // forward, so the splash finishes before any start-up work. The instrumentation end call
        // is still made on this path.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        promotionView = findViewById(R.id.promotion_view);
        promotionView.setPromotionCallback(this);
        checkPrivacyPolicy();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, navigation requests are queued until the next resume.
        resumed = false;
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Queued tasks are posted, not run inline. Each one rechecks resumed when it runs and
        // queues itself again if the activity paused in between.
        resumed = true;
        if (!privacyDialogShown) {
            runPendingTasks();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * With a destination, the stack is the main screen, then login for guests, then the target on
     * top; it starts without transition animation and the splash finishes. Guests only reach a
     * destination for type 0 ads. With no destination, goToMain runs.
     */
    @Override
    public void onImageClicked(ImageView promotionImage, Ad adData) {
        Intent intent = buildPromotionIntent(adData);
        if (intent != null) {
            if (AccountManager.getInstance().isGuest()) {
                Intent firstIntent = buildHomeIntent();
                Intent loginIntent = buildLoginIntent();
                startActivities(new Intent[]{firstIntent, loginIntent, intent});
                overridePendingTransition(0, 0);
            } else {
                Intent firstIntent = buildHomeIntent();
                startActivities(new Intent[]{firstIntent, intent});
                overridePendingTransition(0, 0);
            }
            finish();
        } else {
            goToMain();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports the touch to the instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
