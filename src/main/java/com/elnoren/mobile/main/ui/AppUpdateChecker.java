/*
 * Fetches update information from a remote service and shows the matching prompt.
 * requestUpdateInfo parses the JSON reply into static Global fields through parseUpdateResponse.
 * When the result is 1, it posts MSG_CHECK_UPDATE to UpdateHandler, which calls checkUpdate.
 * checkUpdate either opens the switch-APK page or compares versions, preferring the full-release
 * dialog and falling back to the partial-release invitation. Dialogs that block the back key send
 * it to exitApp, where two presses within two seconds exit the app.
 */
package com.elnoren.mobile.main.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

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
import com.elnoren.securitylib.cert.OnlineCert;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;

import account.AccountApi;
import appinfo.AppInfo2;
import app.content.GsonHolder;
import app.favorite.RssPrefs;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import oaid.OaidManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AppUpdateChecker {

    /**
     * Message codes that UpdateHandler dispatches: MSG_CHECK_UPDATE runs checkUpdate and
     * MSG_RESET_EXIT runs resetUpdateInfo.
     */
    public static final int MSG_CHECK_UPDATE = 0;
    public static final int MSG_RESET_EXIT = 2;

    /**
     * 返回键连续按下的次数，两秒内按两次退出应用
     */
    public int exitPressCount = 0;
    /**
     * Replaced on every first back press, because a cancelled java.util.Timer can't schedule new
     * tasks.
     */
    public Timer exitTimer = new Timer();


    public FragmentActivity activity;
    public UpdateVersionDialog updateDialog;
    public ConfirmDialog partDialog;
    /**
     * An UpdateHandler bound to the Looper of the thread that builds this checker, so checkUpdate
     * runs on that thread.
     */
    public Handler handler;
    public final String logTag = AppUpdateChecker.class.getName();

    public AppUpdateChecker(FragmentActivity activity) {
        this.activity = activity;
        handler = new UpdateHandler(this);
    }

    /**
     * Blank input returns at once, and parse errors are caught and printed, so a bad certificate
     * never stops parseUpdateResponse from finishing.
     */
    public final void saveCertificate(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        try {
            OnlineCert onlineCert = GsonHolder.gson().fromJson(jsonStr, OnlineCert.class);
            if (onlineCert != null) {
                OaidManager.getInstance().checkCertUpdate(onlineCert);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the cached version and message before fetching again, so stale text isn't shown if
     * the new reply lacks them.
     */
    public void resetUpdateInfo() {
        Global.updateInfo = "";
        Global.verName = "";
        requestUpdateInfo();
    }

    /**
     * The first press shows a hint and arms a 2000 ms reset, and a second press before the reset
     * dismisses both dialogs and exits. For example, a press at 0 s and another at 1.5 s exit,
     * while presses at 0 s and 2.5 s only show the hint twice.
     */
    public final void exitApp() {
        exitPressCount++;
        if (exitPressCount >= 2) {
            // 退出应用
            if (updateDialog != null) {
                updateDialog.dismiss();
            }

            if (partDialog != null) {
                partDialog.dismiss();
            }

            AppLifecycleManager.getInstance().exitApp();
            exitPressCount = 0;
        } else {
            CxToast.makeText(activity, R.string.hint_app_exit).show();
            // Cancels any earlier reset task so that only the newest 2000 ms window clears the
            // count.
            exitTimer.cancel();
            exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread and just puts the count back to 0.
                    exitPressCount = 0;
                }
            }, 2000);
        }
    }

    /**
     * 检查应用更新
     */
    public final void requestUpdateInfo() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // The request sends the client info and the account's puid, and the reply is observed with
        // the activity as the lifecycle owner.
        RetrofitProvider.createRetrofit("https://apps.update.example/").create(AccountApi.class).getApkInfo(AppInfo2.getClientInfo(),puid).observe(activity, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> response) {
                // Only a successful response with a parsed result of 1 triggers the check. The
                // check is posted as message 0 (MSG_CHECK_UPDATE), so checkUpdate runs through the
                // handler rather than inside this callback.
                if (response.isSuccess()) {
                    String result = response.data;
                    int state = parseUpdateResponse(result);
                    if (state == 1) {
                        handler.obtainMessage(0).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * 是否显示灰度更新弹窗
     */
    public boolean shouldShowPartUpdate() {
        // Decides whether to invite the user to a partial (gray) release that is newer than the
        // installed version.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        //同一个版本被关闭后不再弹窗
        boolean ignoreGray = (boolean) SharedPrefsUtils.getValue(activity, "ignoreUpdateGray_" + Global.partversion, false);
        // The invite is suppressed if havePart is 0, if the user declined this partversion (stored
        // in prefs), or if the session-wide ignore flag is set.
        if (Global.havePart == 0 || ignoreGray || Global.ignoreUpdateGray) {
            return false;
        }
        String localVersion = null;
        try {
            localVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            // Only the first space-separated token of versionName is compared, so "5.2.1 beta"
            // becomes "5.2.1".
            String[] d = localVersion.split(" ");
            localVersion = d[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogFacade.createWriter().i(logTag, "Global.verName:" + Global.verName + ", local version:" + localVersion + ", ignore version:" + RssPrefs.getIgnoreVersionName(activity));
        if (StringUtils2.isEmpty(Global.partversion)) {
            return false;
        }

        if (Global.partversion.equals(localVersion)) {
            return false;
        }
        // Versions are compared segment by segment as integers, so every segment must parse with
        // Integer.parseInt. The first differing segment decides. For example, local 5.10 against
        // remote 5.9 gives 9 < 10, which is false.
        String[] a_ver = localVersion.split("\\.");
        String[] b_ver = Global.partversion.split("\\.");
        boolean isHigh = false;

        int index = -1;
        int minLength = b_ver.length > a_ver.length ? a_ver.length : b_ver.length;
        for (int i = 0; i < minLength; i++) {
            if (Integer.parseInt(b_ver[i]) > Integer.parseInt(a_ver[i])) {
                isHigh = true;
                index = i;
                break;
            } else if (Integer.parseInt(b_ver[i]) < Integer.parseInt(a_ver[i])) {
                index = i;
                break;
            }
        }
        // If all shared segments are equal, the longer remote version counts as newer. For
        // example, local 5.2 against remote 5.2.1 is true, while local 5.2.1 against remote 5.2 is
        // false.
        if (index == -1) {
            if (b_ver.length > a_ver.length) {
                isHigh = true;
            } else {
                isHigh = false;
            }
        }
        return isHigh;
    }

    /**
     * 是否显示更新弹窗
     */
    public final boolean shouldShowFullUpdate() {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        String localVersion = null;
        try {
            localVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            String[] d = localVersion.split(" ");
            localVersion = d[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogFacade.createWriter().i(logTag, "Global.verName:" + Global.verName + ", local version:" + localVersion + ", ignore version:" + RssPrefs.getIgnoreVersionName(activity));
        if (StringUtils2.isEmpty(Global.verName)) {
            return false;
        }

        if (Global.verName.equals(localVersion)) {
            return false;
        }

        String ignoreVersion = RssPrefs.getIgnoreVersionName(activity);
        if (Global.verName.equals(ignoreVersion)) {
            return false;
        }

        String[] a_ver = localVersion.split("\\.");
        String[] b_ver = Global.verName.split("\\.");
        boolean isHigh = false;

        int index = -1;
        int minLength = b_ver.length > a_ver.length ? a_ver.length : b_ver.length;
        for (int i = 0; i < minLength; i++) {
            if (Integer.parseInt(b_ver[i]) > Integer.parseInt(a_ver[i])) {
                isHigh = true;
                index = i;
                break;
            } else if (Integer.parseInt(b_ver[i]) < Integer.parseInt(a_ver[i])) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            if (b_ver.length > a_ver.length) {
                isHigh = true;
            } else {
                isHigh = false;
            }
        }
        return isHigh;
    }

    /**
     * Returns the reply's "result" value, or 0 for null input, invalid JSON or a missing field.
     * Global fields are only overwritten for sections that are present, so values from an earlier
     * reply stay when a section is absent.
     */
    public int parseUpdateResponse(String result) {
        if (result == null) {
            return 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            int resultStatus = jsonObject.optInt("result");

            if (resultStatus == 1) {
                JSONObject jsonMes = jsonObject.optJSONObject("msg");
                if (jsonMes != null) {

                    /**
                     * 正式
                     */
                    JSONObject json = jsonMes.optJSONObject("apkInfo");
                    if (json != null) {
                        Global.downloadUrl = json.optString("downloadurl");
                        Global.verName = json.optString("version");
                        Global.updateInfo = json.optString("message");
                        // The forced flag is set only when the value is exactly the string "1",
                        // while needTooltip is read as an int and must equal 1.
                        Global.isForcedUpdate = "1".equals(json.optString("isForcedUpdate"));
                        Global.isSwitchApk = 1 == json.optInt("needTooltip");
                        Global.isForcedSwitch = json.optInt("isForcedTooltip");
                        if (Global.isSwitchApk) {
                            // switchApkUrl is left unchanged unless switching is requested.
                            Global.switchApkUrl = json.optString("tooltipUrl");
                        }
                        saveCertificate(json.optString("certificate"));
                    }

                    /**
                     * 灰度
                     */
                    JSONObject json2 = jsonMes.optJSONObject("apkInfo_part");
                    if (json2 != null) {
                        Global.partversion = json2.optString("partversion");
                        Global.partLimitNum = json2.optInt("partLimitNum");
                        Global.partdownloadUrl = json2.optString("partdownloadurl");
                        Global.partmessage = json2.optString("partmessage");
                        Global.partNum = json2.optInt("partNum");
                        Global.havePart = json2.optInt("havePart");
                    }
                }
            } else {
                // On a non-1 result, the server's errorMsg takes the place of the update text.
                Global.updateInfo = jsonObject.optString("errorMsg");
            }
            return resultStatus;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * 展示灰度应用更新弹窗
     */
    public final void showPartUpdateDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String partmessage = Global.partmessage;
        SpannableString sp1 = new SpannableString(partmessage);

        // The dialog is kept in a field so that the button handlers and exitApp can dismiss it.
        partDialog = new ConfirmDialog(activity);
        partDialog
                .setTitle("V" + Global.partversion + " 内测版体验邀请")
                .setLeftMessageSpan(sp1)
                .setOkButtonText("安装内测版", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(Global.partdownloadUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        ActivityUtils.afterStartActivity(activity);
                        partDialog.dismiss();

                    }
                }).setCancelButtonText("暂不体验", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                partDialog.dismiss();
                // Declining is saved per partversion, so a later partial version invites the user
                // again.
                SharedPrefsUtils.putValue(activity, "ignoreUpdateGray_" + Global.partversion, true);
            }
        }).setNeutralButtonText("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                partDialog.dismiss();
                // The empty-text neutral button only sets the in-memory flag, which hides the
                // invite until Global is reset.
                Global.ignoreUpdateGray = true;
            }
        });

        partDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key down events are consumed and counted toward exitApp, so back never just
                // closes the invite, and two quick presses exit the app.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        exitApp();
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
        partDialog.setCanceledOnTouchOutside(false);
        partDialog.show();
        // Registered with PopupManager after show so it is tracked with the other popups.
        PopupManager.getInstance().add(partDialog);
    }

    /**
     * 展示应用更新弹窗
     */
    public final void showUpdateDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String message = activity.getString(R.string.update_tip1) + Global.verName
                + "\n\n" + activity.getString(R.string.update_tip2) + "\n" + Global.updateInfo;
        // Text from this offset to the end is drawn at 12dp. For version "5.3.0" the offset is 14
        // + 5 = 19.
        int basePoint = 14 + Global.verName.length();
        SpannableString tooltipSpan = new SpannableString(message);
        tooltipSpan.setSpan(new AbsoluteSizeSpan((int) DimensionUtils.dpToPx(activity, 12.0F)), basePoint, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        updateDialog = new UpdateVersionDialog(activity);
        updateDialog.setHeaderText(activity.getString(R.string.update_title))
                .setMessageLeft(tooltipSpan);
        updateDialog.setPositiveButton(activity.getString(R.string.update_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(Global.downloadUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                ActivityUtils.afterStartActivity(activity);
                // A forced update leaves the dialog open after starting the download, so the user
                // can't continue in the app.
                if (!Global.isForcedUpdate) {
                    updateDialog.dismiss();
                }
            }
        });
        // Non-forced updates get a cancel button and an ignore button. The ignore listener saves
        // verName to RssPrefs, which shouldShowFullUpdate checks, and the dialog wires it to its
        // close icon.
        if (!Global.isForcedUpdate) {
            updateDialog.setNegativeButton(activity.getString(R.string.update_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setNeutralButton(activity.getString(R.string.update_ignore), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RssPrefs.setIgnoreVersionName(activity, Global.verName);
                    dialog.dismiss();
                }
            });
        } else {
            // A forced update has no dismiss buttons, and back presses go to exitApp instead of
            // closing the dialog.
            updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            exitApp();
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }
            });
        }
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
        PopupManager.getInstance().add(updateDialog);
    }

    /**
     * 展示切换APK提示
     */
    public final void showSwitchApkDialog() {
        // Reuses the update dialog with Global.updateInfo as its message. It follows the same
        // forced and non-forced button rules as showUpdateDialog, but opens switchApkUrl without
        // FLAG_ACTIVITY_NEW_TASK.
        updateDialog = new UpdateVersionDialog(activity);
        updateDialog.setHeaderTextId(R.string.switch_apk_title)
                .setMessageLeft(Global.updateInfo);
        updateDialog.setPositiveButton(activity.getString(R.string.update_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(Global.switchApkUrl));
                activity.startActivity(intent);
                ActivityUtils.afterStartActivity(activity);
                if (!Global.isForcedUpdate) {
                    updateDialog.dismiss();
                }
            }
        });
        if (!Global.isForcedUpdate) {
            updateDialog.setNegativeButton(activity.getString(R.string.update_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            exitApp();
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }
            });
        }
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
        PopupManager.getInstance().add(updateDialog);
    }

    /**
     * 打开切换APK页面
     */
    public final void openSwitchApkPage() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        // The same isForcedSwitch value controls both the front-page back button and the system
        // back behaviour in the web viewer.
        params.setShowBackBtnOnFrontPage(Global.isForcedSwitch);
        params.setSystemBtnCanBack(Global.isForcedSwitch);
        params.setUrl(Global.switchApkUrl);
        String title = activity.getResources().getString(R.string.switch_apk_title);
        params.setTitle(title);

        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * 检查正式版更新，无需更新时再检查灰度更新
     */
    public final void checkGrayUpdate() {
        // The full release takes priority, and the partial-release invite is considered only when
        // no full update applies.
        if (!shouldShowFullUpdate()) {
            if (shouldShowPartUpdate()) {
                showPartUpdateDialog();
            }
        } else {
            showUpdateDialog();
        }
    }

    /**
     * 检查应用更新
     */
    public final void checkUpdate() {
        // A pending APK switch overrides every version check.
        if (Global.isSwitchApk) {
            openSwitchApkPage();
        } else {
            checkGrayUpdate();
        }
    }

    public class UpdateHandler extends Handler {
        private final AppUpdateChecker owner;

        public UpdateHandler(final AppUpdateChecker owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes other than the two constants are ignored.
            switch (msg.what) {
                case MSG_CHECK_UPDATE:
                    owner.checkUpdate();
                    break;
                case MSG_RESET_EXIT:
                    owner.resetUpdateInfo();
                    break;
                default:
            }
        }
    }
}
