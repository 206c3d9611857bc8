/*
 * Keeps a single static FaceLog shared across screens; renewFaceLog returns faceLog.renew(), or
 * null while nothing is stored.
 */
package com.elnoren.facedetection.rw.activity;

import com.elnoren.facedetection.FaceLog;

public class FaceLogHolder {

    public static FaceLog faceLog;

    public static FaceLog renewFaceLog() {
        return faceLog != null ? faceLog.renew() : null;
    }

    public static void setFaceLog(FaceLog faceLog) {
        FaceLogHolder.faceLog = faceLog;
    }

}
