/*
 * Mutable pair of two int references, one for text and one for an image; the empty constructor
 * leaves both at 0 for the setters to fill later.
 */
package com.elnoren.mobile.chat;

public class ChatToolbarItem {
    public int textRes;
    public int imageRes;
    public ChatToolbarItem() {}
    public ChatToolbarItem(int textRes, int imageRes) {
        this.textRes = textRes;
        this.imageRes = imageRes;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getTextRes() {
        return textRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setTextRes(int textRes) {
        this.textRes = textRes;
    }
}
