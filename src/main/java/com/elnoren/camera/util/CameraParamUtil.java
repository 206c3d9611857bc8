package com.elnoren.camera.util;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks a camera preview or picture size: the smallest one at least minWidth wide whose width-to-height ratio is
 * close to the wanted one; with none, the one whose ratio is closest.
 */
public class CameraParamUtil {

    public static final float RATIO_TOLERANCE = 0.2f;

    public static CameraParamUtil instance;

    public static synchronized CameraParamUtil getInstance() {
        if (instance == null) {
            instance = new CameraParamUtil();
        }
        return instance;
    }

    public Camera.Size getPreviewSize(List<Camera.Size> sizes, int minWidth, float rate) {
        return pickSize(sizes, minWidth, rate);
    }

    public Camera.Size getPictureSize(List<Camera.Size> sizes, int minWidth, float rate) {
        return pickSize(sizes, minWidth, rate);
    }

    public final Camera.Size pickSize(List<Camera.Size> sizes, int minWidth, float rate) {
        List<Camera.Size> sorted = new ArrayList<>(sizes);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.width, b.width));
        Camera.Size closest = null;
        float closestGap = Float.MAX_VALUE;
        for (Camera.Size size : sorted) {
            float gap = Math.abs((float) size.width / size.height - rate);
            if (size.width >= minWidth && gap <= RATIO_TOLERANCE) {
                return size;
            }
            if (gap < closestGap) {
                closestGap = gap;
                closest = size;
            }
        }
        return closest;
    }
}
