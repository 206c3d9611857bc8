// Stand-in for the KSYun streamer SDK (com.ksyun.media.streamer): no camera is opened and nothing is pushed. Starting a push reports a connection failure (-1006) on
// the main thread; settings are kept.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.ksyun.media.streamer.util.gles.GLRender;

/**
 * startStream refuses (false) without a URL or while a push is marked running; otherwise it marks
 * one and posts a check that, unless stopStream or release cleared the mark first, clears it and
 * calls the error listener. Unlike the real streamer, the info and log listeners never hear
 * anything, and isStreaming stays true only until that post runs.
 */
public class KSYStreamer {
    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    static final int KSY_STREAMER_ERROR_CONNECT_FAILED = -1006;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final GLRender glRender = new GLRender();
    private final ImgTexFilterMgt filterMgt = new ImgTexFilterMgt();
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private String url;
    private boolean streaming;
    private boolean previewing;
    private boolean audioOnly;
    private boolean frontCamera = true;
    private int targetWidth;
    private int targetHeight;

    public KSYStreamer(Context context) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPreviewResolution(int width, int height) {
    }

    public void setTargetResolution(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public void setPreviewFps(float fps) {
    }

    public void setTargetFps(float fps) {
    }

    public void setVideoKBitrate(int initial, int max, int min) {
    }

    public void setAudioSampleRate(int rate) {
    }

    public void setAudioKBitrate(int kbps) {
    }

    public void setFrontCameraMirror(boolean mirror) {
    }

    public void setEncodeMethod(int method) {
    }

    public void setRotateDegrees(int degrees) {
    }

    public void setEnableStreamStatModule(boolean enable) {
    }

    public void setAudioEncodeProfile(int profile) {
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public GLRender getGLRender() {
        return glRender;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return filterMgt;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
    }

    public void setDisplayPreview(android.opengl.GLSurfaceView view) {
    }

    public void setDisplayPreview(TextureView view) {
    }

    public void startCameraPreview() {
        previewing = true;
    }

    public void startCameraPreview(int facing) {
        previewing = true;
    }

    public void stopCameraPreview() {
        previewing = false;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public boolean startStream() {
        if (streaming || url == null) {
            return false;
        }
        streaming = true;
        main.post(() -> {
            if (streaming) {
                streaming = false;
                if (errorListener != null) {
                    errorListener.onError(KSY_STREAMER_ERROR_CONNECT_FAILED, 0, 0);
                }
            }
        });
        return true;
    }

    public boolean stopStream() {
        boolean was = streaming;
        streaming = false;
        return was;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void release() {
        streaming = false;
        previewing = false;
        main.removeCallbacksAndMessages(null);
        infoListener = null;
        errorListener = null;
    }
}
