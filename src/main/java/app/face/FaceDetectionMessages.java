package app.face;

import app.facedetect.FaceResultChecker;

/** The hint shown to the person in front of the camera for each result of FaceResultChecker. */
public class FaceDetectionMessages {

    /** Null for a passing result or one with no hint. */
    public static String getHintMessage(int code) {
        switch (code) {
            case FaceResultChecker.NO_FACE:
                return "未检测到人脸，请正对屏幕";
            case FaceResultChecker.MULTI_FACE:
                return "请保证只有一人在画面中";
            case FaceResultChecker.OUT_OF_FRAME:
                return "请将人脸移入框内";
            case FaceResultChecker.TOO_FAR:
                return "请靠近屏幕一点";
            case FaceResultChecker.UNKNOWN:
                return "检测中，请保持正对屏幕";
            default:
                return null;
        }
    }
}
