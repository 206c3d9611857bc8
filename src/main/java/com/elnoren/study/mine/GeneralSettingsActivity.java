/*
 * Settings screen with three switches and three navigation rows. onCreate inflates the layout,
 * initView binds the views and attaches one shared click listener and one shared checked-change
 * listener, and init then sets each switch from ShareSettingsManager. A switch change is written
 * straight back to ShareSettingsManager. The eye-protection switch also refreshes
 * AppLifecycleManager and needs the overlay permission before it can turn on. Whenever the code
 * sets a switch itself, it detaches the listener first and reattaches it afterwards, so the
 * write-back does not fire.
 */
package com.elnoren.study.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import app.cloudlog.MinePageLogger;
import permission.FloatWindowPermission;
import app.util4.NightModeHelper;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.SetLanguageActivity;
import com.elnoren.mobile.main.branch.ShareSettingsManager;
import com.elnoren.study.settings.cache.CacheActivity;
import com.elnoren.study.settings.log.LogUploadActivity;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class GeneralSettingsActivity extends BaseActivity {

    /**
     * View fields are assigned in initView and stay null until onCreate has run it.
     */
    public CToolbar mToolbar;
    public View mEyeProtectItem;
    public View mSaveImageItem;
    public View mSaveVideoItem;
    public SwitchButton mSwEyeProtect;
    public SwitchButton mSwImage;
    public SwitchButton mSwVideo;
    public View mEyeProtectDivider;
    public View mItemLanguageSettings;
    public View mItemStorageSettings;
    public View mItemUploadLog;
    public GeneralSettingsViewModel mViewModel;
    public NBSTraceUnit _nbs_trace;
    /**
     * Routes taps on the three navigation rows by view id and ignores any other view. The tracing
     * enter/exit calls bracket every tap.
     */
    public View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.item_language_settings) {
                startLanguageSettings();
            } else if (id == R.id.item_storage_settings) {
                startStorageSettings();
            } else if (id == R.id.item_upload_log) {
                startUploadLog();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * Shared by all three switches and dispatched by view id. Each branch stores the new state at
     * once, so there is no separate save step.
     */
    public CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.sw_eye_protect) {
                MinePageLogger.logEyeProtectionPage();
                if (isChecked) {
                    // Turning on requires the overlay permission. With it, the flag is saved and
                    // eye protection is refreshed immediately.
                    if (FloatWindowPermission.hasPermission(getApplicationContext())) {
                        ShareSettingsManager.getInstance().setShareEnabled(GeneralSettingsActivity.this.getApplicationContext(), true);
                        AppLifecycleManager.getInstance().refreshEyeProtection();
                    } else {
                        // Without the permission, the switch is quietly set back to off. The
                        // listener is this same anonymous instance, and it is removed so that
                        // setChecked(false) does not re-enter this method and store false; it is
                        // then restored.
                        mSwEyeProtect.setOnCheckedChangeListener(null);
                        mSwEyeProtect.setChecked(false);
                        mSwEyeProtect.setOnCheckedChangeListener(this);
                        // Back and outside touches cannot dismiss the dialog. The negative button
                        // has a null listener, so it only closes the dialog. This class reads the
                        // switch state only in onCreate, so returning from the settings screen
                        // leaves the switch off until it is toggled again.
                        AlertDialog.Builder builder = new AlertDialog.Builder(GeneralSettingsActivity.this)
                                .setTitle(R.string.alert_title_float_window_permission)
                                .setMessage(R.string.alert_message_float_window_permission)
                                .setPositiveButton(R.string.alert_ok_float_window_permission, (dialog, which) -> {
                                    openOverlaySettings(dialog, which);
                                })
                                .setNegativeButton(R.string.alert_cancel_float_window_permission, null)
                                .setCancelable(false);
                        builder.show();
                    }

                } else {
                    // Turning off needs no permission check: the flag is cleared and eye
                    // protection is refreshed.
                    ShareSettingsManager.getInstance().setShareEnabled(GeneralSettingsActivity.this.getApplicationContext(), false);
                    AppLifecycleManager.getInstance().refreshEyeProtection();
                }
            } else if (id == R.id.sw_image) {
                // The image and video switches store their checked state as is: image into the
                // user-hint-shown flag, video into the user-tip-dismissed flag.
                if (isChecked) {
                    ShareSettingsManager.getInstance().setUserHintShown(GeneralSettingsActivity.this.getApplicationContext(), true);
                } else {
                    ShareSettingsManager.getInstance().setUserHintShown(GeneralSettingsActivity.this.getApplicationContext(), false);
                }
            } else if (id == R.id.sw_video) {
                if (isChecked) {
                    ShareSettingsManager.getInstance().setUserTipDismissed(GeneralSettingsActivity.this.getApplicationContext(), true);
                } else {
                    ShareSettingsManager.getInstance().setUserTipDismissed(GeneralSettingsActivity.this.getApplicationContext(), false);
                }
            }
        }

        // Launches the intent that FloatWindowPermission supplies for this activity, so the user
        // can grant the overlay permission there.
        private void openOverlaySettings(DialogInterface dialog, int which) {
            Intent intent = FloatWindowPermission.getSettingsIntent(GeneralSettingsActivity.this);
            startActivity(intent);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events go to gesture tracing before normal dispatch. The superclass result is
        // returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Must run after initView, because both steps write to switch fields that initView assigns.
     */
    public final void init() {
        initEyeProtect();
        initSaveFiles();
    }

    public final void initEyeProtect() {
        // On API level 31 (S) and later, the eye-protection row and its divider are hidden, but
        // the switch below still gets its state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mEyeProtectItem.setVisibility(View.GONE);
            mEyeProtectDivider.setVisibility(View.GONE);
        }

        // The switch shows on only when overlays can be drawn and the stored flag is set. For
        // example, a flag of true with the permission revoked shows off, and the stored flag is
        // left as it is.
        boolean isChecked = NightModeHelper.canDrawOverlays(getApplicationContext()) &&
                ShareSettingsManager.getInstance().isShareEnabled(getApplicationContext());
        // Detach, set, then reattach, so that setting the initial state does not trigger the
        // write-back listener.
        mSwEyeProtect.setOnCheckedChangeListener(null);
        mSwEyeProtect.setChecked(isChecked);
        mSwEyeProtect.setOnCheckedChangeListener(mCheckedChangeListener);
    }

    /**
     * Sets the image and video switches from their stored flags, using the same
     * detach-and-reattach pattern.
     */
    public final void initSaveFiles() {
        boolean isChecked = ShareSettingsManager.getInstance().isUserHintShown(getApplicationContext());
        mSwImage.setOnCheckedChangeListener(null);
        mSwImage.setChecked(isChecked);
        mSwImage.setOnCheckedChangeListener(mCheckedChangeListener);

        isChecked = ShareSettingsManager.getInstance().isUserTipDismissed(getApplicationContext());
        mSwVideo.setOnCheckedChangeListener(null);
        mSwVideo.setChecked(isChecked);
        mSwVideo.setOnCheckedChangeListener(mCheckedChangeListener);
    }

    /**
     * Needs setContentView to have run first. Only the toolbar's left action goes back; other
     * toolbar actions are ignored.
     */
    public final void initView() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.setting_general_settings);
        mToolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View actionView) {
                if (actionView == toolbar.getLeftAction()) {
                    GeneralSettingsActivity.this.onBackPressed();
                }
            }
        });

        mEyeProtectItem = findViewById(R.id.item_eye_protect);
        mSaveImageItem = findViewById(R.id.item_save_image);
        mSaveVideoItem = findViewById(R.id.item_save_video);

        mSwEyeProtect = findViewById(R.id.sw_eye_protect);
        mSwImage = findViewById(R.id.sw_image);
        mSwVideo = findViewById(R.id.sw_video);
        // Listeners attached here stay in place after init, which removes and reattaches the same
        // instance while it sets the values.
        mSwEyeProtect.setOnCheckedChangeListener(mCheckedChangeListener);
        mSwImage.setOnCheckedChangeListener(mCheckedChangeListener);
        mSwVideo.setOnCheckedChangeListener(mCheckedChangeListener);

        mEyeProtectDivider = findViewById(R.id.item_eye_protect_divider);

        mItemLanguageSettings = findViewById(R.id.item_language_settings);
        mItemLanguageSettings.setOnClickListener(mClickListener);
        mItemStorageSettings = findViewById(R.id.item_storage_settings);
        mItemStorageSettings.setOnClickListener(mClickListener);
        mItemUploadLog = findViewById(R.id.item_upload_log);
        mItemUploadLog.setOnClickListener(mClickListener);
    }

    /**
     * Logs the visit before launching the language screen. The storage and log-upload entries
     * below launch without logging.
     */
    public final void startLanguageSettings() {
        MinePageLogger.logLanguageSettingsPage();
        startActivity(new Intent(this, SetLanguageActivity.class));
    }

    public final void startStorageSettings() {
        startActivity(new Intent(this, CacheActivity.class));
    }

    public final void startUploadLog() {
        startActivity(new Intent(this, LogUploadActivity.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the whole creation is measured. The layout
        // must be set before initView looks up views, and initView must run before init.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);
        mViewModel = new ViewModelProvider(this).get(GeneralSettingsViewModel.class);

        initView();
        init();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the app-state monitor before the superclass call. Resume
        // and restart are bracketed by begin/end instrumentation hooks.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
