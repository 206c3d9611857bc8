/*
 * Records float ball settings sent by the page and acts on them when the page is left.
 * handleFloatBallConfig stores showBall and ballType and asks FloatBallController to refresh. When
 * showBall is 1, destory shows the ball for the current page URL. It first checks the overlay
 * permission and, if that is missing, offers a dialog that opens the permission settings.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

import floatball.FloatBallController;
import permission.FloatWindowPermission;
import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;

@Protocol(name = "CLIENT_SHOW_FLOAT_BALL")
public class ShowFloatBallProtocol extends BaseJsExecutor {

    /**
     * 1 means the ball is shown when the page is left; any other value, including the 0 from a
     * missing key, means no ball.
     */
    public int showBall;
    /**
     * Passed unchanged to FloatBallController.show.
     */
    public int ballType;

    public ShowFloatBallProtocol(Activity activity, WebClient callback) {
        super(activity, callback);

    }

    @Override
    public void execute(String params) {
        handleFloatBallConfig(params);
    }


    public final void handleFloatBallConfig(String params) {
        try {
            if (StringUtils3.isBlank(params)) return;
            JSONObject root = new JSONObject(params);
            showBall = root.optInt("showBall");
            ballType = root.optInt("ballType");
            // The refresh runs on every valid call, whatever values were stored.
            FloatBallController.getInstance().refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void destory() {
        // On leaving the page the float ball is shown, asking for the overlay permission first if missing
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                if (showBall == 1) {
                    if (FloatWindowPermission.hasPermission(activity)) {
                        // params.getUrl() gives the address of the page the ball is shown for.
                        FloatBallController.getInstance().show(activity, params.getUrl(), showBall, ballType);
                    } else {
                        // The dialog can't be cancelled with the back key or an outside tap, so
                        // the user must choose; cancel leaves the ball hidden.
                        new AlertDialog.Builder(activity).setTitle(R.string.alert_title_float_window_permission)
                                .setMessage(R.string.alert_message_float_window_permission)
                                .setPositiveButton(R.string.alert_ok_float_window_permission, (di, i) -> {
                                    Intent intent = FloatWindowPermission.getSettingsIntent(activity);
                                    activity.startActivity(intent);
                                })
                                .setNegativeButton(R.string.alert_cancel_float_window_permission, null)
                                .setCancelable(false).show();
                    }
                }
            }
        });
    }
}
