/*
 * Ends a voice live session through a chain of dialogs, using the VoiceParams passed in the
 * "voiceParams" intent extra. On create it either opens the stored speed-class address as a web
 * link and finishes, or hides the floating voice-live view and asks whether to exit. Confirming
 * exit closes the floating view and asks whether to save; discarding clears the logs of the
 * iclassuid, while saving opens a folder picker and syncs those logs into the picked folder. Every
 * dialog path ends in finish(), and the lifecycle overrides only wrap the super calls with NBS
 * tracing calls.
 */
package com.elnoren.mobile.live.voicelive;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.fanya.FanyaLogHelper;
import com.elnoren.webkit.WebLink;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.json.JSONObject;

import app.util4.CommonUtils2;
import web.launcher.WebBridgeManager;
import web.speed.SpeedClassHelper;

@NBSInstrumented
public class VoiceActivity extends BaseActivity {
    /**
     * May be null when the intent lacks the extra; every log step checks it and its fun configs
     * before use.
     */
    public VoiceParams voiceParams;

    /**
     * Tracing starts before super.onCreate, and its end mark comes after every branch, including
     * the one that calls finish().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_live);
        SwipeBackHelper.with(this).setEnabled(false);
        voiceParams = getIntent().getParcelableExtra("voiceParams");
        // The web link is opened only when speed class is off and a stored speed-class value is
        // not blank; when it is on, or nothing is stored, the exit dialog is shown instead.
        if (SpeedClassHelper.getInstance().isSpeedClassOn(this)) {
            FloatingVoiceLive.getInstance(this).hide();
            showExitDialog();
        } else if (CommonUtils2.isNotBlank(SpeedClassHelper.getInstance().readSpeedClass(this))) {
            WebBridgeManager.getInstance().getHandler().open(this, new WebLink()
                    .setUrl(SpeedClassHelper.getInstance().readSpeedClass(this)));
            finish();
        } else {
            FloatingVoiceLive.getInstance(this).hide();
            showExitDialog();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bound to the negative button; close() is not called here, unlike onContinueExit, so the
     * floating view is shown again before the activity closes.
     */
    private void onExitConfirm(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        FloatingVoiceLive.getInstance(VoiceActivity.this).show();
        finish();
    }

    /**
     * close() runs before the save prompt, so the floating view is gone whichever answer follows.
     */
    private void onContinueExit(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        FloatingVoiceLive.getInstance(VoiceActivity.this).close();
        showSaveDialog();
    }

    /**
     * Logs are cleared only when voiceParams and its fun configs exist; the unique id is reset and
     * the activity finishes in every case.
     */
    private void onDiscardSave(DialogInterface dialogInterface, int which) {
        if (voiceParams != null && voiceParams.getFunConfigs() != null) {
            FanyaLogHelper.getInstance().clearLogs(VoiceActivity.this,
                    voiceParams.getFunConfigs().getIclassuid());
        }
        FanyaLogHelper.getInstance().setCurrentUniqueId("");
        dialogInterface.dismiss();
        finish();
    }

    /**
     * The save dialog is not dismissed here; the picker callbacks finish the activity.
     */
    private void onSaveToCloud(DialogInterface dialogInterface, int which) {
        chooseCloudFolder();
    }

    /**
     * Cancelling the pick discards the logs like the discard button.
     */
    public final void chooseCloudFolder() {
        DalneTiaFolderPicker.pickFolder(this,
                new DalneTiaFolderPicker.FolderPickListener() {
                    @Override
                    public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                        // The picked folder is passed on, and saveVoiceToCloud finishes the
                        // activity.
                        saveVoiceToCloud(chooseFolder, rootFolder);
                    }

                    @Override
                    public void onCancel() {
                        if (voiceParams != null && voiceParams.getFunConfigs() != null) {
                            FanyaLogHelper.getInstance().clearLogs(VoiceActivity.this,
                                    voiceParams.getFunConfigs().getIclassuid());
                        }
                        FanyaLogHelper.getInstance().setCurrentUniqueId("");
                        finish();
                    }
                });
    }

    /**
     * Produces the JSON text {"type":200}; if put throws, the exception is printed and "{}" is
     * returned.
     */
    public final String buildTypeJson() {
        JSONObject typeJO = new JSONObject();
        try {
            typeJO.put("type", 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeJO.toString();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The type entry is saved before the sync runs; without fun configs nothing is synced, but the
     * entry is still saved and the activity still finishes.
     */
    public final void saveVoiceToCloud(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
        FanyaLogHelper.getInstance().saveLog(VoiceActivity.this, buildTypeJson());
        if (voiceParams != null && voiceParams.getFunConfigs() != null) {
            FanyaLogHelper.getInstance().syncFileLogs(this, voiceParams.getFunConfigs().getIclassuid(), chooseFolder);
        }
        finish();
    }

    /**
     * Made non-cancelable and answered by one of two buttons: the negative one shows the floating
     * view again and finishes, and the positive one closes that view and moves on to the save
     * prompt.
     */
    public final void showExitDialog() {
        FloatingVoiceLive.getInstance(VoiceActivity.this).hide();
        CustomerDialog voiceLiveFinishDialog = new CustomerDialog(this);
        voiceLiveFinishDialog.addMessage(R.string.vl_finish_voice_stream);
        voiceLiveFinishDialog.setCancelable(false);
        voiceLiveFinishDialog.setNegativeButton(R.string.comment_cancle, (dialogInterface, i) -> onExitConfirm(dialogInterface, i));
        voiceLiveFinishDialog.setPositiveButton(R.string.suke_exit, (dialogInterface, i) -> onContinueExit(dialogInterface, i));
        voiceLiveFinishDialog.show();
    }

    /**
     * Also non-cancelable: the negative button discards the logs and finishes, and the positive
     * one opens the folder picker.
     */
    public final void showSaveDialog() {
        CustomerDialog saveDialog = new CustomerDialog(this);
        saveDialog.addMessage(R.string.vl_save_suke_to_cloud);
        saveDialog.setCancelable(false);
        saveDialog.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
            onDiscardSave(dialogInterface, i);
        });
        saveDialog.setPositiveButton(R.string.commen_Save, (dialogInterface, i) -> {
            onSaveToCloud(dialogInterface, i);
        });
        saveDialog.show();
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
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    public NBSTraceUnit traceUnit;
}
