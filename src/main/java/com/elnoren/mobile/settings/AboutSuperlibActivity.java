/*
 * Runs an "about" settings screen: it shows the installed version name and rows for a feature
 * intro, a store rating, a version check and sharing an app QR code. Remote version data is held
 * in static fields of Global. fetchRemoteVersion clears them on a background thread, refills them
 * through parseUpdateInfo, and posts MSG_SHOW_LOADING and MSG_LOADING_DONE to MessageHandler.
 * MessageHandler runs on the main thread and either opens the QR page or refreshes the new-version
 * badge and calls checkUpgrade. checkUpgrade opens a switch-app web page, shows an update dialog
 * or shows a toast. The paused flag, set by lifecycle callbacks and by back presses during
 * loading, stops these follow-up steps while the screen is not in front.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.document.Global;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.AppUpdateChecker;
import com.elnoren.mobile.main.ui.UpdateVersionDialog;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.SwipeBackListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import appinfo.AppInfo2;
import app.favorite.RssPrefs;

@NBSInstrumented
public class AboutSuperlibActivity extends DefaultActivity implements View.OnClickListener {
    public static final String TAG = "AboutSuperlibActivity";

    /**
     * Message codes handled by MessageHandler, sent in this order by the fetch thread.
     */
    public static final int MSG_SHOW_LOADING = 0;
    public static final int MSG_LOADING_DONE = 1;

    public Context context;
    public TextView versionText;
    public RelativeLayout functionLayout;
    public RelativeLayout scoreLayout;
    public RelativeLayout upgradeLayout;
    public RelativeLayout sharedQrLayout;
    public TextView newVersionText;
    public ImageView redTag;
    public View waitingView;
    public UpdateVersionDialog updateDialog;
    public AppUpdateChecker tipDialog;
    /**
     * True between onPause and onResume, and also after a back press hides the loading view. The
     * fetch thread and checkUpgrade, openSwitchApkPage and checkVersionAndShowDialog all read it
     * and bail out when it is set.
     */
    public boolean paused;
    /**
     * Created during activity construction, so the Handler binds to the main thread's looper and
     * handleMessage may touch views.
     */
    public Handler messageHandler = new MessageHandler(this);
    public GestureDetector gestureDetector;
    /**
     * Chooses how MessageHandler treats MSG_LOADING_DONE: when true it opens the QR page, and when
     * false it runs the version check. The two row clicks set it before starting their work.
     */
    public boolean sharedQrMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.setting_about);
        initViews();
        initGestureDetector();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onBackPressed() {
        // A visible waiting view means a fetch is in progress. Back then only hides it, and
        // marking paused makes the fetch thread skip MSG_LOADING_DONE if it has not yet passed
        // that check.
        if (View.VISIBLE == waitingView.getVisibility()) {
            paused = true;
            waitingView.setVisibility(View.GONE);
        } else {
            finish();
            overridePendingTransition(com.gartetor.R.anim.scale_in_left, com.gartetor.R.anim.slide_out_right);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.rlFunction) {
            Intent intent = new Intent(this, IntroducedFunctionActivity.class);
            startActivity(intent);
        } else if (id == R.id.rlScore) {
            // The market scheme asks an installed store app to open the listing for this package
            // name.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } else if (id == R.id.btnCheckUpdate) {
            // Always refetches, unlike the upgrade row, which reuses cached Global values when a
            // version name is already known.
            fetchRemoteVersion(AccountManager.getInstance().getAccount().getPuid());
            ActivityUtils.onCheckUpdateClicked(context);
        } else if (id == R.id.btnBack) {
            onBackPressed();
        } else if (id == R.id.rlUpgrade) {
            // Clearing the flag routes the eventual MSG_LOADING_DONE to the badge refresh and
            // upgrade check.
            sharedQrMode = false;
            checkRemoteVersion();
        } else if (id == R.id.rlSharedQRCode) {
            sharedQrMode = true;
            onShareQrClicked();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void onShareQrClicked() {
        openShareQrCode();
    }

    public final void openShareQrCode() {
        // Passes the current Global.downloadUrl; in this class only parseUpdateInfo assigns it.
        Intent intent = new Intent(this, ShowAppQRCodeActivity.class);
        intent.putExtra("appDownloadUrl", Global.downloadUrl);
        startActivity(intent);
    }

    public final void checkRemoteVersion() {
        // An empty version name means no successful fetch has filled Global yet, or the last one
        // failed, so it fetches again. Otherwise it acts on the cached values straight away.
        if (StringUtils3.isEmpty(Global.verName)) {
            fetchRemoteVersion(AccountManager.getInstance().getAccount().getPuid());
        } else {
            checkUpgrade();
        }
    }

    public final void showUpdateDialog() {
        // The text is built as tip1 plus the version, a blank line, tip2, a newline, then the
        // release notes from the server.
        String upgradeTips = getString(R.string.update_tip1) + Global.verName + "\n\n" + getString(R.string.update_tip2) + "\n" + Global.updateInfo;
        SpannableString spannableString = new SpannableString(upgradeTips);
        // The smaller text size starts at index 14 plus the version length and runs to the end.
        // For example, with verName "5.3.1" (5 characters) the span starts at 19 and ends at the
        // text length.
        int start = 14 + Global.verName.length();
        int end = upgradeTips.length();
        // AbsoluteSizeSpan takes pixels here, so 12dp is converted to pixels for the current
        // screen density first.
        spannableString.setSpan(new AbsoluteSizeSpan((int) DimensionUtils.dpToPx(this, 12.0F)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        updateDialog = new UpdateVersionDialog(this);
        updateDialog.setHeaderText(getString(R.string.update_title))
                .setMessageLeft(spannableString)
                .setPositiveButton(getString(R.string.update_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(Global.downloadUrl);
                        intent.setData(content_url);
                        startActivity(intent);
                        ActivityUtils.onDownloadStarted(AboutSuperlibActivity.this);
                        // With a forced update the dialog stays open after the download is
                        // launched, so the positive button alone cannot get past it.
                        if (!Global.isForcedUpdate) {
                            updateDialog.dismiss();
                        }
                    }
                });
        updateDialog.setNegativeButton(getString(R.string.update_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(getString(R.string.update_ignore), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //忽略此版本
                        RssPrefs.setIgnoreVersionName(AboutSuperlibActivity.this, Global.verName);
                        dialog.dismiss();
                    }
                });
        // Taps outside the dialog do not close it; only the three buttons do.
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
        PopupManager.getInstance().add(updateDialog);
    }

    public final void checkUpgrade() {
        if (paused) return;
        // The switch-app instruction from the server takes priority over the plain version
        // comparison.
        if (Global.isSwitchApk) {
            openSwitchApkPage();
        } else {
            checkVersionAndShowDialog();
        }
    }

    public final void openSwitchApkPage() {
        if (paused) return;
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        // Both flags receive the raw integer that parseUpdateInfo stored from isForcedTooltip.
        params.setShowBackBtnOnFrontPage(Global.isForcedSwitch);
        params.setSystemBtnCanBack(Global.isForcedSwitch);
        params.setUrl(Global.switchApkUrl);
        params.setTitle(getResources().getString(R.string.switch_apk_title));
        // The params object travels as an intent extra under the key the web viewer reads.
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void checkVersionAndShowDialog() {
        if (paused) return;
        String localVersion = getLocalVersionName();
        // An empty version name here means the last fetch failed. The server's errorMsg is shown
        // when result was not 1; otherwise, after a null response or a JSON error, the network
        // message is shown.
        if (StringUtils2.isEmpty(Global.verName)) {
            if (StringUtils2.isEmpty(Global.updateInfo)) {
                CxToast.makeText(context, com.gartetor.R.string.message_no_network).show();
            } else {
                CxToast.makeText(context, Global.updateInfo).show();
            }
            return;
        }
        LogFacade.createWriter().i(TAG, "version local:" + localVersion + ", remote:" + Global.verName + ", ignore:" + RssPrefs.getIgnoreVersionName(context));
        // Identical strings are caught before any numeric parsing. A remote version that is
        // numerically older, or equal but written differently, also falls through to the no-update
        // toast.
        if (Global.verName.equals(localVersion)) {
            CxToast.makeText(context, R.string.no_need_to_update).show();
        } else if (isRemoteNewer(localVersion)) {
            showUpdateDialog();
        } else {
            CxToast.makeText(context, R.string.no_need_to_update).show();
        }
    }

    public final void fetchRemoteVersion(final String puid) {
        // The HTTP call blocks, so it runs on a plain thread, and all UI work is handed back
        // through messageHandler.
        new Thread() {
            @Override
            public void run() {
                messageHandler.obtainMessage(MSG_SHOW_LOADING).sendToTarget();
                // Clearing these first makes a failed request leave them empty, which
                // checkVersionAndShowDialog reports as an error. downloadUrl and the switch fields
                // are not cleared and keep earlier values.
                Global.updateInfo = "";
                Global.verName = "";
                //获取客户端信息
                parseUpdateInfo(ApiUrls.getAppInfoUrl(AppInfo2.getApplicationId(), puid));
                // When paused, MSG_LOADING_DONE is never sent, so the waiting view stays up until
                // back hides it.
                if (paused) return;
                messageHandler.obtainMessage(MSG_LOADING_DONE).sendToTarget();
            }
        }.start();
    }

    /**
     * Static and blocking; only JSONException is caught, and a null HTTP result leaves Global
     * untouched.
     */
    public static void parseUpdateInfo(String url) {
        try {
            String httpResult = HttpUtil2.get(url);
            if (httpResult == null) {
                return;
            }
            JSONObject jobj = new JSONObject(httpResult);
            // optInt yields 0 when "result" is missing, so such replies take the error branch.
            if (jobj.optInt("result") == 1) { // success;
                jobj = jobj.optJSONObject("msg");
                if (jobj != null) {
                    JSONObject apkInfo = jobj.optJSONObject("apkInfo");
                    if (apkInfo != null) {
                        Global.downloadUrl = apkInfo.optString("downloadurl");
                        Global.verName = apkInfo.optString("version");
                        Global.updateInfo = apkInfo.optString("message");
                        //升级强制
                        Global.isForcedUpdate = "1".equals(apkInfo.optString("isForcedUpdate"));
                        //是否需要切换应用
                        Global.isSwitchApk = 1 == apkInfo.optInt("needTooltip");
                        //切换是否强制
                        Global.isForcedSwitch = apkInfo.optInt("isForcedTooltip");
                        // switchApkUrl is only overwritten when switching is requested, so
                        // otherwise it keeps any earlier value.
                        if (Global.isSwitchApk) {
                            //切换页面地址
                            Global.switchApkUrl = apkInfo.optString("tooltipUrl");
                        }
                    }
                }
            } else {
                // optString returns an empty string when errorMsg is absent, which then leads to
                // the network-error toast.
                Global.updateInfo = jobj.optString("errorMsg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void showNewVersionTag() {
        // Only ever shows the badge; nothing here hides it again.
        if (!StringUtils3.isEmpty(Global.verName)) {
            String localVersion = getLocalVersionName();
            if (isRemoteNewer(localVersion)) {
                newVersionText.setText(Global.verName);
                redTag.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Compares dot-separated segments as integers from the left, and the first differing segment
     * decides. For example, remote "5.3" against local "5.2.10" is newer at index 1. Every
     * compared segment must parse as an int, or Integer.parseInt throws NumberFormatException.
     */
    public final boolean isRemoteNewer(final String localVersion) {
        String[] localArr = localVersion.split("\\.");
        String[] remoteArr = Global.verName.split("\\.");
        int index = -1;
        int length = Math.min(remoteArr.length, localArr.length);
        boolean isRemoteNewer = false;
        for (int i = 0; i < length; i++) {
            if (Integer.parseInt(remoteArr[i]) > Integer.parseInt(localArr[i])) {
                isRemoteNewer = true;
                index = i;
                break;
            } else if (Integer.parseInt(remoteArr[i]) < Integer.parseInt(localArr[i])) {
                isRemoteNewer = false;
                index = i;
                break;
            }
        }
        // 公共部分相同时，段数多的版本更新
        if (index == -1) {
            isRemoteNewer = remoteArr.length > localArr.length;
        }
        return isRemoteNewer;
    }

    public final String getLocalVersionName() {
        String version = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
            // Keeps only the text before the first space, so "5.3.1 beta" becomes "5.3.1". It
            // returns an empty string if the package lookup throws before assignment.
            String[] vs = version.split(" ");
            version = vs[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public final void initGestureDetector() {
        // A recognized swipe-back gesture closes the screen without the custom exit animation used
        // by onBackPressed.
        gestureDetector = new GestureDetector(this, new SwipeBackListener(this) {
            @Override
            public boolean onSwipeBack() {
                finish();
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // The detector sees every touch first, but its result is ignored so normal dispatch to
            // child views still happens.
            gestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    public final void initViews() {
        TextView titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText(R.string.about_us);
        findViewById(R.id.btnDone).setVisibility(View.GONE);
        Button backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.tvVersion);
        String versionName = "";
        try {
            // The label shows the full versionName, unlike getLocalVersionName, which trims it at
            // the first space.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText(versionName);
        functionLayout = (RelativeLayout) findViewById(R.id.rlFunction);
        scoreLayout = (RelativeLayout) findViewById(R.id.rlScore);
        upgradeLayout = (RelativeLayout) findViewById(R.id.rlUpgrade);
        newVersionText = (TextView) findViewById(R.id.tvNewVersion);
        redTag = (ImageView) findViewById(R.id.ivRedTag);
        sharedQrLayout = (RelativeLayout) findViewById(R.id.rlSharedQRCode);
        waitingView = findViewById(R.id.vWaiting);
        functionLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        upgradeLayout.setOnClickListener(this);
        sharedQrLayout.setOnClickListener(this);
        // At startup the badge reflects whatever Global.verName holds from an earlier fetch in
        // this process.
        showNewVersionTag();
    }

    @NBSInstrumented
    public static class MessageHandler extends Handler {
        public transient NBSRunnableInspect nbsHandler;
        final AboutSuperlibActivity activity;

        public MessageHandler(AboutSuperlibActivity activity) {
            nbsHandler = new NBSRunnableInspect();
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    // In QR mode the loading label is blanked; otherwise it reads as a version
                    // check.
                    if (activity.sharedQrMode) {
                        ((TextView) activity.waitingView.findViewById(R.id.tvLoading)).setText("");
                    } else {
                        ((TextView) activity.waitingView.findViewById(R.id.tvLoading)).setText(R.string.checking_version);
                    }
                    activity.waitingView.setVisibility(View.VISIBLE);
                    break;
                case MSG_LOADING_DONE:
                    activity.waitingView.setVisibility(View.GONE);
                    if (activity.sharedQrMode) {
                        // The QR page needs a download URL from the fetch, and an empty one only
                        // produces a toast.
                        if (!StringUtils3.isEmpty(Global.downloadUrl)) {
                            activity.openShareQrCode();
                        } else {
                            CxToast.makeText(activity, "").show();
                        }
                    } else {
                        // Refreshes the badge from the new data before deciding between the switch
                        // page, the update dialog or a toast.
                        activity.showNewVersionTag();
                        activity.checkUpgrade();
                    }
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }
}
