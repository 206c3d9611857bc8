package com.elnoren.imageeditlibrary.watermark.bean;

/**
 * A font for text watermarks: its name, preview image and file url from the server; where its
 * downloaded file lies, how far the download is, and whether it is the one chosen.
 */
public class WatermarkFont {
    private String name;
    private String imgUrl;
    private String url;
    private String fontPath;
    private int progress;
    private boolean selected;

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
