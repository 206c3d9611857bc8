/*
 * Holds the input and output for one frame's face check. The caller fixes the action and
 * threshold, the detector writes the face-count state, face rectangles and action stage, and the
 * checker reads them back through the getters.
 */
package app.liveness;

import android.graphics.RectF;

import com.elnoren.facedetection.rw.FaceDetectAction;

public class DetectionRequest {

    public static final int STATE_NO_FACE = 0;
    public static final int STATE_ONE_FACE = 1;
    public static final int STATE_MULTI_FACE = 2;
    public static final int STATE_UNKNOWN = 3;
    /**
     * Written as the raw face count, so two faces give 2 (STATE_MULTI_FACE), while three faces
     * give 3, the same value as STATE_UNKNOWN.
     */
    public int state;
    public int frameIndex;
    public RectF[] rects;
    //动作检测类型
    public FaceDetectAction action;
    //扩展字段
    public int extra;
    public float threshold;

    public DetectionRequest(FaceDetectAction action,float threshold) {
        this.action = action;
        this.threshold = threshold;
    }

    public FaceDetectAction getAction() {
        return action;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public int getState() {
        return state;
    }

    public RectF[] getRects() {
        return rects;
    }

    public float getThreshold() {
        return threshold;
    }

    public void setAction(FaceDetectAction action) {
        this.action = action;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setRects(RectF[] rects) {
        this.rects = rects;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }
}
