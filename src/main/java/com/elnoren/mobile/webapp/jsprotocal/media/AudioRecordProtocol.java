/*
 * Bridges a page's recording requests to the shared AudioRecordManager recorder or to
 * AudioRecordActivity. execute stores the request's settings in fields and branches on audioType.
 * Types 1, 2 and 3 drive the recorder in place, and every other type opens the activity, whose
 * result returns through onActivityResult. Recorder events come back through the RecordListener
 * and StatusCallback methods and are sent to the page as JSON callbacks. recordUuid marks this
 * instance as the recorder's source, so releases and leave checks act only on a recording it
 * started. The constructor registers on EventBus, and destory must run to unregister.
 */
package com.elnoren.mobile.webapp.jsprotocal.media;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.live.voicelive.VoiceParams;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.record.manager.RecordManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;
import app.json.JsonUtils;
import holder.OpenRecordEvent;
import web.speed.SpeedClassHelper;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_AUDIO_RECORD")
public class AudioRecordProtocol extends BaseJsExecutor implements AudioRecordManager.RecordListener, RecordManager.StatusCallback {

    /**
     * Request code for AudioRecordActivity; onActivityResult only reads a result whose code
     * matches it.
     */
    public int recordRequestCode = 101;
    /**
     * Passed to startRecordFromFragment and matched in onActivityResult to restart recording after
     * the overlay settings screen.
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 41010;
    /**
     * When 1, the activity result is read as ThirdCloudData; any other value reads an Attachment.
     */
    public int from = 0;
    /**
     * Overwritten by every execute call, and checked by every later listener callback to choose
     * its behaviour.
     */
    public int audioType = 0;
    /**
     * Set once the user confirms leaving, so isAvailable stops intercepting the exit.
     */
    public boolean finished = false;
    /**
     * True from onUploadStart until onStopped, onUploadFailed or onAttachmentReady; while true,
     * types 1, 2 and 3 refuse to start a new recording.
     */
    public boolean uploading = false;
    public boolean needSyncUpload;
    public String uploadConfig;
    public String uploadParams;
    public MirrorConfig mirrorConfig;
    /**
     * Random for each instance, so two pages never share a source tag.
     */
    public String recordUuid;

