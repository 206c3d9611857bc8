/*
 * Holds one capture's outcome, filled in by the capture task: its uuid, the path and state of the
 * face and back images, and the capture and completion times.
 */
package com.elnoren.mobile.exam.face;

public class ExamFaceResult {

    public String uuid;
    public String facePath;
    public String backPath;
    /**
     * Values in use here and in backState: 1 when the image file was saved, 0 when saving gave no
     * file, and 2 when the task was force-completed or answered with a placeholder.
     */
    public int faceState;
    public int backState;
    public long captureTime;
    public long completeTime;

    public ExamFaceResult(String uuid) {
        this.uuid = uuid;
    }

    public String getBackPath() {
        return backPath;
    }

    public int getBackState() {
        return backState;
    }

    public long getCaptureTime() {
        return captureTime;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public String getFacePath() {
        return facePath;
    }

    public int getFaceState() {
        return faceState;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBackPath(String backPath) {
        this.backPath = backPath;
    }

    public void setBackState(int backState) {
        this.backState = backState;
    }

    public void setCaptureTime(long captureTime) {
        this.captureTime = captureTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public void setFacePath(String facePath) {
        this.facePath = facePath;
    }

    public void setFaceState(int faceState) {
        this.faceState = faceState;
    }
}
