/*
 * Builds the about/version settings screen. onCreate reads flags from the "args" bundle, clears
 * them with resetFlags, obtains SettingViewModel and calls initViews. initViews binds the views,
 * picks which rows show, wires every click to the one onClick, creates the AppUpgradeManager and
 * ends in initData. initData fills the download URL, QR image and version text, then observes gray
 * APK info; each reply copies part-release fields into Global and toggles the gray row. The
 * manager's paused flag follows onPause and onResume, and back first hides the waiting view before
 * finishing.
 */
package com.elnoren.mobile.settings;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.storage.ClipboardHelper;

import com.elnoren.android.widget.CxToast;
import com.elnoren.document.Global;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.main.branch.viewmodel.SettingViewModel;
import com.elnoren.mobile.main.ui.AppUpgradeManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import config.AppConfig;
import appinfo.AppInfo2;

@NBSInstrumented
public class VersionUpgradActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opened by onClick for the rlSuggest row; LOGOUT_URL below serves the rlLogout row the same
     * way.
     */
    public static final String FEEDBACK_URL = "https://appswh.example/app/feedback/feedbackFill";

    public static final String LOGOUT_URL = "https://passport2.example/logoutAccount/applyLogout";

    public NBSTraceUnit traceUnit;

    public Context context;

    /**
     * Selects the beta URL, QR image and labels in initViews and initData, but onCreate's
     * resetFlags sets it to false before either of them runs.
     */
    public boolean isBeta;

    public AppUpgradeManager upgradeManager;

    public CToolbar topBar;
    public View upgradeLayout;// 版本更新布局
    public View waitingView;
    public ImageView qrCodeImage;
    public TextView downloadUrlText;
    public TextView curVersionText;
    public TextView latestVersionText;
    public TextView downloadTipText;
    /**
     * When true the screen shows a release version instead of the upgrade controls; it is also
     * cleared by resetFlags before the views are built.
     */
    public boolean isRealVersion;
    public Button helpButton;
    public View curVersionLayout;
    public View realVersionLayout;
    public TextView realVersionText;
    public TextView curVersionLabel;
    public View grayLayout;
    /**
     * Package queried for version info when a release version must be fetched, and by
     * observeBetaVersion.
     */
    public String apkId = "com.elnoren.mobile";
    public View pcLayout;
    public TextView pcText;
    public View privacyPolicyLayout;//隐私政策
    public View suggestLayout;//意见反馈
    public View logoutLayout;//账号注销
    public View userProtocolLayout;//用户服务协议

    public SettingViewModel settingViewModel;

    /**
     * Chooses the URL from the build type (AppInfo2.isBetaBuild), not from an instance's isBeta,
     * so it can run without this screen. The viewer gets useClientTool 0, where openWebPage passes
     * 1.
     */
    public static void openAppDownloadPage(Context context){
        String downUrl = AppInfo2.isBetaBuild() ? ApiUrls.getAppTUrl() : ApiUrls.appHomeUrl();
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(0);
        params.setUrl(downUrl);
        intent.putExtra("webViewerParams", params);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as an application or service.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Packs an AppDownLoadObj into SourceData type 24, the same attachment type
     * ViewAttachmentAppDownload accepts, and hands it to the forward flow. appType is 0 with the
     * beta URL and 1 with the home URL. Reached only from the toolbar's right action.
     */
    public final void shareAppDownload() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(24);
        AppDownLoadObj appObj = new AppDownLoadObj();
        appObj.setAppTitle(getString(R.string.share_app_title));
        appObj.setDownloadUrl("");
        if (isBeta) {
            appObj.setDownloadUrl(ApiUrls.getAppTUrl());
            appObj.setAppType(0);
        } else {
            appObj.setDownloadUrl(ApiUrls.appHomeUrl());
            appObj.setAppType(1);
        }
        appObj.setDescription(getString(R.string.share_app_content));
        sourceData.setAppDownLoadObj(appObj);
        ForwardAttachmentFactory.startForwardSingle(context, sourceData);
    }

    /**
     * Feeds every event to the instrumentation hook, then to gestureDetector when one is set. The
     * return value always comes from super, so the detector observes touches without consuming
     * them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public GestureDetector gestureDetector;

    /**
     * Copies whatever text the URL view currently shows, which initData set. The toast appears
     * only when a clipboard helper could be created.
     */
    public final void copyDownloadUrl() {
        ClipboardHelper clipboard = ClipboardHelper.create(this);
        String url = downloadUrlText.getText().toString();
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
            clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
            CxToast.makeText(this, R.string.copy_tip).show();
        }
    }

    /**
     * 更新部分灰度标识
     */
    public final void updateGrayVisibility() {
        if (upgradeManager.isPartVersionNewer()) {
            grayLayout.setVisibility(View.VISIBLE);
        } else {
            grayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The listener's two callbacks drive the waiting overlay. onDismiss shows it, with loading
     * text chosen by refreshing. onCheckResult hides it. If refreshing is set, the latest-version
     * text becomes Global.verName and the flag is cleared. Otherwise startCheck is called, and
     * Global.verName is filled in only if no reply text has arrived yet.
     */
    public final void initUpgradeManager() {
        upgradeManager = new AppUpgradeManager(this);
        upgradeManager.setListener(new AppUpgradeManager.UpgradeListener() {
            @Override
            public void onCheckResult(boolean hasNewVersion, String newVersionName) {
                waitingView.setVisibility(View.GONE);
                if (refreshing) {
                    latestVersionText.setText(Global.verName);
                    refreshing = false;
                } else {
                    upgradeManager.startCheck();
                    if (StringUtils3.isEmpty(latestVersionText.getText().toString())) {
                        latestVersionText.setText(Global.verName);
                    }
                }
            }

            @Override
            public void onDismiss() {
                if (refreshing) {
                    TextView loadingTxt = waitingView.findViewById(R.id.tvLoading);
                    loadingTxt.setText("正在检测新版本，请稍候…");
                } else {
                    TextView loadingTxt = waitingView.findViewById(R.id.tvLoading);
                    loadingTxt.setText(R.string.checking_version);
                }
                waitingView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The left action goes back through onBackPressed, so an open waiting view is dismissed first.
     * The right action shares the download link.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                shareAppDownload();
            }
        }
    };

    /**
     * Must run after the flags and settingViewModel are set in onCreate, because the beta branch
     * and initData start observers on the view model. All findViewById calls come first so the
     * listeners and initData never touch unbound fields.
     */
    public final void initViews() {
        topBar = (CToolbar) findViewById(R.id.topBar);
        topBar.setTitle(R.string.about_us);
        topBar.setOnActionClickListener(toolbarListener);
        upgradeLayout = findViewById(R.id.rlUpgrade);
        upgradeLayout.setOnClickListener(this);
        waitingView = findViewById(R.id.vWaiting);
        qrCodeImage = (ImageView) findViewById(R.id.ivQrCode);
        downloadUrlText = (TextView) findViewById(R.id.tvDownloadUrl);
        curVersionText = (TextView) findViewById(R.id.tvCurVersion);
        latestVersionText = (TextView) findViewById(R.id.tvLatestVersion);
        downloadTipText = (TextView) findViewById(R.id.tvDownloadTip);
        // The right action is given an icon in place of its text and then hidden at once. Every
        // later branch keeps it hidden.
        topBar.getRightAction().setText(""); // 更换"确定"为it图标
        topBar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(
                com.gartetor.R.drawable.group_shared, 0, 0, 0);
        topBar.getRightAction().setVisibility(View.GONE); // 分享功能隐藏
        helpButton = (Button) findViewById(R.id.btnHelp);
        realVersionLayout = findViewById(R.id.rlRealVersion);
        curVersionLayout = findViewById(R.id.rlCurVersion);
        realVersionText = (TextView) findViewById(R.id.tvRealVersion);
        grayLayout = findViewById(R.id.rlGray);
        curVersionLabel = (TextView) findViewById(R.id.tvLabelCurVersion);
        pcLayout = findViewById(R.id.rlPc);
        pcText = (TextView) findViewById(R.id.tvPc);
        pcLayout.setVisibility(View.GONE);
        privacyPolicyLayout = findViewById(R.id.rlPrivacyPolicy);
        suggestLayout = findViewById(R.id.rlSuggest);
        logoutLayout = findViewById(R.id.rlLogout);
        userProtocolLayout = findViewById(R.id.rlUserProtocol);
        // The beta branch also shows the real-version row and the developer-help button, and
        // starts observing the beta package.
        if (isBeta) {
            realVersionLayout.setVisibility(View.VISIBLE);
            realVersionLayout.setOnClickListener(this);
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setText("开发辅助");
            helpButton.setOnClickListener(this);
            curVersionLabel.setText(R.string.version_cur_beta_label);
            downloadTipText.setText(R.string.version_beta_address);
            observeBetaVersion(apkId);
        } else {
            realVersionLayout.setVisibility(View.GONE);
            helpButton.setVisibility(View.GONE);
            helpButton.setOnClickListener(null);
            curVersionLabel.setText(R.string.version_cur_label);
            // Outside beta the download tip only changes its wording by isRealVersion.
            if (isRealVersion) {
                downloadTipText.setText(R.string.version_real_address);
            } else {
                downloadTipText.setText(R.string.version_address);
            }
        }
        // Release-version mode hides the upgrade row and all four policy, feedback and logout
        // rows, leaving only the version display.
        if (isRealVersion) {
            topBar.setTitle(R.string.version_real_label);
            curVersionLabel.setText(R.string.version_rel_label);
            curVersionLayout.setVisibility(View.VISIBLE);
            upgradeLayout.setVisibility(View.GONE);
            topBar.getRightAction().setVisibility(View.GONE);
            privacyPolicyLayout.setVisibility(View.GONE);
            userProtocolLayout.setVisibility(View.GONE);
            suggestLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.GONE);
        } else {
            curVersionLayout.setVisibility(View.VISIBLE);
            upgradeLayout.setVisibility(View.VISIBLE);
            topBar.getRightAction().setVisibility(View.GONE);
        }
        // Applied after both branches above, so this config switch always hides the upgrade row.
        if (AppConfig.hideUpgrade) {
            upgradeLayout.setVisibility(View.GONE);
            topBar.getRightAction().setVisibility(View.GONE);
        }
        downloadUrlText.setOnClickListener(this);
        downloadTipText.setOnClickListener(this);
        // Returning true consumes the long press, so the click that opens the URL does not also
        // fire.
        downloadUrlText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                copyDownloadUrl();
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
        privacyPolicyLayout.setOnClickListener(this);
        suggestLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        userProtocolLayout.setOnClickListener(this);
        grayLayout.setOnClickListener(this);
        initUpgradeManager();
        updateGrayVisibility();
        initData();
    }

    /**
     * For example, when not beta it shows the home URL and the regular QR image, then observes the
     * app's own package with isRelVersion false, so the reply's message becomes the latest-version
     * text. In release mode a realVersion passed in args is shown directly. Only when that is
     * empty is apkId fetched with isRelVersion true, writing into the current-version text.
     */
    public final void initData() {
        String downloadUrl;
        if (isBeta) {
            downloadUrl = ApiUrls.getAppTUrl();
            qrCodeImage.setImageResource(com.gartetor.R.drawable.qrcode_app_elnoren_com_t);
        } else {
            downloadUrl = ApiUrls.appHomeUrl();
            qrCodeImage.setImageResource(com.gartetor.R.drawable.qrcode_app_elnoren_com);
        }
        downloadUrlText.setText(downloadUrl);
        String curVersion = AppUpgradeManager.getLocalVersion();
        curVersionText.setText(curVersion);
        if (isRealVersion) {
            Bundle args = getIntent().getBundleExtra("args");
            String realVersion = "";
            if (args != null) {
                realVersion = args.getString("realVersion");
            }
            if (StringUtils3.isEmpty(realVersion)) {
                observeApkInfo(apkId, true);
            } else {
                curVersionText.setText(realVersion);
            }
        } else {
            observeApkInfo(AppInfo2.getPackageName(), false);
        }
    }

    /**
     * Picks the branch in both upgrade listener callbacks. onClick sets it to false before each
     * manual check.
     */
    public boolean refreshing = false;

    /**
     * The LiveData is observed with this activity as lifecycle owner, so callbacks stop once it is
     * destroyed. Each call adds another observer.
     */
    public final void observeApkInfo(String packName, boolean isRelVersion) {
        settingViewModel.getGrayApkInfo(packName).observe(this, new Observer<GrayApkInfoResponse>() {
            @Override
            public void onChanged(@Nullable GrayApkInfoResponse response) {
                VersionUpgradActivity.this.showApkInfo(response, isRelVersion);
            }
        });
    }

    /**
     * A null response is ignored. Only result 1 changes anything: the message goes to the
     * current-version text in release mode, or else to the latest-version text. Any part info is
     * copied into the static Global fields before the gray row is re-evaluated.
     */
    public final void showApkInfo(GrayApkInfoResponse response, boolean isRelVersion) {
        if (response == null) return;
        if (response.getResult() == 1) {
            String content = response.getMsg();
            if (response.getData() != null && response.getData().getApkInfo_part() != null) {
                GrayApkInfoResponse.Data.ApkInfoPart apkInfoPart = response.getData().getApkInfo_part();
                if (apkInfoPart != null) {
                    Global.partLimitNum = apkInfoPart.getPartLimitNum();
                    Global.partdownloadUrl = apkInfoPart.getPartdownloadurl();
                    Global.partmessage = apkInfoPart.getPartmessage();
                    Global.partNum = apkInfoPart.getPartNum();
                    Global.havePart = apkInfoPart.getHavePart();
                    updateGrayVisibility();
                }
            }
            if (isRelVersion) {
                curVersionText.setText(content);
            } else {
                latestVersionText.setText(content);
            }
        } else {
            response.getErrorMsg();
        }
    }

    /**
     * Unlike showApkInfo, the message always goes to the real-version row.
     */
    public final void observeBetaVersion(String packName) {
        settingViewModel.getGrayApkInfo(packName).observe(this, new Observer<GrayApkInfoResponse>() {
            @Override
            public void onChanged(@Nullable GrayApkInfoResponse response) {
                if (response.getResult() == 1) {
                    String content = response.getMsg();
                    realVersionText.setText(content);
                    if (response.getData() != null && response.getData().getApkInfo_part() != null) {// 部分新版本信息
                        GrayApkInfoResponse.Data.ApkInfoPart apkInfoPart = response.getData().getApkInfo_part();
                        if (apkInfoPart != null) {
                            Global.partLimitNum = apkInfoPart.getPartLimitNum();
                            Global.partdownloadUrl = apkInfoPart.getPartdownloadurl();
                            Global.partmessage = apkInfoPart.getPartmessage();
                            Global.partNum = apkInfoPart.getPartNum();
                            Global.havePart = apkInfoPart.getHavePart();
                            updateGrayVisibility();
                        }
                    }
                }
            }
        });
    }

    public final void onDownloadUrlClick() {
        String url = downloadUrlText.getText().toString();
        openWebPage(url);
    }

    /**
     * Opens any page inside the app's web viewer with useClientTool 1. Used by every row-click
     * path in onClick.
     */
    public void openWebPage(String url) {
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(url);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 检查最新pc链接
     */
    public final void openPcPage() {
        Intent intent = new Intent(VersionUpgradActivity.this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl("http://" + pcText.getText().toString());
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void openHelpPage() {
        Intent intent = new Intent(this, PingActivity.class);
        startActivity(intent);
    }

    /**
     * While a version check overlay is visible, back only pauses the manager and hides the
     * overlay, keeping the screen open. Otherwise the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (waitingView.getVisibility() == View.VISIBLE) {
            upgradeManager.setPaused(true);
            waitingView.setVisibility(View.GONE);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Routes every registered view by id. Most branches open a fixed page, and rlUpgrade starts a
     * manual update check.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.rlUpgrade) {
            // Clearing refreshing first makes onCheckResult take the branch that calls startCheck.
            refreshing = false;
            upgradeManager.checkUpdate();
        } else if (id == R.id.tvDownloadUrl || id == R.id.tvDownloadTip) {
            onDownloadUrlClick();
        } else if (id == R.id.btnHelp) {
            openHelpPage();
        } else if (id == R.id.rlRealVersion) {
            String realVersion = realVersionText.getText().toString();
            // Opens a new copy of this screen. Its onCreate reads isBeta and
            // isbetaAppShowRealVersion from args, and initData reads realVersion.
            Intent intent = new Intent(VersionUpgradActivity.this, VersionUpgradActivity.class);
            Bundle args = new Bundle();
            args.putBoolean("isBeta", false);
            args.putBoolean("isbetaAppShowRealVersion", true);
            args.putString("realVersion", realVersion);
            intent.putExtra("args", args);
            startActivity(intent);
        } else if (id == R.id.tvPc) {
            openPcPage();//检查最新pc版
        } else if (id == R.id.rlPrivacyPolicy) {
            openWebPage("https://homewh.example/agree/privacyPolicy?appId=1000208");// 隐私政策链接
        } else if (id == R.id.rlSuggest) {
            openWebPage(FEEDBACK_URL);// 意见反馈链接
        } else if (id == R.id.rlLogout) {
            openWebPage(LOGOUT_URL);// 账号注销链接
        } else if (id == R.id.rlUserProtocol) {
            openWebPage("https://homewh.example/agree/userAgreement?appId=1000208&type=2");// 用户服务协议链接
        } else if (id == R.id.rlGray) {
            openWebPage("http://apps.example?isGray=1");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The order matters: flags come from args and are then reset, and the view model must exist
     * before initViews triggers observers. initViews also creates upgradeManager, which onPause,
     * onResume and onBackPressed use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.version_upgrad);
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            // Missing keys fall back to the build type for beta and to false for release mode.
            isBeta = args.getBoolean("isBeta", AppInfo2.isBetaBuild());
            isRealVersion = args.getBoolean("isbetaAppShowRealVersion", false);
        } else {
            isBeta = AppInfo2.isBetaBuild();
            isRealVersion = false;
        }
        resetFlags();
        settingViewModel = new ViewModelProvider(this).get(SettingViewModel.class);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here and resuming in onResume keeps the manager from working while the screen is
        // hidden.
        upgradeManager.setPaused(true);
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
        upgradeManager.setPaused(false);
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

    // 无论传入参数如何，都按正式版显示
    public final void resetFlags() {
        isBeta = false;
        isRealVersion = false;
    }
}
