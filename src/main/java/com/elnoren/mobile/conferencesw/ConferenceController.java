/*
 * Front end for one conference session: nearly every method forwards to
 * ConferenceEngineWrapper.getInstance, looked up on each call with the stored application context.
 * Room state sits in public fields; setCourseListener and setRoomParams must run before joinRoom,
 * which hands the listener, those fields and the account's puid and name to joinMeeting. Screen
 * sharing is tracked in the shared static LessonOnlineManager.isInitialized, set by
 * startScreenShare and cleared by stopScreenShareIfActive, which exitRoom calls first. Log
 * collection runs zipLogs as a background job, then uploadLog sends the archive and passes the
 * uploaded file to the listener.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.common.utils.DateUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.util.ZipUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.FileUtils;
import com.zalveto.conferenceengine.constants.RKConfConstants;
import com.zalveto.conferenceengine.constants.RKConfErrorCode;
import com.zalveto.conferenceengine.entity.RKConfVideoSourceType;
import com.zalveto.conferenceengine.interfaces.RKConfRequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.meeting.MeetingEventHandler;
import task.JobFactory;
import task.TaskCallback;

public class ConferenceController {
    public static final String TAG = "t0";
    public  static final int REQUEST_CODE = 10086;

    public Context context;
    /**
     * channel, memberRole, zaldaviaToken, the three status ints and handler are written only by
     * setRoomParams and read only by joinRoom.
     */
    public String channel;
    public int memberRole;
    public MeetingEventHandler courseListener;
    public String zaldaviaToken;
    public int audioStatus;
    public int videoStatus;
    public int screenStatus;
    public Handler handler;
    //默认是扬声器模式
    public RKConfConstants.AudioSpeakModel audioSpeakModel = RKConfConstants.AudioSpeakModel.SPEAKER;

    public ConferenceController(Context context) {
        // Keeping the application context instead of the caller's means the controller never holds
        // on to an Activity passed in here.
        this.context = context.getApplicationContext();
    }

    public void sendTextMessage(String memberID, String message) {
        // The peer is addressed by its member id as a string; sendRoleMessage reuses this with the
        // uid's decimal form.
        ConferenceEngineWrapper.getInstance(context).sendMessageToPeer( memberID, message);
    }

    public void sendTextMessageWithCallback(String memberID, String message, RKConfRequestCallBack callBack) {
        ConferenceEngineWrapper.getInstance(context).sendMessageToPeerWithCallback( memberID, message, callBack);
    }

    public void sendGroupMessage(String message) {
        // Unlike sendTextMessage there is no recipient; the text goes through the engine's custom
        // message call.
        ConferenceEngineWrapper.getInstance(context).sendCustomMessage(message);
    }

    public void sendGroupMessageWithCallback(String message, RKConfRequestCallBack callBack) {
        ConferenceEngineWrapper.getInstance(context).sendCustomMessageWithCallback(message, callBack);
    }

    public void setRecordStatus(int status) {
        ConferenceEngineWrapper.getInstance(context).sendRecordStatus(status);
    }

    public void setUserRecordStatus(int status, int uid) {
        ConferenceEngineWrapper.getInstance(context).sendRecordStatusToPeer(status, uid);

    }

    public void removeUser(int uid) {
        ConferenceEngineWrapper.getInstance(context).sendDeviceStatusToPeer(uid);
    }

    public void setCourseListener(MeetingEventHandler courseListener) {
        this.courseListener = courseListener;
    }

    public void bindActivity(Activity activity) {
        // Passes the Activity itself, not the stored application context.
        ConferenceEngineWrapper.getInstance(context).requestScreenCapture(activity);
    }

    public void stopScreenShareIfActive(Context context) {
        // Acts only while the shared flag is set, so a repeat call or a call with no share running
        // does nothing; clearing the flag afterwards lets the next startScreenShare(true) set it
        // again. Uses the context argument, not the field.
        if (LessonOnlineManager.isInitialized) {
            ConferenceEngineWrapper.getInstance(context).stopScreenShare(context);
            LessonOnlineManager.isInitialized = false;
        }
    }

    public void leaveRoom() {
        ConferenceEngineWrapper.getInstance(context).switchCamera();
    }

    public void startCustomVideo(String channel, int uid, String filePath) {
        // Uids above ConferenceUserManager.uidOffset are treated as screen-share streams and all
        // others as camera streams; toRealUid maps the uid before it reaches the engine, which
        // writes to filePath.
        ConferenceEngineWrapper.getInstance(context).takeSnapshot(ConferenceUserManager.toRealUid(uid),
                (uid > ConferenceUserManager.uidOffset)? RKConfVideoSourceType.VIDEO_SOURCE_SCREEN_SHARE: RKConfVideoSourceType.VIDEO_SOURCE_CAMERA, filePath);
    }

    public void zipAndUploadLogs() {
        LogFacade.createWriter().writer().i(TAG, "zipDump...");
        // zipLogs runs as a submitted job; upload follows only when it returns a non-empty path,
        // and onError ignores failures, so nothing is uploaded then.
        JobFactory.createBatchJob()
            .submit(() -> zipLogs())
            .enqueue(new TaskCallback<String>() {
                @Override
                public void onComplete(String path) {
                    if (!TextUtils.isEmpty(path)) {
                        uploadLog(path);
                    }
                }

                @Override
                public void onError(Throwable t) {

                }
            });
    }

    /**
     * Builds one archive path under the app's external files directory and feeds three sources
     * into it: every file in rkSdkLog, crash files changed in the last five days, and files in the
     * external cache log directory named with today's or yesterday's UTC date.
     */
    public static String zipLogs() {
        String zipLogPath = "";
        try {
            // Blocks the calling thread for one second before collecting, which is why
            // zipAndUploadLogs runs this on a job rather than on its caller's thread.
            Thread.sleep(1000);
            String timeStamp = DateUtils.getNowDataFormat("yyyyMMddHHmmssSSS");//获取当前时间的时间戳
            File fileZaldaViaSdk = ContextHelper.getContext().getExternalFilesDir("rkSdkLog");
            // If this line throws, for example when getExternalFilesDir returns null, zipLogPath
            // stays "" and no upload follows.
            zipLogPath = ContextHelper.getContext().getExternalFilesDir("").getPath() + File.separator + "ketang_android_" +
                    AccountManager.getInstance().getAccount().getPuid() + "_5_logs_" + timeStamp + ".zip";
            if (fileZaldaViaSdk != null && fileZaldaViaSdk.exists()) {
                File[] logFiles = fileZaldaViaSdk.listFiles();
                if (logFiles != null && logFiles.length > 0) {
                    for (File logFile : logFiles) {
                        String filePath = logFile.getPath();
                        // Every file is passed with the same zipLogPath; a non-empty result is
                        // logged as true.
                        String result = ZipUtils.compress(filePath, zipLogPath, "");
                        LogFacade.createWriter().writer().i(TAG, "" + (!TextUtils.isEmpty(result)) + "; zip zaldavia log = " + logFile.getName());
                    }
                }
            }
            File fileCrash = ContextHelper.getContext().getExternalFilesDir("crash");
            if (fileCrash != null && fileCrash.exists()) {
                File[] logFiles = fileCrash.listFiles();
                if (logFiles != null && logFiles.length > 0) {
                    // 5 * 24 * 3600 * 1000 = 432,000,000 ms, within int range, so the int product
                    // does not overflow before widening; crash files last modified before this
                    // cutoff are skipped.
                    long dayAgo = System.currentTimeMillis() - 5 * 24 * 3600 * 1000;
                    for (File logFile : logFiles) {
                        if (dayAgo > logFile.lastModified()) {
                            continue;
                        }
                        String filePath = logFile.getPath();
                        String result = ZipUtils.compress(filePath, zipLogPath, "");
                        LogFacade.createWriter().writer().i(TAG, "" + (!TextUtils.isEmpty(result)) + "; zip crash log = " + logFile.getName());
                    }
                }
            }
            File fileLogcat = new File(ContextHelper.getContext().getExternalCacheDir(), "log");
            if(fileLogcat.exists()){
                File[] logFiles = fileLogcat.listFiles();
                if (logFiles != null && logFiles.length > 0) {
                    // Dates are UTC in yyyyMMdd form and matched as file-name prefixes; today and
                    // yesterday are recomputed per file, so a run crossing UTC midnight can change
                    // them mid-loop.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    for (File logFile : logFiles) {
                        long now = System.currentTimeMillis();
                        String today = sdf.format(now);
                        String yesterday = sdf.format(now - 24 * 3600 * 1000);
                        if (!TextUtils.isEmpty(today) && logFile.getName().startsWith(today)) {
                            String filePath = logFile.getPath();
                            String result = ZipUtils.compress(filePath, zipLogPath, "");
                            LogFacade.createWriter().writer().i(TAG, "" + (!TextUtils.isEmpty(result)) + "; zip  fileLogcat = " + fileLogcat.getName());
                        } else if (!TextUtils.isEmpty(today) && logFile.getName().startsWith(yesterday)){
                            String filePath = logFile.getPath();
                            String result = ZipUtils.compress(filePath, zipLogPath, "");
                            LogFacade.createWriter().writer().i(TAG, "" + (!TextUtils.isEmpty(result)) + "; zip  fileLogcat = " + fileLogcat.getName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Collection stops at the first exception; a path already built is still returned, so
            // the upload goes ahead.
            LogFacade.createWriter().writer().e(TAG, "zipDump..e = ", e);
        }
        return zipLogPath;
    }

    /**
     * Sends the file with request param srcAsHd = "1"; on status 1 the result data is cast to
     * DalneTiaFile1 and given to courseListener if set. onResult deletes the local file whatever
     * the status, so a failed upload leaves nothing on disk to retry.
     */
    public final void uploadLog(final String path) {
        LogFacade.createWriter().writer().i(TAG, "uploadLog  = " + path);
        final File file = new File(path);
        CloudUploadConfig config1 = new CloudUploadConfig();
        config1.putRequestParams("srcAsHd", "1");
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(file),
                config1, new UploadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int progress, int total) {

                    }

                    @Override
                    public void onResult(Result result) {
                        if (result.getStatus() == 1){
                            DalneTiaFile1 dcfile = (DalneTiaFile1) result.getData();
                            if (courseListener != null) {
                                courseListener.onCloudFileSelected(dcfile);
                            }
                        }
                        FileUtils.delete(file);
                    }
                });
    }

    public boolean setAudioSpeakModel(RKConfConstants.AudioSpeakModel speakModel) {
        // Returns the engine's success flag; the audioSpeakModel field is not updated here.
        return ConferenceEngineWrapper.getInstance(context).setSpeakerMode(speakModel);
    }

    public void enableVoiceReport(boolean isForLoudSpeaker, int voiceReportPeriod) {
        ConferenceEngineWrapper.getInstance(context).enableVolumeIndication(isForLoudSpeaker, voiceReportPeriod);
    }

    public void setUserAudioEnabled(String memberId, boolean isEnable) {
        ConferenceEngineWrapper.getInstance(context).subscribeAudio(memberId,isEnable);
    }

    public void setUserVideoEnabled(String memberId, boolean isEnable, ViewGroup viewGroup) {
        ConferenceEngineWrapper.getInstance(context).subscribeShare(memberId,isEnable,viewGroup);
    }

    public void setUserVideoView(UserStatusData user, boolean isEnable, ViewGroup renderContainer) {
        ConferenceEngineWrapper.getInstance(context).subscribeVideo(user, isEnable, renderContainer);
    }

    public String buildRoleInfo() {
        // Always yields {"userRole":{"role":3}}; on a JSONException the partly built object is
        // still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject roleInfoJsonObject = new JSONObject();
            roleInfoJsonObject.put("role", 3);
            jsonObject.put("userRole", roleInfoJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 发送角色信息
     */
    public void sendRoleMessage(int uid) {
        sendTextMessage(String.valueOf(uid), buildRoleInfo());
    }

    /**
     * 获取当前的音频输出模式
     */
    public RKConfConstants.AudioSpeakModel getAudioSpeakModel() {
        // Asks the engine for the mode instead of reading the audioSpeakModel field.
        return ConferenceEngineWrapper.getInstance(context).getCurrentSpeakerMode();
    }

    public void resetRtcState() {
        ConferenceEngineWrapper.getInstance(context).syncMembers();
    }

    public void setRoomParams(String channelExt, int memberRoleExt, String zaldaviaTokenExt,
                              int audioStatusExt, int videoStatusExt, int screenStatusExt, Handler handlerExt){
        // Only stores values; nothing reaches the engine until joinRoom.
        channel = channelExt;
        memberRole = memberRoleExt;
        zaldaviaToken = zaldaviaTokenExt;
        audioStatus = audioStatusExt;
        videoStatus = videoStatusExt;
        screenStatus = screenStatusExt;
        handler = handlerExt;
    }

    public void joinRoom(){
        // The listener is handed over on each join, so one set after this call reaches the engine
        // only at the next joinRoom.
        ConferenceEngineWrapper.getInstance(context).setOnlineCourseListener(courseListener);
        ConferenceEngineWrapper.getInstance(context).joinMeeting(channel, memberRole, zaldaviaToken,
                AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getName(), audioStatus, videoStatus, screenStatus, handler);
    }

    public void exitRoom() {
        // Stopping the share first also clears the shared flag before the room is left.
        stopScreenShareIfActive(context);
        ConferenceEngineWrapper.getInstance(context).exitRoom();
    }
    public void setLocalMuted(boolean muteVideo, boolean muteAudio) {
        // Argument order differs: this method takes the video flag first, the engine call takes
        // the audio flag first.
        ConferenceEngineWrapper.getInstance(context).enablePublish(muteAudio,muteVideo);
    }

    public void setLocalAudioMuted(boolean muted) {
        ConferenceEngineWrapper.getInstance(context).muteAllRemoteAudio(muted);
    }

    public int setAudioMuted(boolean muted) {
        return ConferenceEngineWrapper.getInstance(context).muteLocalAudio(muted);
    }

    public int setVideoMuted(boolean muted, ViewGroup selfView) {
        return ConferenceEngineWrapper.getInstance(context).muteLocalVideo(muted, selfView);
    }

    public void setRemoteAudioMuted(int uid, boolean muted) {
        ConferenceEngineWrapper.getInstance(context).muteRemoteVideo(uid, muted);
    }

    public void setRemoteVideoClosed(String memeberId, boolean isClosed) {
        ConferenceEngineWrapper.getInstance(context).muteUserVideo(memeberId, isClosed);
    }

    public RKConfErrorCode startScreenShare(boolean start , Intent intent) {
        // The flag follows start whatever code shareScreen returns; stopScreenShareIfActive relies
        // on it.
        LessonOnlineManager.isInitialized = start;
        return ConferenceEngineWrapper.getInstance(context).shareScreen(start, intent);
    }

    public void setStatus(int status) {
        ConferenceEngineWrapper.getInstance(context).sendCallStatus(status);
    }
}
