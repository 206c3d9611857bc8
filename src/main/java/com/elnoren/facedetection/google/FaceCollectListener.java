/*
 * Callbacks for a capture with its face rectangle, for tip-text changes and for timeouts.
 */
package com.elnoren.facedetection.google;

import android.graphics.RectF;

public interface FaceCollectListener {

    void onFaceCaptured(CameraFrame frame, RectF faceRect);

    void onTipChanged(String tip);

    void onTimeout();

}
