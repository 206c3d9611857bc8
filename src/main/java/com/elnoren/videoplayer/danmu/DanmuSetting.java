package com.elnoren.videoplayer.danmu;

public class DanmuSetting {

    public enum DanmuShowPosition {
        PORT, LAND, ALL
    }

    /**
     * 当前显示最大行数
     */
    public int maxLine = 4;

    /**
     * 弹幕显示解析器
     */
    public xw.a parser;

    /**
     * 开始播放位置
     */
    public int seekPosition = -1;

    /**
     * 决定哪些弹幕绘制圆角背景
     */
    public RoundBackgroundDrawer.DanmakuFilter filter;

    public int getMaxLine() {
        return maxLine;
    }

    public xw.a getParser() {
        return parser;
    }

    public int getSeekPosition() {
        return seekPosition;
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }

    public void setParser(xw.a parser) {
        this.parser = parser;
    }

    public void setSeekPosition(int startSeekPosition) {
        this.seekPosition = startSeekPosition;
    }

    public void setFilter(RoundBackgroundDrawer.DanmakuFilter stufferListener) {
        this.filter = stufferListener;
    }

    public RoundBackgroundDrawer.DanmakuFilter getFilter() {
        return filter;
    }
}
