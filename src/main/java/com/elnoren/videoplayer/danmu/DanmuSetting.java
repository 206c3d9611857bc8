/*
 * Mutable holder of the options DanmakuManager.prepare reads: a line cap, a parser, a start
 * position and a background filter. When a view is attached and no parser is set, prepare writes
 * its default parser back here, so afterwards the object reflects what the view was prepared with.
 */
package com.elnoren.videoplayer.danmu;

import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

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
    public BaseDanmakuParser parser;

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

    public BaseDanmakuParser getParser() {
        return parser;
    }

    public int getSeekPosition() {
        return seekPosition;
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }

    public void setParser(BaseDanmakuParser parser) {
        this.parser = parser;
    }

    /**
     * Stored as an int although startAt takes a long, so start positions stay within the int
     * range.
     */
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
