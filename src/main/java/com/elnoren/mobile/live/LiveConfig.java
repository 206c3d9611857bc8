/*
 * Plain mutable holder for live-screen settings: orientation, window style, live type, job and
 * danmaku flags, content size and playback speed. Each is exposed through a getter and setter with
 * no validation and no defaults beyond Java's.
 */
package com.elnoren.mobile.live;

/**
 * 直播界面配置项
 */
public class LiveConfig {
    public boolean landscape; // 是否横屏方向
    public WindowStyle windowStyle; // 界面风格
    public LiveType liveType; // 直播样式
    public boolean jobActive;
    public boolean danmakuing; // 是否弹幕模式
    /**
     * Stored and returned as the same array instance, so changes made through the getter's result
     * show up in this config.
     */
    public int[] contentSize; // 内容范围
    /**
     * Kept as text; nothing here parses or checks it.
     */
    public String speed; //直播倍速

    public LiveConfig() {
    }

    public int[] getContentSize() {
        return contentSize;
    }

    public String getSpeed() {
        return speed;
    }

    public WindowStyle getWindowStyle() {
        return windowStyle;
    }

    public LiveType getLiveType() {
        return liveType;
    }

    public boolean isDanmakuing() {
        return danmakuing;
    }

    public boolean isJobActive() {
        return jobActive;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setContentSize(int[] contentSize) {
        this.contentSize = contentSize;
    }

    public void setDanmakuing(boolean danmakuing) {
        this.danmakuing = danmakuing;
    }

    public void setJobActive(boolean jobActive) {
        this.jobActive = jobActive;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setWindowStyle(WindowStyle windowStyle) {
        this.windowStyle = windowStyle;
    }

    public void setLiveType(LiveType liveType) {
        this.liveType = liveType;
    }
}
