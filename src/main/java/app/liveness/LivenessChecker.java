/*
 * Turns a filled DetectionRequest into checks against a framing area. checkState returns 1000 when
 * the checks pass, 1001 for no face, 1002 for any state other than zero or one face, and 1003
 * otherwise. isFaceOutOfBounds tests the first face rectangle against a circle sized by the
 * frame's width.
 */
package app.liveness;

import android.graphics.RectF;

import com.elnoren.facedetection.rw.FaceDetectAction;

public class LivenessChecker {

    /**
     * 检查失败理由
     */
    public int checkState(DetectionRequest request, RectF checkRect) {
        int state = request.getState();
        if (state == DetectionRequest.STATE_NO_FACE) {
            return 1001;
        }
        if (state == DetectionRequest.STATE_ONE_FACE) {
            //张嘴和眨眼才需要验证人脸范围
            if (request.getRects() != null && request.getRects().length > 0) {
                RectF area = request.getRects()[0];
                final FaceDetectAction action = request.getAction();
                // Only Mouth and Eye require the face inside checkRect; other actions pass as soon
                // as one face and a rectangle exist.
                if (action != FaceDetectAction.Mouth && action != FaceDetectAction.Eye) {
                    return 1000;
                }
                if (area != null && checkRect.contains(area)) {
                    return 1000;
                }
            }
            // Reached with one face but no rectangles, or with a Mouth or Eye face not fully
            // inside checkRect.
            return 1003;
        }
        return 1002;
    }

    /**
     * 人脸是否超出取景框
     */
    public boolean isFaceOutOfBounds(DetectionRequest request, RectF rect) {
        //是否超出范围
        boolean outOfBounds = false;
        if (request.getRects() != null && request.getRects().length > 0) {
            RectF area = request.getRects()[0];
            float centerX = rect.centerX();
            float centerY = rect.centerY();
            // The radius comes from the width alone. For example, a 400-wide rect centred at
            // (200,300) gives radius 200, whatever its height.
            float radius = 0.5F * rect.width();
            boolean isLeftTopInCircle = isWithinRadius(centerX, centerY, radius, area.left, area.top);
            boolean isRightBottomInCircle = isWithinRadius(centerX, centerY, radius, area.right, area.bottom);
            // Only the top-left and bottom-right corners are tested. If there are no rectangles,
            // the face counts as not out of bounds.
            if (!(isLeftTopInCircle && isRightBottomInCircle)) {
                outOfBounds = true;
            }
        }
        return outOfBounds;
    }

    /**
     * 坐标点是否在取景框内
     *
     * @CentralX:取景框中心点X坐标
     * @CentralY:取景框中心点Y坐标
     * @ra取景框半径:
     * @x:人脸框坐标X坐标
     * @y:人脸框坐标Y坐标
     */
    public final boolean isWithinRadius(float CentralX,
                                   float CentralY,
                                   float ra,
                                   float x,
                                   float y) {
        double a = Math.abs(CentralX - x);
        double b = Math.abs(CentralY - y);
        double distance = Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
        // Points exactly on the circle count as inside. For example, centre (0,0), radius 5 and
        // point (3,4) give distance 5, which returns true.
        return !(distance > ra);
    }

}
