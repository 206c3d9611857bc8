/*
 * Offers a hidden switch for a local script test mode to accounts whose puid is in whitelistPuids.
 * The shared instance registers itself as the editor callback only when the signed-in account is
 * whitelisted. isTestModeEnabled, its ConditionChecker answer, reads the "editor_test_mode"
 * preference. checkNearbyLocation requests a location fix and opens a dialog when the device is
 * within radius of defaultLocation; the dialog's buttons write that preference or delete the local
 * test directory.
 */
package com.elnoren.mobile.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwner;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elnoren.core.ContextHelper;
import com.elnoren.libhtmleditor.manager.ConditionChecker;
import com.elnoren.libhtmleditor.manager.EditorUpdateManager;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.sign.util.LocationUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.FileUtils;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.file.AppDirectories;

import app.util4.SpUtils;

import java.io.File;
import java.util.Objects;

@NBSInstrumented
public class LocalScriptDebugger implements ConditionChecker {

    /**
     * Created once at class load, so the constructor's whitelist check sees whatever account is
     * signed in at that time.
     */
    public static LocalScriptDebugger instance = new LocalScriptDebugger();
    public LatLng defaultLocation = new LatLng(30.503178,114.405636);

    /**
     * Compared with the distance that DistanceUtil.getDistance returns for the current fix; only
     * strictly smaller distances open the dialog.
     */
    public double radius = 80;
    public String[] whitelistPuids = {"10000001","10000002","10000003"};
    public CustomDialog dialog;

    public LocalScriptDebugger() {
        if (isWhitelisted()) {
            EditorUpdateManager.getInstance(ContextHelper.getContext()).setEditorCallback(this);
        }
    }

    public static LocalScriptDebugger getInstance(){
        return instance;
    }

    @Override
    public boolean isTestModeEnabled() {
        // Test mode is on only when the stored value is exactly 1; a missing value defaults to 0.
        return SpUtils.getIntDefault(ContextHelper.getContext(), "editor_test_mode", 0) == 1;
    }

    public final boolean isWhitelisted() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        for (int i = 0; i < whitelistPuids.length; i++) {
            // Objects.equals lets a null puid run through the loop without throwing and end in
            // false.
            if (Objects.equals(puid, whitelistPuids[i])) {
                return true;
            }
        }
        return false;
    }

    public void checkNearbyLocation(Context context){
        if (isWhitelisted()) {
            // The context is cast to LifecycleOwner, so callers must pass a lifecycle-aware
            // context such as an activity; monitoring starts only after the listener is bound.
            LocationUtils.getInstance(context.getApplicationContext()).bindToLifecycle((LifecycleOwner) context, new LocationUtils.LocationListener2() {
                @Override
                public void onLocationReceived(BDLocation bdLocation) {
                    // A fix that arrives after the activity is destroyed is dropped, so no dialog
                    // is shown on it.
                    if (ImageLoader2.isActivityDestroyed(context)) {
                        return;
                    }
                    double distance = DistanceUtil.getDistance(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()), defaultLocation);
                    if (distance < radius) {
                        openDialog(context);
                    }
                }

                @Override
                public void onLocationFailed(BDLocation bdLocation) {
                }

                @Override
                public boolean shouldStop() {
                    return true;
                }
            });
            LocationUtils.getInstance(context.getApplicationContext()).startMonitoring();
        }
    }

    public final void openDialog(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        Button enable = new Button(context);
        enable.setText("开启本地脚本");
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(enable, lp1);

        Button disable = new Button(context);
        disable.setText("关闭本地脚本");
        linearLayout.addView(disable, lp1);

        Button clear = new Button(context);
        clear.setText("清理本地脚本");
        linearLayout.addView(clear, lp1);
        // Kept in a field because enableTestMode and disableTestMode dismiss it after writing the
        // preference.
        dialog = new CustomDialog(context);
        dialog.appendContent(linearLayout);
        dialog.setCancelButtonById(R.string.cancel, (dialog, button) -> {
            dismissDialog(dialog, button);
        });
        dialog.show();
        enable.setOnClickListener(v->onEnableClick(v));
        disable.setOnClickListener(v->onDisableClick(v));
        // Clearing deletes the test directory but leaves the dialog open, unlike the enable and
        // disable buttons.
        clear.setOnClickListener(v->onClearClick(context,v));
    }

    public static void dismissDialog(DialogInterface dialog, int button) {
        dialog.dismiss();
    }

    private void onEnableClick(View v) {
        enableTestMode();
    }

    private void onDisableClick(View v) {
        disableTestMode();
    }

    private void onClearClick(Context context,View v) {
        deleteTestDir(context);
    }

    /**
     * Requires openDialog to have run first, since dialog is dismissed after the write.
     */
    public final void enableTestMode() {
        SpUtils.putIntDefault(ContextHelper.getContext(), "editor_test_mode", 1);
        dialog.dismiss();
    }

    public final void disableTestMode() {
        SpUtils.putIntDefault(ContextHelper.getContext(), "editor_test_mode", 0);
        dialog.dismiss();
    }

    public final void deleteTestDir(Context context) {
        // Only the test subdirectory of the editor files directory is removed; the editor
        // directory itself stays.
        File directory = AppDirectories.getExternalFilesSubDirectory(context, "editor").getDirectory();
        File file = new File(directory, "test");
        FileUtils.delete(file);
    }

}
