/*
 * Records the screen with microphone audio into an MP4 file in the app's external cache "video"
 * folder, from a service that clients bind to through LocalBinder. A caller first passes the
 * screen-capture permission result to initProjection. startRecording then prepares the
 * MediaRecorder, mirrors the screen into the recorder's surface through a virtual display, and
 * starts the recorder and the timer. stopRecording finishes the file and releases the recorder,
 * the display and the projection, so every session builds them again. Tick, start, failure and
 * stop events go to the ScreenCaptureManager singleton, and showNotification moves the service to
 * the foreground.
 */
package com.elnoren.mobile.course.screenRecorder;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NotificationChannelInfo;
import app.file.AppDirectories;
import app.util4.CommonUtils2;

import java.io.File;
import java.io.IOException;

public class ScreenRecordService extends Service {
    public String fileNamePrefix;
    public String fileName;
    /**
     * Set by prepareRecorder and passed to notifyRecordStopped on both stop and pause.
     */
    public String outputPath;
    public boolean recording;//标记是否正在录制中
    public MediaProjectionManager projectionManager;
    /**
     * These are read once, when the service instance is built, so ScreenMetrics.init must run
     * first; later init calls do not change them. The same size feeds both the virtual display and
     * the encoder's video size.
     */
    public int screenWidth = ScreenMetrics.getScreenWidth();
    public int screenHeight = ScreenMetrics.getScreenHeight();
    public int screenDensity = ScreenMetrics.getScreenDensity();
    public Intent resultData;
    /**
     * Kept so that startRecording can request a new MediaProjection after releaseProjection has
     * cleared the previous one.
     */
    public int resultCode;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    public MediaRecorder mediaRecorder;
    public ChapterAdapter timer;

