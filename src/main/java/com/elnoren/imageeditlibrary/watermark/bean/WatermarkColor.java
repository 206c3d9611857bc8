package com.elnoren.imageeditlibrary.watermark.bean;

/**
 * A colour of the watermark colour palette ("#RRGGBB") and whether it is the chosen one.
 */
public class WatermarkColor {
    private String color;
    private boolean selected;

    public WatermarkColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
