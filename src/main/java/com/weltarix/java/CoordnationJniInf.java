/*
 * Stand-in for the face SDK's action liveness detector (a front over the vendor's native library,
 * which can't be had): it loads no engine, so init reports an error and no action is ever judged
 * (every check answers "not detected").
 */
package com.weltarix.java;

import android.content.Context;

public class CoordnationJniInf {
    /** The engine's code for "engine not available". */
    public static final int ERROR_NO_ENGINE = -1;
    /** A dynamic check's answer when nothing was judged. */
    public static final int RESULT_NOT_DETECTED = 3;
    private static final CoordnationJniInf INSTANCE = new CoordnationJniInf();

    public static CoordnationJniInf getInstance() {
        return INSTANCE;
    }

    public int rwNDynamicInit(String modelPath, String licensePath, Context context) {
        return ERROR_NO_ENGINE;
    }

    public void startLiveDetect(int action, int timeout) {
    }

    public void stopLiveDetect() {
    }

    public int rwNDynamicLiveDetectorDynamic(byte[] image, int width, int height, int stride,
                                             int left, int top, int faceWidth, int faceHeight) {
        return RESULT_NOT_DETECTED;
    }

    public void rwfinalize() {
    }
}
