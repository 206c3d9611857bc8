/*
 * A plain holder: every setter stores its value as given, with no range checks and nothing derived
 * from other fields. Unset fields keep Java defaults (null, 0 or false), so a caller must fill
 * every field the receiver needs.
 */
package com.elnoren.imageeditlibrary.watermark.bean;

/**
 * A finished watermark to save on a document: an image mark (its uploaded object and scale) or a
 * text mark (content, size, colour, font), with rotation, position, tiling and opacity.
 */
public class WatermarkData {
    private String resId;
    private String objectId;
    /**
     * An int, not a boolean; the class holds no rule for its values.
     */
    private int tiled;
    /**
     * Defaults to 0 when never set.
     */
    private float opacity;
    /**
     * Only a flag; the class does not clear or check the fields of the kind of mark that is not
     * used.
     */
    private boolean imageMark;
    private String markObjectId;
    /**
     * Defaults to 0, not 1, when never set.
     */
    private float scale;
    private String content;
    /**
     * A whole number, while scale and rotation are floats.
     */
    private int fontsize;
    /**
     * Kept as text, not as a colour int; the class does not check its format.
     */
    private String fontColor;
    private String fontfamily;
    /**
     * Stored as given; the class does not limit the value or convert its unit.
     */
    private float rotation;
    /**
     * An int code whose meaning the class does not define.
     */
    private int pos;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getTiled() {
        return tiled;
    }

    public void setTiled(int tiled) {
        this.tiled = tiled;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public boolean isImageMark() {
        return imageMark;
    }

    public void setImageMark(boolean imageMark) {
        this.imageMark = imageMark;
    }

    public String getMarkObjectId() {
        return markObjectId;
    }

    public void setMarkObjectId(String markObjectId) {
        this.markObjectId = markObjectId;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFontsize() {
        return fontsize;
    }

    public void setFontsize(int fontsize) {
        this.fontsize = fontsize;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getFontfamily() {
        return fontfamily;
    }

    public void setFontfamily(String fontfamily) {
        this.fontfamily = fontfamily;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
