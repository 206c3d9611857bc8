/*
 * Checks for app updates, then shows the right prompt. requestUpdateInfo fetches update data
 * through Retrofit as LiveData tied to the activity's lifecycle. parseUpdateResponse copies the
 * main-release and beta fields into static Global state, then posts MSG_UPDATE_FOUND to
 * UpgradeHandler, which compares versions and reports to the UpgradeListener. checkUpdate reuses
 * Global.verName when it is already set and fetches fresh data otherwise. startCheck and
 * checkAndShowDialog then use the same Global fields to open the switch page, the update dialog,
 * the beta invitation or a toast. The paused flag stops both entry points, and SharedPreferences
 * remember declined betas per beta version.
 */
package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.common.utils.StringUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.document.Global;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import account.AccountApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.favorite.RssPrefs;
import appinfo.AppInfo2;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpgradeManager {

    public static final String IGNORE_UPDATE_GRAY_KEY = "ignoreUpdateGray";

    /**
     * The log tag is the nested handler's class name, not this class's.
     */
    public final String tag = UpgradeHandler.class.getName();
    public FragmentActivity activity;
    public UpdateVersionDialog updateDialog;
    public ConfirmDialog grayDialog;
    public UpgradeListener listener;
    public String localVersion;

    public static final int MSG_DISMISS = 0;
    public static final int MSG_UPDATE_FOUND = 1;

    /**
     * The handler is built with the no-argument Handler constructor, which binds to the
     * constructing thread's Looper, so this manager must be created on a looper thread such as the
     * main thread.
     */
    public UpgradeHandler handler;
    public boolean paused; //页面是否离开
    public boolean grayChecked = false;

    public AppUpgradeManager(FragmentActivity mActivity) {
        this.activity = mActivity;
        this.handler = new UpgradeHandler(this);
    }

    public interface UpgradeListener {
        void onDismiss();

        void onCheckResult(boolean updateFound, String remoteVersion);
    }

    /**
     * Reads versionName from the package manager and keeps only the text before the first space,
     * e.g. "5.3.2 beta" becomes "5.3.2". If an exception occurs, it is printed and whatever
     * version held at that point is returned.
     */
    public static String getLocalVersion() {
        String version = "";
        try {
            version = AppLifecycleManager.getInstance().getApplication().getPackageManager().getPackageInfo(
                    AppLifecycleManager.getInstance().getApplication().getPackageName(), 0).versionName;
            String[] split = version.split(" ");
            version = split[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * A non-empty Global.verName means an earlier response was already parsed, so the cached
     * result is reported without a network call.
     */
    public void checkUpdate() {
        if (StringUtils3.isEmpty(Global.verName)) {
            resetUpdateState();
        } else {
            handler.obtainMessage(MSG_UPDATE_FOUND).sendToTarget();
        }
    }

    public void resetUpdateState() {
        // Dismiss is posted before clearing so the listener can close any prompt. Clearing verName
        // and updateInfo keeps a stale result from being reported while the new request runs.
        handler.obtainMessage(MSG_DISMISS).sendToTarget();

        Global.updateInfo = "";
        Global.verName = "";
        requestUpdateInfo();
    }


    // 检测最新版本
    public final void requestUpdateInfo() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        AccountApi accountApi = RetrofitProvider.createRetrofit("https://apps.example/").create(AccountApi.class);
        LiveData<Resource2<String>> liveData = accountApi.getUpdateInfo(AppInfo2.getApplicationId(), puid);
        // Observing with the activity as LifecycleOwner delivers results only while it is started,
        // and drops the observer when it is destroyed.
        liveData.observe(activity, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> voidResource) {
                if (voidResource.isSuccess()) {

                    String remoteVersion = voidResource.data;
                    // Only a response whose "result" is 1 posts MSG_UPDATE_FOUND. Any other value
                    // leaves just Global.updateInfo set to the server's errorMsg, and nothing is
                    // posted.
                    int checkResult = parseUpdateResponse(remoteVersion);
                    if (checkResult == 1) {
                        handler.obtainMessage(MSG_UPDATE_FOUND).sendToTarget();
                    }
                }
            }
        });
    }

    public final boolean shouldShowGrayDialog() {
        // The ignore flag is keyed per beta version, e.g. "ignoreUpdateGray_5.4.0", so declining
        // one beta does not hide a later one.
        boolean isIgnore = (boolean) SharedPrefsUtils.getValue(activity, IGNORE_UPDATE_GRAY_KEY + "_" + Global.partversion, false);
        if (isIgnore) {
            return false;
        }
        return isPartVersionNewer();
    }

    public boolean isPartVersionNewer() {
        if (null == activity || activity.isFinishing()) {
            return false;
        }

        boolean result = false;
        // A beta is only considered when the server set havePart to non-zero and sent a
        // partversion. localVersion is filled lazily and cached for later calls.
        if (Global.havePart != 0 && !StringUtils3.isEmpty(Global.partversion)) {

            if (StringUtils.isEmpty(localVersion)) {
                localVersion = getLocalVersion();
            }
            String[] v1 = Global.partversion.split("\\.");
            String[] v2 = localVersion.split("\\.");
            int index = -1;
            for (int i = 0, len = Math.min(v1.length, v2.length); i < len; i++) {
                if (Integer.parseInt(v1[i]) > Integer.parseInt(v2[i])) {
                    index = i;
                    result = true;
                    break;
                } else if (Integer.parseInt(v1[i]) < Integer.parseInt(v2[i])) {
                    index = i;
                    break;
                }
            }

            if (index == -1) {
                if (v1.length > v2.length) {
                    return true;
                }
            }
        }

        return result;
    }

    /**
     * Same numeric comparison as isPartVersionNewer, but between Global.verName and the given
     * local version. "5.3.10" vs "5.3.9" returns true, "5.3" vs "5.3.0" returns true, and equal
     * strings return false. An empty verName returns false.
     */
    public final boolean isRemoteNewer(String local) {
        if (null == activity || activity.isFinishing()) {
            return false;
        }

        boolean result = false;
        if (StringUtils3.isEmpty(Global.verName)) {
            return false;
        }
        String[] v1 = local.split("\\.");
        String[] v2 = Global.verName.split("\\.");
        int index = -1;
        for (int i = 0, len = Math.min(v1.length, v2.length); i < len; i++) {
            if (Integer.parseInt(v2[i]) > Integer.parseInt(v1[i])) {
                index = i;
                result = true;
                break;
            } else if (Integer.parseInt(v2[i]) < Integer.parseInt(v1[i])) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            if (v2.length > v1.length) {
                return true;
            }
        }

        return result;
    }

    /**
     * Returns the response's "result" field. It is 0 when json is null, the field is absent, or
     * the text is not a JSON object. The Global fields are written only when result is 1.
     */
    public final int parseUpdateResponse(String json) {
        int result = 0;
        try {
            if (json != null) {
                JSONObject resJson = new JSONObject(json);
                result = resJson.optInt("result");
                if (result == 1) {
                    JSONObject msg = resJson.optJSONObject("msg");
                    if (msg != null) {
                        // apkInfo (main release) and apkInfo_part (beta) are read independently,
                        // so a response may update either one alone.
                        JSONObject apkInfo = msg.optJSONObject("apkInfo");
                        if (apkInfo != null) {
                            Global.downloadUrl = apkInfo.optString("downloadurl");
                            Global.verName = apkInfo.optString("version");
                            Global.updateInfo = apkInfo.optString("message");
                            Global.isForcedUpdate = "1".equals(apkInfo.optString("isForcedUpdate"));
                            // isSwitchApk is true only for needTooltip equal to 1, and
                            // switchApkUrl is overwritten only in that case; otherwise it keeps
                            // its earlier value.
                            Global.isSwitchApk = 1 == apkInfo.optInt("needTooltip") ? true : false;
                            Global.isForcedSwitch = apkInfo.optInt("isForcedTooltip");
                            if (Global.isSwitchApk) {
                                Global.switchApkUrl = apkInfo.optString("tooltipUrl");
                            }
                        }
                        JSONObject apkInfo_part = msg.optJSONObject("apkInfo_part");
                        if (apkInfo_part != null) {
                            Global.partversion = apkInfo_part.optString("partversion");
                            Global.partLimitNum = apkInfo_part.optInt("partLimitNum");
                            Global.partdownloadUrl = apkInfo_part.optString("partdownloadurl");
                            Global.partmessage = apkInfo_part.optString("partmessage");
                            Global.partNum = apkInfo_part.optInt("partNum");
                            Global.havePart = apkInfo_part.optInt("havePart");
                        }
                    }
                } else {
                    // This message is what checkAndShowDialog later shows as a toast when no
                    // version was found.
                    Global.updateInfo = resJson.optString("errorMsg");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Holds the manager only weakly, so queued messages do not keep the manager or its activity
     * alive. Messages arriving after it is collected are ignored.
     */
    @NBSInstrumented
    public static class UpgradeHandler extends Handler {
        public transient NBSRunnableInspect nbsHandler;
        private WeakReference<AppUpgradeManager> weakReference;

        private UpgradeHandler(AppUpgradeManager upgradeManager) {
            nbsHandler = new NBSRunnableInspect();
            weakReference = new WeakReference<>(upgradeManager);
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            AppUpgradeManager upgradeManager = weakReference.get();
            if (upgradeManager != null) {
                switch (msg.what) {
                    case MSG_DISMISS:
                        if (upgradeManager.listener != null) {
                            upgradeManager.listener.onDismiss();
                        }
                        break;
                    case MSG_UPDATE_FOUND:
                        if (upgradeManager.listener != null) {
                            // grayChecked, which holds whether the remote main version beats the
                            // installed one, is updated only when a listener is registered.
                            upgradeManager.grayChecked = upgradeManager.isRemoteNewer(getLocalVersion());
                            upgradeManager.listener.onCheckResult(upgradeManager.grayChecked, Global.verName);
                        }
                        break;
                }
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    /**
     * Builds the beta invitation from Global.partversion and Global.partmessage. Install opens
     * partdownloadUrl in a new task and exits the app. Not now stores the per-version ignore flag
     * in preferences. The neutral button only sets Global.ignoreUpdateGray, a static flag that is
     * not persisted.
     */
    public final void showGrayDialog() {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        String partmessage = Global.partmessage;
        SpannableString partText = new SpannableString(partmessage);
        grayDialog = new ConfirmDialog(activity);
        grayDialog.setTitle("V" + Global.partversion + " 内测版体验邀请")
                .setLeftMessageSpan(partText);
        grayDialog.setOkButtonText("安装内测版", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(Global.partdownloadUrl);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.startActivity(intent);
                ActivityUtils.exitApp(activity);
                grayDialog.dismiss();
            }
        }).setCancelButtonText("暂不体验", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                grayDialog.dismiss();
                SharedPrefsUtils.putValue(activity, IGNORE_UPDATE_GRAY_KEY + "_" + Global.partversion, true);
            }
        }).setNeutralButtonText("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                grayDialog.dismiss();
                Global.ignoreUpdateGray = true;
            }
        });
        grayDialog.setCanceledOnTouchOutside(false);
        grayDialog.show();
        PopupManager.getInstance().add(grayDialog);
    }

    public final void showUpdateDialog() {
        // The size span starts verName.length() + 14 characters in and runs to the end of the
        // text. For verName "5.2.1" it starts at offset 19.
        int low = Global.verName.length() + 14;
        String verText = activity.getString(R.string.update_tip1) + Global.verName + "\n\n" + activity.getString(R.string.update_tip2) + "\n" + Global.updateInfo;
        SpannableString textL = new SpannableString(verText);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan((int) DimensionUtils.dpToPx(activity, 14));
        textL.setSpan(span, low, verText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        updateDialog = new UpdateVersionDialog(activity);

        updateDialog.setMessageLeft(textL).setPositiveButton(activity.getString(R.string.update_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(Global.downloadUrl);
                intent.setData(uri);
                // The download page is opened before the app exits. The dialog is dismissed only
                // for optional updates, so a forced update keeps the dialog.
                activity.startActivity(intent);
                ActivityUtils.exitApp(activity);
                if (!Global.isForcedUpdate)
                    updateDialog.dismiss();
            }
        });

        updateDialog.setNegativeButton(activity.getString(R.string.update_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNeutralButton(activity.getString(R.string.update_ignore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the declined version name in RssPrefs; checkAndShowDialog logs this value
                // with each check.
                RssPrefs.setIgnoreVersionName(activity, Global.verName);
                dialog.dismiss();
            }
        });

        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
        PopupManager.getInstance().add(updateDialog);
    }

    /**
     * Opens the server's switchApkUrl in the web viewer. The integer Global.isForcedSwitch is
     * passed to both back-button settings.
     */
    public final void openSwitchApkPage() {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUseClientTool(1);
        webViewerParams.setShowBackBtnOnFrontPage(Global.isForcedSwitch);
        webViewerParams.setSystemBtnCanBack(Global.isForcedSwitch);
        webViewerParams.setUrl(Global.switchApkUrl);
        webViewerParams.setTitle(activity.getResources().getString(R.string.switch_apk_title));
        intent.putExtra("webViewerParams", webViewerParams);
        activity.startActivity(intent);
    }

    /**
     * Decision order: no remote version shows the server's error message or a no-network toast. A
     * version equal to the installed one reports no update. A newer main release shows the update
     * dialog. Otherwise a non-ignored newer beta shows the beta invitation. So a main update
     * always takes priority over a beta.
     */
    public final void checkAndShowDialog() {
        if (paused) {
            return;
        }
        // The installed version is re-read here, replacing the copy cached by isPartVersionNewer.
        localVersion = getLocalVersion();
        if (StringUtils2.isEmpty(Global.verName)) {
            if (StringUtils2.isEmpty(Global.updateInfo)) {
                CxToast.makeText(activity, com.gartetor.R.string.message_no_network).show();
            } else {
                CxToast.makeText(activity, Global.updateInfo).show();
            }
        } else {
            LogFacade.createWriter().i(tag, "version local:" + localVersion +
                    ", remote:" + Global.verName + ", ignore:" + RssPrefs.getIgnoreVersionName(activity));
            if (Global.verName.equals(localVersion)) {
                CxToast.makeText(activity, R.string.no_need_to_update).show();
            } else if (isRemoteNewer(localVersion)) {
                showUpdateDialog();
            } else if (shouldShowGrayDialog()) {
                showGrayDialog();
            } else {
                CxToast.makeText(activity, R.string.no_need_to_update).show();
            }
        }
    }

    /**
     * When the server asks for a package switch, the switch page replaces all version dialogs.
     */
    public void startCheck() {
        if (paused) {
            return;
        }
        if (Global.isSwitchApk) {
            openSwitchApkPage();
        } else {
            checkAndShowDialog();
        }
    }

}
