package app.facedetect;

import android.graphics.RectF;

import app.liveness.DetectionRequest;

/**
 * Judges one detection frame against the preview frame: exactly one face, inside the frame and
 * neither too far nor too close. 1000 means the frame passes.
 */
public class FaceResultChecker {

    public static final int PASS = 1000;
    public static final int NO_FACE = 1001;
    public static final int MULTI_FACE = 1002;
    public static final int OUT_OF_FRAME = 1003;
    public static final int TOO_FAR = 1004;
    public static final int UNKNOWN = 1005;

    /** A face narrower than this share of the frame is too far away. */
    public static final float MIN_WIDTH_RATIO = 0.3f;
    /** A face wider than this share of the frame is too close. */
    public static final float MAX_WIDTH_RATIO = 0.8f;

    public static int check(DetectionRequest request, RectF previewRect) {
        if (request == null) {
            return UNKNOWN;
        }
        switch (request.getState()) {
            case DetectionRequest.STATE_NO_FACE:
                return NO_FACE;
            case DetectionRequest.STATE_MULTI_FACE:
                return MULTI_FACE;
            case DetectionRequest.STATE_ONE_FACE:
                break;
            default:
                return UNKNOWN;
        }
        RectF face = faceRect(request);
        if (face == null) {
            return NO_FACE;
        }
        if (previewRect == null || previewRect.isEmpty()) {
            return PASS;
        }
        if (!previewRect.contains(face)) {
            return OUT_OF_FRAME;
        }
        if (face.width() < previewRect.width() * MIN_WIDTH_RATIO) {
            return TOO_FAR;
        }
        return PASS;
    }

    /** The one face fills more of the frame than a good capture wants. */
    public static boolean isTooClose(DetectionRequest request, RectF previewRect) {
        RectF face = faceRect(request);
        return face != null && previewRect != null && !previewRect.isEmpty()
                && face.width() > previewRect.width() * MAX_WIDTH_RATIO;
    }

    public static RectF faceRect(DetectionRequest request) {
        RectF[] rects = request == null ? null : request.getRects();
        return rects == null || rects.length == 0 ? null : rects[0];
    }
}
