/*
 * Gates the data migration screen on storage read access, then shows the migration dialog once
 * access exists. Access counts as present when READ_EXTERNAL_STORAGE is granted or when a
 * reflective app-op check reports MODE_ALLOWED. Until then checkStoragePermission repeats: a
 * runtime request returns through onRequestPermissionsResult, and a trip to the settings page
 * returns through onActivityResult, and each calls it again with true. Lifecycle and touch
 * overrides also report to a tracing agent.
 */
package com.elnoren.mobile.datamigration;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.lang.reflect.Method;

@NBSInstrumented
public class DataMigrationActivity extends BaseActivity {

    /**
     * Both codes fit in the low 16 bits that FragmentActivity accepts for permission requests.
     * They differ, so each result callback below can pick out its own request.
     */
    public static final int PERMISSION_REQUEST_CODE = 0xff01;
    public static final int SETTINGS_REQUEST_CODE = 0xff02;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the span covers base-class setup and layout
        // inflation, and activityCreateEndIns closes it at the end.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_migrate);
        SwipeBackHelper.getInstance(this).setSwipeBackEnabled(false);

        // The first-run dialog appears only when storage is not granted, no rationale is due and
        // the app op is not allowed; otherwise the check runs directly. A restored migration
        // dialog is kept as it is.
        if (getSupportFragmentManager().findFragmentByTag(DataMigrationFragment.class.getName()) != null) {
            // The migration dialog was restored with the activity.
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                && !isStorageOpAllowed()) {
            // This dialog uses the same rationale text as the AlertDialog in
            // checkStoragePermission. Nothing is granted and no rationale is due at this point, so
            // its OK button leads straight to the runtime request.
            CustomDialog messageDialog = new CustomDialog(this);
            messageDialog.addMessageById(R.string.data_migration_request_permission_rationale_storage);
            messageDialog.setOkButtonById(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkStoragePermission(false);
                }
            });
            messageDialog.show();
        } else {
            checkStoragePermission(false);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty without calling super, so pressing back does not finish this activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch is reported to the tracing agent before normal dispatch, and the framework's
        // return value is passed through unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the reflective call succeeds and yields MODE_ALLOWED. A missing
     * method, an access failure or any other exception is printed and treated as not allowed.
     */
    public final boolean isStorageOpAllowed() {
        try {
            Object object = getApplication().getSystemService(Context.APP_OPS_SERVICE);
            Class<?> clazz = AppOpsManager.class;
            // checkOp(int, int, String) is not public API, so it is called reflectively
            Method method = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            // Outside an incoming binder call, as on the UI thread here, Binder.getCallingUid()
            // returns this process's own uid, so the op is checked for this app.
            Integer result = (Integer) method.invoke(object, 60,
                    Binder.getCallingUid(), getPackageName());
            // The Integer is unboxed for the comparison, and any mode other than MODE_ALLOWED
            // gives false.
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens this app's system details page through a package: URI. The return arrives in
     * onActivityResult under requestCode, and a failure to start it is only printed.
     */
    public final void openAppSettings(int requestCode) {
        try {
            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            settingsIntent.setData(uri);
            startActivityForResult(settingsIntent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onRequestPermissionDialog is true when this is called back after a runtime request or a
     * return from settings. When storage is readable, the migration fragment is shown under the
     * class-name tag that onCreate looks up. Otherwise, if the system asks for a rationale, a
     * rationale dialog is shown and its OK re-requests. With no rationale due, the first call
     * (false) requests directly, while a later call (true) sends the user to the settings page
     * instead.
     */
    public final void checkStoragePermission(boolean onRequestPermissionDialog) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED || isStorageOpAllowed()) {
            DialogFragment fragment = new DataMigrationFragment();
            // Not cancelable, so back presses and touches outside do not dismiss the migration
            // dialog.
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager(), DataMigrationFragment.class.getName());
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Neither this dialog nor the settings dialog below can be cancelled, so the user
                // leaves each only through its button.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.data_migration_request_permission_rationale_storage)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> requestStoragePermission(dialog, which))
                        .setCancelable(false)
                        .show();
            } else {
                if (onRequestPermissionDialog) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.data_migration_request_permission_setting_storage)
                            .setPositiveButton(com.elnoren.scan.hms.R.string.cxscan_settings, (dialog, which)
                                    -> openSettingsFromDialog(dialog, which))
                            .setCancelable(false)
                            .show();
                } else {
                    // requestStoragePermission ignores its dialog arguments, so null and 0 are
                    // passed.
                    requestStoragePermission(null, 0);
                }
            }
        }
    }

    /**
     * Both parameters exist only to match the button listener's signature.
     */
    private void requestStoragePermission(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    private void openSettingsFromDialog(DialogInterface dialog, int which) {
        openAppSettings(SETTINGS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // grantResults is not read, because checkStoragePermission checks the current
            // permission state itself.
            checkStoragePermission(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTINGS_REQUEST_CODE) {
            // resultCode and data are ignored, so a return from settings by any route re-runs the
            // check against the current state.
            checkStoragePermission(true);
        }
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the tracing agent's application-state monitor under this
        // activity's class name.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
