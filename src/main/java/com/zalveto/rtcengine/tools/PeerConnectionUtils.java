/*
 * Builds one WebRTC PeerConnectionFactory, with a shared EGL context and an Android audio device
 * module, and creates microphone, camera and screen-share sources and tracks from it on demand.
 * The constructor builds the factory, so every creator method can rely on it. Each create path
 * lazily builds its capturer, source and texture helper. The matching close method disposes them
 * and nulls the fields, so the next create rebuilds them. Screen capture size comes from
 * getScreenSize, which scales the display size against a limit and the portrait flag. dispose
 * closes all captures before releasing the factory, audio module and EGL, then clears the
 * singleton.
 */
package com.zalveto.rtcengine.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.rtc2.DeskVideoProcessor;

import com.zalveto.rtcengine.constants.ZalveToRTCEngineResolution;
import com.zalveto.rtcengine.media.audio.ScreenAudioCapture;

import app.rtc.AppLog;
import app.rtc.SurfaceScreenshot;

import screenshot.ScreenshotCallback;

import java.util.HashSet;
import java.util.Set;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.AudioDeviceModuleAndroid;
import org.webrtc.audio.JavaAudioDeviceModule;

import capture.ScreenCapturer;

public class PeerConnectionUtils {

    private static final String TAG = "ZalveToPeerConnectionUtils";

    /**
     * Double-brace initialization: an anonymous HashSet subclass whose instance initializer adds
     * the single model name.
     */
    public static final Set<String> specialDeviceModels = new HashSet<String>() {
        {
            add("MIX 2S");
        }
    };

    /**
     * Static, so it outlives any one instance; createPeerConnectionFactory2 creates it only when
     * null, and dispose releases it. The encoder, decoder and both texture helpers all use its
     * context.
     */
    public static EglBase eglBase = null;
    /**
     * Cache filled lazily by getEglBaseContext; dispose clears it together with eglBase so a later
     * factory fetches the new context.
     */
    public static EglBase.Context eglBaseContext = null;

    public CameraVideoCapturer cameraCapturer = null;

    public ScreenCapturer screenCapturer = null;

    public ScreenAudioCapture screenAudioCapture = null;
    public DeskVideoProcessor screenVideoProcessor = null;

    /**
     * Selects which display side getScreenSize caps: height when true, width when false.
     */
    public static boolean isScreenPortrait = true; // 桌面共享流是否是竖屏流

    public final Context appContext;

    /**
     * Set by getInstance and set back to null by dispose, so the next getInstance builds a fresh
     * factory and audio module.
     */
    public static PeerConnectionUtils instance = null;
    public PeerConnectionFactory peerConnectionFactory = null;

    // Audio
    public AudioDeviceModuleAndroid audioDeviceModule = null;
    public AudioSource audioSource = null;

    // Video
    public VideoSource videoSource = null;
    public VideoSource screenVideoSource = null;

    // Capture
    public String cameraId;
    public ZalveToRTCEngineResolution cameraResolution;
    public SurfaceTextureHelper cameraSurfaceTextureHelper = null;

    public ZalveToRTCEngineResolution screenResolution;
    public SurfaceTextureHelper screenSurfaceTextureHelper = null;

    // Track
    public VideoTrack screenVideoTrack = null;

