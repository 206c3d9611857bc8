/*
 * Plain holder for one reader menu entry: an icon, a title, a click listener and a free tag. The
 * fields are public and also have getters and setters, so either way of access reads and writes
 * the same state.
 */
package com.elnoren.reader;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 阅读器菜单项
 */
public class ReaderMenuItem {

    public Drawable icon;

    public String title;

    public View.OnClickListener listener;

    /**
     * Any object the caller attaches to the item; nothing here reads it.
     */
    public Object tag;

    public Drawable getIcon() {
        return icon;
    }

    public ReaderMenuItem() {
    }

    public ReaderMenuItem(Drawable icon) {
        // Only the icon is set; title, listener and tag stay null.
        this.icon = icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
