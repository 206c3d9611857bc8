package com.elnoren.camera.listener;

/**
 * What goes wrong in the camera view: the camera can't be opened or previewed, the microphone
 * can't record, or the user tried what the screen doesn't allow now (e.g. a video during a call).
 */
public interface ErrorListener {
    void onError();

    void AudioPermissionError(String errorMsg);

    void singerOptartionToast();
}
