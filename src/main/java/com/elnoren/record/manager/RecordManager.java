/*
 * A process-wide holder for the current recording's file name, cloud file, session id and an
 * optional StatusCallback. It also owns a RecordListener that relays recording events to the audio
 * record callback from CallBackHub. Two events also push a JSON status string to the
 * StatusCallback: 1 when recording restarts and 2 when the float view shows. reset clears all of
 * this, the listener included.
 */
package com.elnoren.record.manager;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;

import app.callback2.CallBackHub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音相关的管理类
 */
public class RecordManager {

    private static RecordManager instance;

    /**
     * The instance is created lazily on the first call, without any locking.
     */
    public static RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 云盘文件
     */
    private DalneTiaFile1 cloudFile = null;

    /**
     * An optional receiver of the audioStatus JSON, and when it is null the status pushes are
     * skipped.
     */
    private StatusCallback callback;

    private String sessionId;

    /**
     * Each event maps to a hub method with a different name, e.g. onStateChanged calls onResume
     * and onUploadFailed calls onLoad, and both onStopAndFinish and onReset end in onUploadFinish.
     */
    private AudioRecordManager.RecordListener listener = new AudioRecordManager.RecordListener() {
        @Override
        public void onUploadStart() {
            CallBackHub.getAudioRecordCallBack().onUploadStart();
        }

        @Override
        public void onStopAndFinish() {
            CallBackHub.getAudioRecordCallBack().onUploadFinish();
        }

        @Override
        public void onFloatShow() {

            CallBackHub.getAudioRecordCallBack().onPause();
            if (callback != null) {
                callback.onStatus(buildAudioStatusJson(2));
            }
        }

        @Override
        public void onStopped() {

            CallBackHub.getAudioRecordCallBack().onEditFinish();
        }

        @Override
        public void onStateChanged() {

            CallBackHub.getAudioRecordCallBack().onResume();
        }

        @Override
        public void onUploadFailed() {

            CallBackHub.getAudioRecordCallBack().onLoad();
        }

        @Override
        public void onRestart() {

            CallBackHub.getAudioRecordCallBack().onRecordStart();
            // Sends the fileName and sessionId held at the moment the restart event arrives, so
            // they need to be set beforehand.
            CallBackHub.getAudioRecordCallBack().onConfigUpdated(fileName, sessionId);
            if (callback != null) {
                callback.onStatus(buildAudioStatusJson(1));
            }
        }

        @Override
        public void stopRecordingCallback() {
            CallBackHub.getAudioRecordCallBack().onClear();
        }

        @Override
        public void onFloatViewClick() {

            CallBackHub.getAudioRecordCallBack().onRefresh();
        }

        @Override
        public void onDurationChanged(long l) {

            CallBackHub.getAudioRecordCallBack().onTimeChanged(l);
        }

        @Override
        public void onAttachmentReady(Attachment attachment) {

            CallBackHub.getAudioRecordCallBack().onAttachmentAdded(attachment);
        }

        @Override
        public void onReset() {

            CallBackHub.getAudioRecordCallBack().onUploadFinish();
        }
    };

    /**
     * Produces a string such as {"audioStatus":1}; put with a non-null name and an int value does
     * not fail, so the catch only covers the checked exception.
     */
    private String buildAudioStatusJson(int status) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("audioStatus", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Returns null after reset, because reset does not rebuild the listener.
     */
    public AudioRecordManager.RecordListener getListener() {
        return listener;
    }

    public String getFileName() {
        return fileName;
    }

    public DalneTiaFile1 getCloudFile() {
        return cloudFile;
    }

    /**
     * Drops only the status callback, whereas reset also clears the listener, cloud file and file
     * name.
     */
    public void clearCallback() {
        this.callback = null;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setCallback(StatusCallback callback) {
        this.callback = callback;
    }

    public void setFileName(String filName) {
        this.fileName = filName;
    }

    public void setCloudFile(DalneTiaFile1 cloudFile) {
        this.cloudFile = cloudFile;
    }


    public void notifyRecordEvent() {
        CallBackHub.getAudioRecordCallBack().onRefresh();
    }

    public void reset() {
        this.callback = null;
        this.listener = null;
        this.cloudFile = null;
        this.fileName = null;
    }

    public interface StatusCallback {
        void onStatus(String status);
    }
}
