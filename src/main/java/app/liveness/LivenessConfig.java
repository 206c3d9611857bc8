/*
 * Holds liveness settings: per-action timeouts, a mode that picks which actions are offered, a
 * face count, a wait limit, an enabled flag and a framing rectangle. Most setters return this for
 * chaining; setRect does not. getTimeout maps an action to its timeout. actions stays null until
 * setMode is called, even though mode starts at 3.
 */
package app.liveness;

import android.graphics.RectF;

import com.elnoren.facedetection.rw.FaceDetectAction;

public class LivenessConfig {
    public int faceCount;
    /**
     * 1:仅眨眼
     * 2-3:全部动作
     */
    public int mode = 3;
    //动作活体检测方式
    public FaceDetectAction[] actions;
    /**
     * These defaults of 20 equal getTimeout's fallback and the fixed timeout LiveDetector passes
     * to startAction.
     */
    public int eyeTimeout = 20;
    public int mouthTimeout = 20;
    public int nodTimeout = 20;
    public int shakeTimeout = 20;
    public int maxWait;
    public boolean enabled;
    public RectF rect;

    public int getEyeTimeout() {
        return eyeTimeout;
    }

    public int getMaxWait() {
        return maxWait;
    }

    public RectF getRect() {
        return rect;
    }

    public int getMouthTimeout() {
        return mouthTimeout;
    }

    public int getNodTimeout() {
        return nodTimeout;
    }

    public int getShakeTimeout() {
        return shakeTimeout;
    }

    /**
     * Null, or any action outside the four listed, falls back to 20. For example, Nod returns
     * nodTimeout.
     */
    public int getTimeout(FaceDetectAction action) {
        if (action == null) {
            return 20;
        }
        switch (action) {
            case Mouth:
                return mouthTimeout;
            case Eye:
                return eyeTimeout;
            case ShakeHead:
                return shakeTimeout;
            case Nod:
                return nodTimeout;
            default:
                break;
        }
        return 20;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public FaceDetectAction[] getActions() {
        return actions;
    }

    public int getMode() {
        return mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public LivenessConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public LivenessConfig setEyeTimeout(int eyeTimeout) {
        this.eyeTimeout = eyeTimeout;
        return this;
    }

    public LivenessConfig setMaxWait(int maxWait) {
        this.maxWait = maxWait;
        return this;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public LivenessConfig setMouthTimeout(int mouthTimeout) {
        this.mouthTimeout = mouthTimeout;
        return this;
    }

    public LivenessConfig setNodTimeout(int nodTimeout) {
        this.nodTimeout = nodTimeout;
        return this;
    }

    public LivenessConfig setShakeTimeout(int shakeTimeout) {
        this.shakeTimeout = shakeTimeout;
        return this;
    }

    public LivenessConfig setFaceCount(int count) {
        this.faceCount = count;
        return this;
    }

    /**
     * Clamps mode into 1..3 first, so 0 becomes 1 and 7 becomes 3. Mode 1 then gives only Eye,
     * while 2 and 3 give Mouth, ShakeHead, Nod and Eye in that order. Each call builds a new
     * array.
     */
    public LivenessConfig setMode(int mode) {
        if (mode < 1) {
            mode = 1;
        } else if (mode > 3) {
            mode = 3;
        }
        this.mode = mode;
        if (mode == 1) {
            actions = new FaceDetectAction[]{
                    FaceDetectAction.Eye
            };
        } else {
            actions = new FaceDetectAction[]{
                    FaceDetectAction.Mouth,
                    FaceDetectAction.ShakeHead,
                    FaceDetectAction.Nod,
                    FaceDetectAction.Eye
            };
        }
        return this;
    }
}
