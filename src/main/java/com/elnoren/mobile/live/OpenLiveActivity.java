package com.elnoren.mobile.live;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

import permission.FloatWindowPermission;

/**
 * Opened when a live is to start without the float-window permission its floating view needs:
 * asks for the permission (to the system settings) and closes; the page starts the live again.
 */
public class OpenLiveActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_title_float_window_permission)
                .setMessage(R.string.alert_message_float_window_permission)
                .setPositiveButton(R.string.alert_ok_float_window_permission,
                        (dialog, which) -> startActivity(FloatWindowPermission.getSettingsIntent(this)))
                .setNegativeButton(R.string.alert_cancel_float_window_permission, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
