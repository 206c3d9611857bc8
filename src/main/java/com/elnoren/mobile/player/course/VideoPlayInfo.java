/*
 * Holds two strings, resultData and videoJson, with getters and setters and no parsing or checks.
 */
package com.elnoren.mobile.player.course;

public class VideoPlayInfo {
    public String resultData;
    public String videoJson;

    public String getResultData() {
        return resultData;
    }

    public String getVideoJson() {
        return videoJson;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public void setVideoJson(String videoJson) {
        this.videoJson = videoJson;
    }
}
