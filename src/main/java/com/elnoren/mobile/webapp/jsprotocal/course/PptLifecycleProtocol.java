/*
 * Carries the web page's PPT floating-window settings from execute to teardown, using the three
 * fields as the state shared between the two calls. execute records enabled, url and show, saves
 * the url with the screen-cast manager and dismisses any active PPT window. destory later acts
 * only when both flags are 1: it either asks for the float-window permission or hands the saved
 * url to PPTActiveController.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;

import com.elnoren.fanya.PPTActiveController;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import permission.FloatWindowPermission;

import org.json.JSONObject;

@Protocol(name = "CLIENT_WEB_PPTLIFECYCLE")
public class PptLifecycleProtocol extends BaseJsExecutor {

    public int enabled;// 0:禁用 1：激活
    public String url;// webview url
    public int show;// 1：展示悬浮窗 其他值都不展示

    public PptLifecycleProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void applyPptConfig(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing enabled or show value reads as 0, so the window is restored only when the
            // page sends both as 1.
            enabled = jsonObject.optInt("enabled");
            url = jsonObject.optString("url");
            show = jsonObject.optInt("show", 0);
            ClassCastScreenManager.getInstance().savePlayUrl(activity, url);
            PPTActiveController.getInstance().dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        // The body runs as a ThrowingRunnable passed to SafeRunner.runQuietly, so its run method
        // is allowed to throw checked exceptions.
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                //如果显示悬浮窗
                if (enabled == 1 && show == 1) {
                    //如果没有权限
                    if (!FloatWindowPermission.hasPermission(activity)) {
                        //弹窗询问
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.alert_title_float_window_permission)
                                .setMessage(R.string.alert_message_float_window_permission)
                                .setPositiveButton(R.string.alert_ok_float_window_permission,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The dialog cannot be cancelled by tapping outside
                                                // it. Its positive button only opens the settings
                                                // screen, and the window is not updated in this
                                                // branch.
                                                Intent intent = FloatWindowPermission.getSettingsIntent(activity);
                                                activity.startActivity(intent);
                                            }
                                        })
                                .setNegativeButton(R.string.alert_cancel_float_window_permission, null)
                                .setCancelable(false)
                                .show();
                    } else {
                        // 如果url为空
                        String savedUrl = ClassCastScreenManager.getInstance().getSavedUrl(activity);
                        // The saved url replaces the field's value. If it is empty, the url from
                        // the page parameters is used instead, and the result goes to updateState
                        // together with the enabled flag.
                        url = savedUrl;
                        if (StringUtils3.isEmpty(url)) {
                            url = params.getUrl();
                        }
                        PPTActiveController.getInstance().updateState(activity, url, enabled);
                    }
                }

            }
        });
    }

    @Override
    public void execute(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        applyPptConfig(data);
    }
}