    /**
     * The context is used only on the first call; once an instance exists, later contexts are
     * ignored.
     */
    public static PeerConnectionUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PeerConnectionUtils(context);
        }
        return instance;
    }

    /**
     * The factory is built here, so the static eglBase and audioDeviceModule are set before any
     * other method runs.
     */
    public PeerConnectionUtils(Context context) {
        appContext = context;
        createPeerConnectionFactory2();
    }

    /**
     * Requires eglBase to exist; createPeerConnectionFactory2 creates it before its first call
     * here.
     */
    public static EglBase.Context getEglBaseContext() {
        if (eglBaseContext == null) {
            eglBaseContext = eglBase.getEglBaseContext();
        }
        return eglBaseContext;
    }

    /**
     * Returns false when no audio module exists; otherwise returns the module's own result.
     */
    public boolean stopAudioRecording() {
        if (audioDeviceModule != null) {
            return audioDeviceModule.stopRecording();
        }
        return false;
    }

    // APM lower than API 29 does not support Recording Audio from other apps.
    public int startShareAudioCapture(MediaProjection mediaProjection) {
        // On Android Q (API 29) and above, the capture object is created once and bound to this
        // projection and the shared device module. Later calls reuse it and ignore a new
        // projection until closeShareAudioCapture nulls it. Below Q the method returns -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (screenAudioCapture == null) screenAudioCapture = new ScreenAudioCapture(appContext, mediaProjection, audioDeviceModule);
            return screenAudioCapture.startCapture();
        } else {
            return -1;
        }
    }

    /**
     * Needs an active screen share. The bitmap is sized by getScreenSize, so it matches the
     * capture size, e.g. 590x1280 for a 1080x2340 portrait display with the default limit. The
     * capturer's virtual display and the handler are passed on, and the call returns
     * SurfaceScreenshot's result.
     */
    public int takeScreenshot(final String path, final ScreenshotCallback callback, Handler reportCallbackHandler) {
        if (screenCapturer != null) { //需要有正在进行的屏幕共享。
            int[] size = getScreenSize();
            Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            return SurfaceScreenshot.takeScreenshot(
                    screenCapturer.getVirtualDisplay(),
                    path,
                    callback,
                    bitmap,
                    reportCallbackHandler
            );
        } else {
            AppLog.debug(TAG, "takeScreenshot--: shareScreenCapture is null");
            // With no share running, the callback is invoked directly on the calling thread, not
            // through reportCallbackHandler, and the same -3 is returned.
            callback.onResult(0, 0, -3);
            return -3;
        }
    }

    /**
     * The first call builds the shared audio source; later calls reuse it and each returns a new
     * track with the given id.
     */
    public AudioTrack createAudioTrack(String trackId) {
        AppLog.debug(TAG, "createAudioTrack--enter");
        if (audioSource == null) createAudioSource();
        return peerConnectionFactory.createAudioTrack(trackId, audioSource);
    }

    public VideoTrack createVideoTrack(Context context, String trackId) {
        AppLog.debug(TAG, "createVideoTrack--enter");
        // The camera source is built on first use. cameraId and cameraResolution must be set
        // beforehand, since an empty cameraId makes createCamCapture throw.
        if (videoSource == null) startCameraCapture(context);
        return peerConnectionFactory.createVideoTrack(trackId, videoSource);
    }

    /**
     * The projection's onStop callback runs closeDeskCapture, so when the system ends the
     * projection the capturer, source and helper are cleared and the next call rebuilds them.
     */
    public VideoTrack createDeskVideoTrack(MediaProjection mediaProjection, ZalveToRTCEngineResolution screenResolution) {
        AppLog.debug(TAG, "createDeskVideoTrack--enter");

        if (screenCapturer == null) {
            screenCapturer = new ScreenCapturer(mediaProjection, new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    super.onStop();
                    AppLog.warn(TAG, "createDeskVideoTrack--onStop--enter");
                    closeDeskCapture();
                }
            });
            // The processor is recreated together with each new capturer and is attached to the
            // source when the source is created below.
            screenVideoProcessor = new DeskVideoProcessor();
            screenVideoProcessor.setSink(screenCapturer);
        }

        if (screenVideoSource == null) {
            AppLog.debug(TAG, "createDeskVideoTrack--shareVideoSource is null, so execute mPeerConnectionFactory.createVideoSource()");
            // The screencast flag from the capturer is passed so the source is created as a screen
            // source.
            screenVideoSource = peerConnectionFactory.createVideoSource(screenCapturer.isScreencast());
            screenVideoSource.setVideoProcessor(screenVideoProcessor);
        }

        // The texture helper is created once and reused until closeDeskCapture clears it.
        if (screenSurfaceTextureHelper == null) {
            screenSurfaceTextureHelper = SurfaceTextureHelper.create("DeskCaptureThread", eglBase.getEglBaseContext());
        }
        screenCapturer.initialize(screenSurfaceTextureHelper, appContext, screenVideoSource.getCapturerObserver());

        // Must be stored before getScreenSize, because its width becomes the size cap there.
        this.screenResolution = screenResolution;
        int[] size = getScreenSize();
        // Captures at 30 fps at the capped size. Each call then creates a new track with the fixed
        // id "desk" over the same source.
        screenCapturer.startCapture(size[0], size[1], 30);

        // create screenVideoTrack
        screenVideoTrack = peerConnectionFactory.createVideoTrack("desk", screenVideoSource);

        return screenVideoTrack;
    }

    /**
     * The error callbacks only log. The module is returned as the interface type, and
     * createPeerConnectionFactory2 casts it back to AudioDeviceModuleAndroid.
     */
    public final AudioDeviceModule createAudioDeviceModule2(Context context) {

        AudioDeviceModuleAndroid.AudioRecordErrorCallback audioRecordErrorCallback = new AudioDeviceModuleAndroid.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                AppLog.error(TAG, "createAndroidAudioDeviceModule--audioRecordErrorCallback--onWebRtcAudioRecordError--enter, errorMessage: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                AppLog.error(TAG, "createAndroidAudioDeviceModule--audioRecordErrorCallback--onWebRtcAudioRecordInitError--enter, errorMessage: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                AppLog.error(TAG, String.format("createAndroidAudioDeviceModule--audioRecordErrorCallback--onWebRtcAudioRecordStartError--enter, errorCode: %s, errorMessage: %s", errorCode, errorMessage));
            }
        };

        AudioDeviceModuleAndroid.AudioTrackErrorCallback audioTrackErrorCallback = new AudioDeviceModuleAndroid.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                AppLog.error(TAG, "createAndroidAudioDeviceModule--audioTrackErrorCallback--onWebRtcAudioTrackError--enter, errorMessage: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                AppLog.error(TAG, "createAndroidAudioDeviceModule--audioTrackErrorCallback--onWebRtcAudioTrackInitError--enter, errorMessage: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                AppLog.error(TAG,  String.format("createAndroidAudioDeviceModule--audioTrackErrorCallback--onWebRtcAudioTrackStartError--enter, : errorCode=%s, errorMessage=%s", errorCode, errorMessage));
            }
        };

        return AudioDeviceModuleAndroid.builder(context)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .createAudioDeviceModule();
    }

    /**
     * Like the recording helpers below, this returns false when the audio module is absent and
     * otherwise passes the module's answer through.
     */
    public boolean isRecording() {
        if (audioDeviceModule != null)
            return audioDeviceModule.recording();
        else
            return false;
    }

    public boolean isLoopbackRecording() {
        if (audioDeviceModule != null)
            return audioDeviceModule.loopbackRecording();
        else
            return false;
    }

    public boolean startAudioRecording() {
        if (audioDeviceModule != null) {
            return audioDeviceModule.startRecording();
        } else {
            return false;
        }
    }

    /**
     * The audio source is disposed and nulled, so the next createAudioTrack builds a new one with
     * the full constraint set.
     */
    public void closeAudioCapture() {
        AppLog.warn(TAG, "closeAudioCapture--enter");
        stopAudioRecording();
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
    }

    /**
     * Only stored; startCameraCapture reads it when it starts the camera.
     */
    public void setCameraResolution(ZalveToRTCEngineResolution resolution) {
        cameraResolution = resolution;
    }

    /**
     * Does nothing, and never calls the handler, when no camera capturer exists.
     */
    public void switchCamera(String cameraId, CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler) {
        AppLog.debug(TAG, "switchCam--enter == " + cameraId);
        if (cameraCapturer != null) {
            cameraCapturer.switchCamera(cameraSwitchHandler, cameraId);
        }
    }

    // 设置桌面共享流的竖屏
    public void setScreenPortrait(boolean isPortrait, boolean muted) {
        // An unchanged orientation returns early, so no format change is issued.
        if (isScreenPortrait == isPortrait) {
            return;
        }
        // The flag changes even when muted; the new size then takes effect the next time
        // getScreenSize is used, for example in createDeskVideoTrack or takeScreenshot.
        isScreenPortrait = isPortrait;
        int[] size = getScreenSize();
        if (!muted) {
            // Requires an existing screen capturer whenever the stream is not muted.
            screenCapturer.changeCaptureFormat(size[0], size[1], 30);
        }
    }

    /**
     * Capturer, source and texture helper are each disposed and nulled, so the next
     * createVideoTrack goes through startCameraCapture again.
     */
    public void closeCameraCapture() {
        AppLog.warn(TAG, "closeCamareCapture--enter");
        if (cameraCapturer != null) {
            cameraCapturer.dispose();
            cameraCapturer = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (cameraSurfaceTextureHelper != null) {
            cameraSurfaceTextureHelper.dispose();
            cameraSurfaceTextureHelper = null;
        }
    }

    /**
     * Camera2 is preferred when the device supports it, otherwise Camera1. The events handler only
     * logs.
     */
    public final void createCamCapture(Context context) {
        AppLog.debug(TAG, "createCamCapture--enter");
        CameraEnumerator enumerator;
        if (Camera2Enumerator.isSupported(context)) {
            enumerator = new Camera2Enumerator(context);
        } else {
            enumerator = new Camera1Enumerator();
        }

        // 开启摄像头，注意有些机器可能需要有程序运行需要获取权限
        if (!TextUtils.isEmpty(cameraId)) cameraCapturer = enumerator.createCapturer(cameraId, new CameraVideoCapturer.CameraEventsHandler() {
            @Override
            public void onCameraError(String errorMsg) {
                AppLog.error(TAG, "createCamCapture--onCameraError--enter, errorMsg: " + errorMsg);
            }

            @Override
            public void onCameraDisconnected() {
                AppLog.warn(TAG, "createCamCapture--onCameraDisconnected--enter");
            }

            @Override
            public void onCameraFreezed(String s) {
                AppLog.warn(TAG, "createCamCapture--onCameraFreezed--enter, s: " + s);
            }

            @Override
            public void onCameraOpening(String s) {
                AppLog.debug(TAG, "createCamCapture--onCameraOpening--enter, s: " + s);
            }

            @Override
            public void onFirstFrameAvailable() {
                AppLog.debug(TAG, "createCamCapture--onFirstFrameAvailable--enter");
            }

            @Override
            public void onCameraClosed() {
                AppLog.warn(TAG, "createCamCapture--onCameraClosed--enter");
            }
        });

        // Reached with a null capturer when cameraId is null or empty, because createCapturer is
        // then skipped.
        if (cameraCapturer == null) {
            throw new IllegalStateException("Failed to create Camera Capture");
        }
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Called directly and from the projection's onStop. The capturer is stopped before it is
     * disposed. screenVideoTrack and screenVideoProcessor are left as they are; the processor is
     * replaced when createDeskVideoTrack next builds a capturer.
     */
    public void closeDeskCapture() {
        AppLog.warn(TAG, "closeDeskCapture--enter");
        if (screenCapturer != null) {
            screenCapturer.stopCapture();
            screenCapturer.dispose();
            screenCapturer = null;
        }

        if (screenVideoSource != null) {
            screenVideoSource.dispose();
            screenVideoSource = null;
        }

        if (screenSurfaceTextureHelper != null) {
            screenSurfaceTextureHelper.dispose();
            screenSurfaceTextureHelper = null;
        }
    }

    /**
     * Reuses an existing camera capturer but always creates a new video source and texture helper.
     * It then initializes the capturer against them and starts it at cameraResolution and 30 fps.
     */
    public final void startCameraCapture(Context context) {
        AppLog.debug(TAG, "createVideoSource--enter");

        // 1、创建VideoCapturer
        if (cameraCapturer == null) {
            createCamCapture(context);
        }

        // false marks this as a camera source, not a screencast.
        videoSource = peerConnectionFactory.createVideoSource(false);

        // 3、创建SurfaceTextureHelper
        cameraSurfaceTextureHelper = SurfaceTextureHelper.create("VideoCaptureThread", eglBase.getEglBaseContext());

        // 4、VideoCapturer创建视频数据
        cameraCapturer.initialize(cameraSurfaceTextureHelper, context, videoSource.getCapturerObserver());

        // 5、开启摄像头
        cameraCapturer.startCapture(cameraResolution.getWidth(), cameraResolution.getHeight(), 30);
    }

    /**
     * Acts only after startShareAudioCapture has created the capture object. It stops loopback
     * recording on the shared module, then stops the capture on Q and above.
     */
    public void closeShareAudioCapture() {
        AppLog.warn(TAG, "closeShareAudioCapture--enter");
        if (screenAudioCapture != null) {
            audioDeviceModule.stopLoopbackRecording();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                screenAudioCapture.stopCapture();
            }
            // Nulled so the next startShareAudioCapture builds a new capture with the projection
            // it is given.
            screenAudioCapture = null;
        }
    }

    /**
     * Rebuilds the factory if it is missing. All processing options are mandatory constraints, all
     * enabled except mirroring.
     */
    public final void createAudioSource() {
        AppLog.debug(TAG, "createAudioSource--enter");

        // 0、确认mPeerConnectionFactory是否实例化
        if (peerConnectionFactory == null) createPeerConnectionFactory2();

        // 1、创建AudioConstraints
        MediaConstraints audioConstraints = new MediaConstraints();

        // 2、AudioConstraints增加各种关键的参数（作为回声消除等功能参数）
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googDAEchoCancellation", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl2", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression2", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googTypingNoiseDetection", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAudioMirroring", "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));

        // 3、创建音频数据源
        audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
    }

    /**
     * eglBase is created only once and reused by later rebuilds. The audio module and both codec
     * factories are created fresh on every call and handed to the builder.
     */
    public final void createPeerConnectionFactory2() {
        AppLog.debug(TAG, "createPeerConnectionFactory--enter");

        PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder();
        builder.setOptions(null);

        if (eglBase == null) {
            eglBase = EglBase.create();
        }

        // 1、AudioDeviceModule
        audioDeviceModule = (AudioDeviceModuleAndroid) createAudioDeviceModule2(appContext);

        // 2、VideoEncoderFactory
        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(getEglBaseContext(), true, true);

        // 3、VideoDecoderFactory
        DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(getEglBaseContext());

        // 4、create PeerConnectionFactory
        peerConnectionFactory = builder.setAudioDeviceModule(audioDeviceModule)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
    }

    /**
     * Captures are closed first, because their sources come from the factory and their helpers use
     * the EGL context. The factory, audio module and EGL are released after that.
     */
    public void dispose() {
        AppLog.warn(TAG, "dispose--enter");
        closeDeskCapture();
        closeAudioCapture();
        closeCameraCapture();
        closeShareAudioCapture();

        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }

        if (audioDeviceModule != null) {
            audioDeviceModule.release();
            audioDeviceModule = null;
        }

        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
            // Cleared so getEglBaseContext fetches the context of the next EglBase rather than the
            // released one.
            eglBaseContext = null;
        }

        // Clears the singleton so getInstance builds a fresh factory next time.
        instance = null;
    }

    public PeerConnectionFactory getPeerConnectionFactory() {
        return peerConnectionFactory;
    }

    /**
     * Reads the default display's metrics, then caps one side and scales the other proportionally
     * with integer division. Portrait example: 1080x2340 with limit 1280 gives height 1280 and
     * width 1280*1080/2340 = 590. Landscape example: 2340x1080 gives width 1280 and height 590. A
     * side already at or under the limit keeps the raw size.
     */
    public final int[] getScreenSize() {
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        int[] ret = {width, height};

        // Defaults to 1280 when no screen resolution has been set. Otherwise the resolution's
        // width is the cap, even when it is applied to the height in portrait.
        int limitSize = 1280;
        if (screenResolution != null) limitSize = screenResolution.getWidth();

        if (isScreenPortrait) { // 竖屏
            if (height > limitSize) {
                ret[1] = limitSize;
                ret[0] = ret[1] * width / height;
            }
        } else { // 横屏
            if (width > limitSize) {
                ret[0] = limitSize;
                ret[1] = ret[0] * height / width;
            }
        }

        AppLog.debug(TAG, String.format("getScreenSize--isScreenPortrait=%s, width=%d, height=%d, realWidth=%s, realHeight=%s",
                isScreenPortrait, width, height, ret[0], ret[1]));


        return ret;
    }
}
