/*
 * A plain holder of resource ids for one reading-info entry: its icon in day and night variants,
 * selected and unselected, its text, and a state value. Callers read and write the fields either
 * directly or through the matching getters and setters.
 */
package com.elnoren.reader;

/**
 * Every field starts at 0 until it is set, and 0 is never a valid Android resource id.
 */
public class ReadInfoStyle {
    // 图标id
    public int iconId;
    //夜间图标id
    public int nightIconId;
    //选中的iconId
    public int selIconId;
    //夜间模式下选中的iconId
    public int selNightIconId;
    // 文字id
    public int textId;
    //选中文字状态
    public int readInfoState;

    public int getIconId() {
        return iconId;
    }

    public int getNightIconId() {
        return nightIconId;
    }

    public int getReadInfoState() {
        return readInfoState;
    }

    public int getSelIconId() {
        return selIconId;
    }

    public int getSelNightIconId() {
        return selNightIconId;
    }

    public int getTextId() {
        return textId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setNightIconId(int nightIconId) {
        this.nightIconId = nightIconId;
    }

    public void setReadInfoState(int readInfoState) {
        this.readInfoState = readInfoState;
    }

    public void setSelIconId(int selIconId) {
        this.selIconId = selIconId;
    }

    public void setSelNightIconId(int selNightIconId) {
        this.selNightIconId = selNightIconId;
    }

    public void setTextId(int textId) {
        this.textId = textId;
    }
}
