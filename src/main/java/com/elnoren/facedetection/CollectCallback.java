/*
 * Receives the CollectResult that FaceCollector.dispatchResult passes to the registered callback.
 */
package com.elnoren.facedetection;

public interface CollectCallback {

    void onCollected(CollectResult result);
}
