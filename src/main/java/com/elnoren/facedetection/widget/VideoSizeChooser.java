package com.elnoren.facedetection.widget;

import android.hardware.Camera;

import java.util.List;

/**
 * Picks the size to record the face video at: among the camera's video sizes (its preview sizes
 * when it lists none) those of the view's shape, the one whose short side is nearest the view's.
 */
public class VideoSizeChooser {
    private static final double RATIO_TOLERANCE = 0.1;

    public static Camera.Size chooseVideoSize(List<Camera.Size> videoSizes, List<Camera.Size> previewSizes,
                                              int viewHeight, int viewWidth) {
        List<Camera.Size> sizes = videoSizes != null ? videoSizes : previewSizes;
        if (sizes == null || sizes.isEmpty() || viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        // camera sizes are landscape: compare long side over short side
        double targetRatio = (double) Math.max(viewWidth, viewHeight) / Math.min(viewWidth, viewHeight);
        int targetShort = Math.min(viewWidth, viewHeight);
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            if (Math.abs(ratio - targetRatio) > RATIO_TOLERANCE) {
                continue;
            }
            int diff = Math.abs(Math.min(size.width, size.height) - targetShort);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        if (best == null) {
            for (Camera.Size size : sizes) {
                int diff = Math.abs(Math.min(size.width, size.height) - targetShort);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }
}
