/*
 * Holds one row of the preference table as a plain mutable object. Its fields match the columns
 * one to one: CReaderDatabase.PreferenceDao fills them from a cursor and reads them back into
 * ContentValues. The int fields default to 0 and the strings to null until they are set.
 */
package com.elnoren.reader.db;

/**
 * A user's reading settings for the EPUB reader: display style (day/night/colours), text level, brightness
 * (0-100), Chinese and English font ids and the page-turning style.
 */
public class Preference {
    /**
     * The table key. A null value is stored as "" by the DAO.
     */
    private String userId;
    private int style;
    private int textLevel;
    private int brightness;
    /**
     * The font ids are written without key(), so a null id is stored as SQL NULL and read back as
     * null.
     */
    private String fontId_ZH;
    private String fontId_EN;
    private int pageStyle;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getTextLevel() {
        return textLevel;
    }

    public void setTextLevel(int textLevel) {
        this.textLevel = textLevel;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public String getFontId_ZH() {
        return fontId_ZH;
    }

    public void setFontId_ZH(String fontId_ZH) {
        this.fontId_ZH = fontId_ZH;
    }

    public String getFontId_EN() {
        return fontId_EN;
    }

    public void setFontId_EN(String fontId_EN) {
        this.fontId_EN = fontId_EN;
    }

    public int getPageStyle() {
        return pageStyle;
    }

    public void setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
    }
}
