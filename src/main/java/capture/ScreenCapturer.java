package capture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Captures the screen through a media projection the app already holds: the projection is shown
 * on a virtual display of the capture size, drawn into a surface; frames handed to it as a sink go
 * on to the capturer observer. The callback hears when the projection stops.
 */
public class ScreenCapturer implements VideoCapturer, VideoSink {

    private final MediaProjection mediaProjection;
    private final MediaProjection.Callback callback;
    private Context context;
    private CapturerObserver capturerObserver;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private VirtualDisplay virtualDisplay;

    public ScreenCapturer(MediaProjection mediaProjection, MediaProjection.Callback callback) {
        this.mediaProjection = mediaProjection;
        this.callback = callback;
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
        this.context = context;
        this.capturerObserver = observer;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        mediaProjection.registerCallback(callback, new Handler(Looper.getMainLooper()));
        surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.setDefaultBufferSize(width, height);
        surface = new Surface(surfaceTexture);
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenCapturer", width, height,
                densityDpi(), DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
        capturerObserver.onCapturerStarted(virtualDisplay != null);
    }

    @Override
    public synchronized void stopCapture() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (surface != null) {
            surface.release();
            surfaceTexture.release();
            surface = null;
            surfaceTexture = null;
        }
        mediaProjection.unregisterCallback(callback);
        capturerObserver.onCapturerStopped();
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        if (virtualDisplay != null) {
            surfaceTexture.setDefaultBufferSize(width, height);
            virtualDisplay.resize(width, height, densityDpi());
        }
    }

    /** The projection is the caller's and keeps running; stopCapture has released the rest. */
    @Override
    public void dispose() {
    }

    @Override
    public boolean isScreencast() {
        return true;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        capturerObserver.onFrameCaptured(frame);
    }

    /** The surface the screen is drawn into while capturing, else null. */
    public synchronized Surface getVirtualDisplay() {
        return virtualDisplay == null ? null : virtualDisplay.getSurface();
    }

    private int densityDpi() {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
