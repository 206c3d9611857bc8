/*
 * Records microphone audio with the platform MediaRecorder into a timestamped file under a
 * per-account voice directory, and reports the input level through a Handler while recording.
 * startRecordingWithParams sets fileName, builds the path, and starts both the recorder and a
 * polling thread; the recording flag is shared with that thread and stops it. cancel discards the
 * file, while the two stop methods keep it and return the elapsed time, or 401 when the file is
 * missing or empty.
 */
package com.elnoren.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Time;

import com.elnoren.study.account.AccountManager;

import app.file.AppDirectories;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
    public static final String FILE_EXTENSION = ".amr";
    public static final String MODULE_NAME = "voice";
    public static final String VOICE_PATH_SEGMENT = "/voice/";
    private boolean recording = false;
    private MediaRecorder recorder;
    private long startTime;
    private File outputFile;// 当前录制的录音文件
    private String fileName = null;//文件名
    /**
     * While recording, this receives one Message every 100 ms, with the scaled level in what.
     */
    private Handler handler;//用来记录录制的声音大小

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * Builds the path <storage>/Android/data/<package>/<puid>/voice/ under the directory from
     * getStorageDir, without creating it.
     */
    public static File getVoiceDir(String puid, Context context) {
        String path = "/Android/data/" + context.getPackageName() + "/";
        path = path + puid + VOICE_PATH_SEGMENT;
        return new File(getStorageDir(context), path);
    }

    /**
     * Prefers the app's external files directory and falls back to internal files storage when
     * that directory does not exist.
     */
    public static File getStorageDir(Context context) {
        File voicePath = AppDirectories.getExternalFilesDirectory(context).getDirectory();
        if (voicePath.exists()) {
            return voicePath;
        }
        return context.getFilesDir();
    }

    public void cancel() {
        if (this.recorder != null) {
            try {
                // MediaRecorder.stop throws when no valid audio was captured; the error is ignored
                // so that the recorder is still released and the partial file removed.
                this.recorder.stop();
            } catch (RuntimeException runtimeException) {
            }
            this.recorder.release();
            this.recorder = null;
            if (this.outputFile != null && this.outputFile.exists() && !this.outputFile.isDirectory()) {
                this.outputFile.delete();
            }
            // Clearing the flag ends the loop in the level polling thread.
            this.recording = false;
        }
    }

    public String buildFileName(String objectKey) {
        Time time = new Time();
        time.setToNow();
        // The name is the prefix, then the first 15 characters of Time.toString() (the compact
        // date and time stamp), then FILE_EXTENSION.
        return objectKey + time.toString().substring(0, 15) + FILE_EXTENSION;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if (this.recorder != null) {
            this.recorder.release();
        }
    }

    /**
     * Relies on fileName being set by startRecordingWithParams, and until then the path ends in
     * "null". It uses the account puid, or the account name when the puid is empty, and creates
     * the directory when needed.
     */
    public String getCurrentFilePath(Context context) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (TextUtils.isEmpty(puid)) {
            puid = AccountManager.getInstance().getAccount().getName();
        }

        File voiceFile = getVoiceDir(puid, context);
        if (!voiceFile.exists()) {
            voiceFile.mkdirs();
        }

        return voiceFile + "/" + this.fileName;
    }

    /**
     * Follows the same path rule as getCurrentFilePath, but for a name the caller gives.
     */
    public String getFilePath(Context context, String fileName) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (TextUtils.isEmpty(puid)) {
            puid = AccountManager.getInstance().getAccount().getName();
        }

        File voiceFile = getVoiceDir(puid, context);
        if (!voiceFile.exists()) {
            voiceFile.mkdirs();
        }

        return voiceFile + "/" + fileName;
    }

    /**
     * 获得当前的录音状态
     */
    public boolean isRecording() {

        return recording;
    }

    public String startRecording(String objectKey, String filePrefix, Context context) {
        // Defaults to AMR wide-band output at a 16000 Hz sampling rate, matching FILE_EXTENSION.
        return startRecordingWithParams(objectKey, filePrefix, context, MediaRecorder.OutputFormat.AMR_WB, MediaRecorder.AudioEncoder.AMR_WB, 16000, 64);
    }

    /**
     * 开始录音
     */
    public String startRecordingWithParams(String objectKey, String filePrefix, Context context, int outputFormat, int audioEncoder, int audioSamplingRate, int audioEncodingBitRate) {
        outputFile = null;
        try {
            //释放录音的资源（录音开启前需要释放）
            if (recorder != null) {
                // A recorder left over from an earlier call is released first, so each call holds
                // a single MediaRecorder.
                recorder.release();
                recorder = null;
            }
            // 1.创建MediaRecorder对象
            recorder = new MediaRecorder();
            // 2.设置音频文件的来源：麦克风
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 3.设置录制音频的输出格式
            recorder.setOutputFormat(outputFormat);
            // 4.设置音频的编码格式
            recorder.setAudioEncoder(audioEncoder);
            //5.设置录音渠道，单通道
            recorder.setAudioChannels(1);
            //6.设置录音采样率
            recorder.setAudioSamplingRate(audioSamplingRate);
            //7.音频编码比特率
            recorder.setAudioEncodingBitRate(audioEncodingBitRate);
            // 8.设置文件名
            this.fileName = buildFileName(filePrefix);
            String currentPath = getCurrentFilePath(context);
            // 9.设置录制文件保存位置
            outputFile = new File(currentPath);
            // MediaRecorder needs the source before the output format, the format before the
            // encoder settings, and the output file before prepare; breaking this order makes it
            // throw.
            recorder.setOutputFile(outputFile.getAbsolutePath());
            // 10.准备录制
            recorder.prepare();
            // 用于判断是否isRecording()
            this.recording = true;
            // 11.开始录制
            recorder.start();

        } catch (IOException ignored) {
            // A failed prepare releases the recorder and clears outputFile, so the method returns
            // null.
            recorder.release();
            recorder = null;
            outputFile = null;
        }
        // 录音声音大小
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop exits once recording is false, and any exception, such as the
                    // recorder being released and nulled elsewhere, ends the thread quietly.
                    while (recording) {
                        // 刷新音量大小
                        Message msg = new Message();
                        // getMaxAmplitude ranges from 0 to 32767 and is scaled to 0 to 30; for
                        // example, 16384 gives 491520 / 32767 = 15.
                        msg.what = recorder.getMaxAmplitude() * 30 / 32767;
                        handler.sendMessage(msg);
                        SystemClock.sleep(100);
                    }
                } catch (Exception e) {
                }
            }
        }).start();//线程开始 传入大小
        // startTime is set after start returns and is the base for both stop methods.
        startTime = System.currentTimeMillis();
        return outputFile != null ? outputFile.getAbsolutePath() : null;
    }

    public int stopRecordingSeconds() {
        int recordSeconds = 0;
        if (recorder != null) {
            recording = false;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // The output file is incomplete when stop fails.
                if (outputFile != null) {
                    outputFile.delete();
                }
            }
            recorder.release();
            recorder = null;
            if (outputFile == null || !outputFile.exists() || !outputFile.isFile()) {
                // 401 marks a missing or empty output file, including one deleted above after a
                // failed stop.
                return 401;
            } else {
                if (outputFile.length() == 0) {
                    outputFile.delete();
                    return 401;
                } else {
                    long nowTime = System.currentTimeMillis();
                    recordSeconds = (int) (nowTime - startTime);
                    // Elapsed time is cut to whole seconds, so 2500 ms gives 2; 0 is returned when
                    // no recorder is active.
                    recordSeconds = recordSeconds / 1000;
                }
            }
        }
        return recordSeconds;
    }

    public long stopRecordingMillis() {
        long recordMillis = 0;
        if (recorder != null) {
            recording = false;
            // A RuntimeException from stop is not caught here, so it reaches the caller and skips
            // the release below.
            recorder.stop();
            recorder.release();
            recorder = null;
            if (outputFile == null || !outputFile.exists() || !outputFile.isFile()) {
                return 401;
            } else {
                if (outputFile.length() == 0) {
                    outputFile.delete();
                    return 401;
                } else {
                    long nowTime = System.currentTimeMillis();
                    recordMillis = nowTime - startTime;
                    // Recordings shorter than one second report 0, so 800 ms gives 0 while 1500 ms
                    // gives 1500.
                    if (recordMillis < 1000) {
                        recordMillis = 0;
                    }
                }
            }
        }
        return recordMillis;
    }
}
