// Stand-in for WebRTC's Android API (org.webrtc): the view remote or local video is drawn on; here a plain SurfaceView showing
// nothing, told of the frames it receives.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    public interface FrameListener {
        void onFrame(android.graphics.Bitmap frame);
    }

    private final String name;
    private RendererCommon.RendererEvents events;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    private final List<FrameListener> frameListeners = new CopyOnWriteArrayList<>();
    private boolean firstFrame = true;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        this(context, "");
    }

    public SurfaceViewRenderer(Context context, String name) {
        super(context);
        this.name = name;
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        this.events = events;
        firstFrame = true;
    }

    public void release() {
        events = null;
        frameListeners.clear();
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    /**
     * Ignored; WebRTC mirrors the drawn video horizontally.
     */
    public void setMirror(boolean mirror) {
    }

    /**
     * Listeners are stored but never called; WebRTC hands each one a bitmap of a later frame.
     */
    public void addFrameListener(FrameListener listener, float scale) {
        frameListeners.add(listener);
    }

    public void removeFrameListener(FrameListener listener) {
        frameListeners.remove(listener);
    }

    /**
     * Nothing is drawn here; frames only drive the first-frame and resolution events.
     */
    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents e = events;
        if (e == null) {
            return;
        }
        if (firstFrame) {
            firstFrame = false;
            e.onFirstFrameRendered();
        }
        VideoFrame.Buffer b = frame.getBuffer();
        if (b.getWidth() != frameWidth || b.getHeight() != frameHeight || frame.getRotation() != frameRotation) {
            frameWidth = b.getWidth();
            frameHeight = b.getHeight();
            frameRotation = frame.getRotation();
            e.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
        }
    }
}