    public AudioRecordProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        EventBus.getDefault().register(this);
        recordUuid = UUID.randomUUID().toString();
    }

    /**
     * The recorder is released only if this instance is still its source, so a recording started
     * by another page survives.
     */
    @Override
    public void onStopped() {
        uploading = false;
        AudioRecordManager.releaseIfSource(recordUuid);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onStopAndFinish() {

    }

    /**
     * For type 3 only, this reports status 2 with whole seconds; for example, a display time of
     * 65400 ms reports recordTime 65.
     */
    @Override
    public void onFloatShow() {
        if (audioType == 3 && AudioRecordManager.peekInstance() != null) {
            triggerCallback(buildRecordStatusJson(2, AudioRecordManager.peekInstance().getDisplayTime() / 1000));
        }
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onUploadFailed() {
        uploading = false;
        AudioRecordManager.releaseIfSource(recordUuid);
    }

    /**
     * Produces {"recordstatus":status,"recordTime":recordTime}. If put fails, the exception is
     * printed and the object built so far is returned.
     */
    public final String buildRecordStatusJson(int status, long recordTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recordstatus", status);
            jsonObject.put("recordTime", recordTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    // 附件类型 26 对应 type 2，29 对应 type 3，其余为 0
    public final String buildAttachmentJson(Attachment attachment, int status) {
        // A null attachment yields null, which callers treat as blank and skip.
        if (attachment == null) return null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cid", attachment.getCid());
            int type = attachment.getAttachmentType() == 26 ? 2
                    : (attachment.getAttachmentType() == 29 ? 3 : 0);
            jsonObject.put("type", type);
            jsonObject.put("status", status);
            // The attachment's Gson form is parsed back into a JSONObject so that it nests as an
            // object rather than as a quoted string.
            String json = GsonHolder.gson().toJson(attachment);
            jsonObject.put("data", new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Epoch milliseconds as a decimal string; type 2 uses it as the recording's file name.
     */
    public String timestampId() {
        return System.currentTimeMillis() + "";
    }

    @Override
    public void onFloatViewClick() {
        // Type 1 reopens the floating view. Type 3 instead reports status 1 with the elapsed whole
        // seconds.
        if (audioType == 1) {
            AudioRecordManager.peekInstance().showFloatView();
        }
        if (audioType == 3) {
            if (AudioRecordManager.peekInstance() != null) {
                triggerCallback(buildRecordStatusJson(1, AudioRecordManager.peekInstance().getDisplayTime() / 1000));
            }
        }
    }

    @Override
    public void onUploadStart() {
        // Setting this flag makes execute refuse new recordings until the upload ends; type 2 gets
        // no toast.
        uploading = true;
        if (audioType != 2)
            CxToast.makeText(activity, "录音上传中.....").show();
    }

    @Override
    public void onStateChanged() {
    }

    @Override
    public void onDurationChanged(long displayTime) {
        if (AudioRecordManager.peekInstance() != null) {
            // Recorder state 1 maps to status 1, state 4 to status 2, and any other state to 0.
            // For example, state 4 with 12999 ms sends {"recordstatus":2,"recordTime":12}.
            triggerCallback(buildRecordStatusJson(AudioRecordManager.peekInstance().getState() == 1 ? 1
                    : (AudioRecordManager.peekInstance().getState() == 4 ? 2
                    : 0), displayTime / 1000));
        }
    }

    @Override
    public void stopRecordingCallback() {

    }

    /**
     * Asks before leaving an active recording, called from isAvailable. For type 3, Cancel sets
     * finished and closes the activity, while OK calls stopRecordAndFinish and leaves the activity
     * open. For other types, Cancel does nothing and OK sets finished and closes the activity.
     */
    public void confirmLeave() {
        String message = "退出后录音将丢失，且无法恢复哦";
        if (audioType == 3) {
            message = "是否上传录音";
        }
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(message);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (audioType == 3) {
                            finished = true;
                            activity.finish();
                        }
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (audioType == 3) {
                            AudioRecordManager.peekInstance().stopRecordAndFinish();
                        } else {
                            finished = true;
                            activity.finish();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Every current setting and recordUuid travels in the Bundle. The result returns to
     * onActivityResult under recordRequestCode, and the zero transition removes the open
     * animation.
     */
    public final void launchAudioRecord(int from, boolean needSyncUpload) {
        Intent intent = new Intent(activity, AudioRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        bundle.putInt("audioType", audioType);
        bundle.putString("record_uuid", recordUuid);
        bundle.putBoolean("needSyncUpload", needSyncUpload);
        bundle.putString("uploadConfig", uploadConfig);
        bundle.putString("uploadParams", uploadParams);
        bundle.putParcelable("mirrorConfig", mirrorConfig);
        intent.putExtras(bundle);
        getFragment().startActivityForResult(intent, recordRequestCode);
        activity.overridePendingTransition(0, 0);
    }

    public final void handleCloudResult(ThirdCloudData data) {
        // Any exception, including one from a null data, is swallowed, so no callback is sent in
        // that case.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("html", data.getHtml());
            jsonObject.put("size", data.getSize());
            jsonObject.put("duration", data.getDuration());
            triggerCallback(jsonObject.toString());
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == recordRequestCode && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            // from is read from the last execute call, so it must still describe the request that
            // opened the activity.
            if (from == 1) {
                Bundle bundle = data.getExtras();
                if (bundle == null) return;
                ThirdCloudData cloudData = bundle.getParcelable("resultData");
                if (cloudData != null) {
                    handleCloudResult(cloudData);
                }
            } else {
                Attachment attachment = data.getParcelableExtra("attachment");
                if (attachment != null) {
                    // Each returned attachment gets a fresh random cid, which ties the page
                    // notification to the later upload.
                    attachment.setCid(UUID.randomUUID().toString());
                    if (audioType == 4) {
                        // Type 4 first tells the page through CLIENT_UPLOAD_MEDIA_DATA with status
                        // 0, then queues the upload one second later on the calling thread's
                        // looper.
                        String json = buildAttachmentJson(attachment, 0);
                        if (!StringUtils3.isBlank(json)) {
                            this.triggerJsBridge("CLIENT_UPLOAD_MEDIA_DATA", json);
                        }
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                VoiceUploadManager.getInstance(activity).addVoiceAttachment(attachment, attachment.getCid(), CommonConstants.ATTACHMENT_UPLOAD_TYPE);
                            }
                        }, 1000);
                    } else {
                        // Other types send the attachment's full Gson JSON as the protocol
                        // callback.
                        triggerCallback(GsonHolder.gson().toJson(attachment));
                    }
                }
            }
        } else if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            // Overlay permission exists only from API 23. Below that level, returning from this
            // request does nothing.
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.canDrawOverlays(getActivity())) {
                    AudioRecordManager.peekInstance().restartRecord();
                } else {
                    // When permission is denied, the recorder is released only if no voice file
                    // was kept, so an existing recording is not discarded.
                    if(!AudioRecordManager.hasVoiceFile()){
                         AudioRecordManager.releaseInstance();
                    }
                    CxToast.makeText(getActivity(), activity.getString(com.elnoren.libhtmleditor.R.string.alert_window_permission_denied)).show();
                }
            }
        }
    }

    @Override
    public boolean isAvailable() {
        // Interception applies only to types 1 and 3, when the recorder exists, is tagged with
        // this instance's uuid, is in state 1 or 4, and the user has not confirmed leaving. In
        // that case the dialog is shown and false is returned; otherwise leaving is allowed.
        if ((audioType == 1 || audioType == 3) && AudioRecordManager.peekInstance() != null && StringUtils3.isEqual(recordUuid, AudioRecordManager.getSourceTag()) && (AudioRecordManager.peekInstance().getState() == 1
                || AudioRecordManager.peekInstance().getState() == 4) && !finished) {
            confirmLeave();
            return false;
        }
        return true;
    }

    @Override
    public void execute(String json) {
        try {
            if (StringUtils3.isEmpty(json)) {
                return;
            }
            JSONObject object = new JSONObject(json);
            // Missing keys fall back to defaults, and optString returns an empty string, so each
            // call fully replaces the previous request's settings.
            this.from = object.optInt("from", 0);
            this.audioType = object.optInt("audioType", 0);
            int closeAudio = object.optInt("closeAudio", 0);
            needSyncUpload = object.optInt("needSyncUpload", 0) == 1;
            uploadConfig = object.optString("uploadConfig");
            uploadParams = object.optString("uploadParams");
            int isMirror = object.optInt("isMirror", 0);
            String fid = object.optString("fid");
            String mirrorConfigStr = object.optString("mirrorConfig", "");
            mirrorConfig = new MirrorConfig(fid, isMirror, mirrorConfigStr);
            SpeedClassHelper.getInstance().saveSpeedClass(activity, "");
            // Type 2 registers as the RecordManager callback before the conflict check. With
            // closeAudio 1 it only notifies the record event and stops there.
            if (audioType == 2) {
                RecordManager.getInstance().setCallback(this);
                if (closeAudio == 1) {
                    RecordManager.getInstance().notifyRecordEvent();
                    return;
                }
            }
            // When checkConflict reports true, the request is dropped without touching the
            // recorder.
            if (AudioRecordManager.checkConflict(activity, recordUuid)) {
                return;
            }
            if (audioType == 1 || audioType == 2) {
                if (uploading) {
                    CxToast.makeText(activity, "有录音正在上传，请稍后再试").show();
                    return;
                }
                // The recorder is created lazily as a shared instance and then tagged with
                // recordUuid, which is what releaseIfSource and isAvailable compare against.
                if (AudioRecordManager.peekInstance() == null) {
                    AudioRecordManager.createInstance(activity);
                }
                AudioRecordManager.peekInstance();
                AudioRecordManager.setSourceTag(recordUuid);
                AudioRecordManager.peekInstance().setSyncUpload(needSyncUpload);
                AudioRecordManager.peekInstance().setUploadConfigs(uploadConfig);
                AudioRecordManager.peekInstance().setExtraParams(uploadParams);
                AudioRecordManager.peekInstance().updateMirrorConfig(mirrorConfig);
                // Type 2 hands recorder events to RecordManager's listener and marks the upload
                // pending. Its file name is a timestamp, and its session id is the raw funConfig
                // string.
                if (audioType == 2) {
                    funConfig = JsonUtils.fromJson(object.optString("funConfig"), VoiceParams.FunConfig.class);
                    AudioRecordManager.peekInstance().setRecordListener(RecordManager.getInstance().getListener());
                    AudioRecordManager.peekInstance().setUploadPending(true);
                    RecordManager.getInstance().setFileName(timestampId());
                    RecordManager.getInstance().setSessionId(object.optString("funConfig"));
                } else {
                    AudioRecordManager.peekInstance().setRecordListener(this);
                }
                AudioRecordManager.peekInstance().setRecordMode(audioType);
                // Recording starts only outside states 1 and 4, so a repeated request does not
                // restart a recording already in progress.
                if (AudioRecordManager.peekInstance().getState() != 1
                        && AudioRecordManager.peekInstance().getState() != 4) {
                    AudioRecordManager.peekInstance().startRecordFromFragment(fragment, REQUEST_OVERLAY_PERMISSION);
                }
            } else if (audioType == 3) {
                if (uploading) {
                    CxToast.makeText(activity, "有录音正在上传，请稍后再试").show();
                    return;
                }
                // recordstatus selects the action: 1 starts unless already in state 1, 2 stops
                // while in state 1, 3 stops and finishes, and 4 stops, releases and reports status
                // 4 with time 0. Values above 4 do nothing.
                int recordStatus = object.optInt("recordstatus", 0);
                if (recordStatus >= 1) {
                    if (recordStatus == 1) {
                        if (AudioRecordManager.peekInstance() == null) {
                            AudioRecordManager.createInstance(activity);
                        } else {
                            if (AudioRecordManager.peekInstance().getState() == 1) {
                                return;
                            }
                        }
                        AudioRecordManager.peekInstance();
                        AudioRecordManager.setSourceTag(recordUuid);
                        AudioRecordManager.peekInstance().setSyncUpload(needSyncUpload);
                        AudioRecordManager.peekInstance().setUploadConfigs(uploadConfig);
                        AudioRecordManager.peekInstance().setExtraParams(uploadParams);
                        AudioRecordManager.peekInstance().updateMirrorConfig(mirrorConfig);
                        AudioRecordManager.peekInstance().setRecordListener(this);
                        AudioRecordManager.peekInstance().setRecordMode(audioType);
                        AudioRecordManager.peekInstance().startRecordFromFragment(fragment, REQUEST_OVERLAY_PERMISSION);
                    } else if (recordStatus == 2) {
                        if (AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 1) {
                            AudioRecordManager.peekInstance().stopRecording();
                        }
                    } else if (recordStatus == 3) {
                        if (AudioRecordManager.peekInstance() != null) {
                            AudioRecordManager.peekInstance().stopRecordAndFinish();
                        }
                    } else if (recordStatus == 4) {
                        if (AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 1) {
                            AudioRecordManager.peekInstance().stopRecording();
                        }
                        AudioRecordManager.releaseInstance();
                        triggerCallback(buildRecordStatusJson(4, 0));
                    }
                } else {
                    // A recordstatus of 0 or below starts recording without checking the current
                    // state.
                    if (AudioRecordManager.peekInstance() == null) {
                        AudioRecordManager.createInstance(activity);
                    }
                    AudioRecordManager.peekInstance();
                    AudioRecordManager.setSourceTag(recordUuid);
                    AudioRecordManager.peekInstance().setSyncUpload(needSyncUpload);
                    AudioRecordManager.peekInstance().setUploadConfigs(uploadConfig);
                    AudioRecordManager.peekInstance().setExtraParams(uploadParams);
                    AudioRecordManager.peekInstance().updateMirrorConfig(mirrorConfig);
                    AudioRecordManager.peekInstance().setRecordListener(this);
                    AudioRecordManager.peekInstance().setRecordMode(audioType);
                    AudioRecordManager.peekInstance().startRecordFromFragment(fragment, REQUEST_OVERLAY_PERMISSION);
                }
            } else if (audioType == 4) {
                // Type 4 and every unlisted type open AudioRecordActivity instead of recording in
                // place.
                launchAudioRecord(from, needSyncUpload);
            } else {
                launchAudioRecord(from, needSyncUpload);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void destory() {
        // For type 2 the shared recorder is left alone here. Every other type releases it only if
        // this instance is its source.
        if (audioType != 2) {
            AudioRecordManager.releaseIfSource(recordUuid);
        }
        RecordManager.getInstance().clearCallback();
        EventBus.getDefault().unregister(this);
        super.destory();
    }

    @Subscribe
    public void openRecordPage(OpenRecordEvent event) {
        // Types 1 to 3 record in place, so the event opens the record page only for the other
        // types, using the last request's settings.
        if (audioType == 1 || audioType == 2 || audioType == 3) {
            return;
        } else {
            launchAudioRecord(from, needSyncUpload);
        }
    }

    @Override
    public void onPause() {
        // The zero transition also removes the animation when the page is paused.
        activity.overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onAttachmentReady(Attachment attachment) {
        // The recorder is released and uploading cleared before the attachment is checked, so a
        // null attachment still ends the session.
        AudioRecordManager.releaseIfSource(recordUuid);
        uploading = false;
        if (attachment != null) {
            // Type 2 sends no attachment callback here. Type 4 also queues the upload immediately,
            // unlike the one-second delay in onActivityResult.
            if (audioType != 2) {
                attachment.setCid(UUID.randomUUID().toString());
                // The JSON is built after the new cid is set, so the callback and the upload use
                // the same id.
                String json = GsonHolder.gson().toJson(attachment);
                triggerCallback(json);
                if (audioType == 4) {
                    VoiceUploadManager.getInstance(activity).addVoiceAttachment(attachment, attachment.getCid(), CommonConstants.ATTACHMENT_UPLOAD_TYPE);
                }
            }
        }
    }

    @Override
    public void onStatus(String messsage) {
        // RecordManager's status text is passed to the page unchanged.
        triggerCallback(messsage);
    }

    /**
     * Filled only on type 2 requests, from the request's funConfig string.
     */
    public VoiceParams.FunConfig funConfig;
}