    public class LocalBinder extends Binder {
        public ScreenRecordService getService() {
            return ScreenRecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //正在录制初始化 没有开始录制
        recording = false;
        timer = new ChapterAdapter();
        timer.setTickListener(new ChapterAdapter.TickListener() {
            @Override
            public void onTick(long timestamp, String text) {
                // 更新录制时长
                ScreenCaptureManager.getInstance().notifyTimeUpdate(text);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service it may recreate it, but onCreate then resets recording
        // to false and the projection fields start out empty.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // This runs whether or not a recording is in progress: the recorder is reset and released
        // without stop(), so notifyRecordStopped is not sent.
        releaseRecorder();
        releaseProjection();
        stopForeground(true);// 取消前台进程，关闭通知
        super.onDestroy();
    }

    /**
     * 设置录制结果录制文件前缀
     */
    public void setFileNamePrefix(String fileNamePrefix) {
        this.fileNamePrefix = fileNamePrefix;
    }

    /**
     * 保存录屏授权结果并获取 MediaProjection
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public void initProjection(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // If the manager is null, mediaProjection stays null and isReady reports false.
        if (projectionManager != null) {
            mediaProjection = projectionManager.getMediaProjection(this.resultCode, this.resultData);
        }
    }

    /**
     * MediaProjection 是否准备好
     */
    public boolean isReady() {
        // This is also false after a stop, because releaseProjection clears mediaProjection, even
        // though startRecording can obtain a new one from the stored result.
        return mediaProjection != null && resultData != null;
    }


    public boolean isRecording() {
        return recording;
    }

    /**
     * 开始录制
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean startRecording() {
        // A second call while recording returns false instead of reconfiguring the active
        // recorder.
        if (recording) {
            return false;
        }
        // After a stop or a failed start the projection is null, so it is requested again from the
        // saved permission result.
        if (mediaProjection == null) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
        }
        try {
            // The order matters: a surface-source recorder only provides getSurface after prepare,
            // and the display must be feeding that surface before start.
            prepareRecorder();
            createVirtualDisplay();
            mediaRecorder.start();
            timer.start();
            ScreenCaptureManager.getInstance().notifyRecordStarted();
        } catch (Exception e) {
            e.printStackTrace();
            // The recorder, the virtual display and the projection are all released on failure.
            releaseRecorder();
            releaseProjection();
            ScreenCaptureManager.getInstance().notifyRecordFailed("ScreenRecorder start fail");
            return false;
        }
        // The flag is set only after every step has succeeded, so a failed start leaves the
        // service idle.
        recording = true;
        return true;
    }


    /**
     * 停止录制
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean stopRecording() {
        if (!recording) {
            return false;
        }
        // The flag is cleared before stopping, so even when stop throws, the finally block leaves
        // a fresh idle state for the next start.
        recording = false;
        try {
            timer.stop();
            // MediaRecorder.stop throws a RuntimeException when no valid data was captured, for
            // example right after start; listeners then get notifyRecordFailed instead of a file
            // path.
            mediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            ScreenCaptureManager.getInstance().notifyRecordFailed("ScreenRecorder stop fail");
            return false;
        } finally {
            releaseRecorder();
            releaseProjection();
        }
        // 录制结果通知落地文件
        ScreenCaptureManager.getInstance().notifyRecordStopped(outputPath);
        return true;
    }

    /**
     * 暂停录制
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean pauseRecording() {
        if (!recording) {
            return false;
        }
        // The recorder is neither released nor reset here, and recording stays true so that
        // stopRecording still finalizes the file and startRecording does not reconfigure the
        // paused recorder; there is no resume path through this class.
        try {
            timer.stop();
            mediaRecorder.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 录制结果通知落地文件
        ScreenCaptureManager.getInstance().notifyRecordStopped(outputPath);
        return true;
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void createVirtualDisplay() {
        // AUTO_MIRROR copies the default display's content into the recorder surface at the
        // recorder's size and density; no callback or handler is used.
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen",
                screenWidth, screenHeight, screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null, null);
    }

    @RequiresApi(api = 21)
    public void releaseProjection() {
        // Each release nulls its field, so repeated calls, such as those from a failure path
        // followed by onDestroy, do nothing.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    public void showNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String id = NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId();
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this, id);
        mNotifyBuilder.setContentTitle("录屏服务");
        mNotifyBuilder.setContentText("录屏服务正在后台运行");
        mNotifyBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        mNotifyBuilder.setAutoCancel(true);
        mNotifyBuilder.setShowWhen(true);
        mNotifyBuilder.setSmallIcon(R.drawable.ic_launcher);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // The notification is posted and the service made foreground with the same id 4097, so
        // startForeground replaces the same notification instead of adding a second one.
        notificationManagerCompat.notify(4097, mNotifyBuilder.build());
        startForeground(4097, mNotifyBuilder.build());
    }

    public final void prepareRecorder() {
        // With no prefix the name is a millisecond timestamp plus ".mp4"; with a prefix every
        // session writes to the same path.
        if (CommonUtils2.isBlank(fileNamePrefix)) {
            fileName = System.currentTimeMillis() + ".mp4";
        } else {
            fileName = this.fileNamePrefix + ".mp4";
        }
        this.outputPath = getSaveDirectory() + File.separator + fileName;
        // releaseRecorder nulls the field, so a new recorder is normally created for each session.
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        // MediaRecorder requires the sources before the output format, and the encoders, output
        // file and sizes after it and before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        //声道
        mediaRecorder.setAudioChannels(1);
        //编码声音的采样率
        mediaRecorder.setAudioSamplingRate(44100);
        // This value is in bits per second, so 64 * 1000 means 64 kb/s.
        mediaRecorder.setAudioEncodingBitRate(64 * 1000);
        mediaRecorder.setOutputFile(outputPath);
        mediaRecorder.setVideoSize(screenWidth, screenHeight);
        // 4 * 1024 * 1024 is 4,194,304 bits per second, about 4 Mb/s, at 30 frames per second.
        mediaRecorder.setVideoEncodingBitRate(4 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        try {
            // A failed prepare is only logged; the later getSurface or start then throws and
            // startRecording reports the failure.
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final String getSaveDirectory() {
        // The folder is created if it does not exist; the result of mkdirs is not checked.
        File videoFolder = AppDirectories.getExternalCacheSubDirectory(getApplicationContext(), "video").getDirectory();
        if (!videoFolder.exists()) {
            videoFolder.mkdirs();
        }
        return videoFolder.getAbsolutePath();
    }

    /**
     * 获取录制结果的文件名
     */
    public String getFileName() {
        return fileName;
    }

    public final void releaseRecorder() {
        if (mediaRecorder != null) {
            // reset returns the recorder to its initial state before release frees it; nulling the
            // field makes later calls do nothing.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
