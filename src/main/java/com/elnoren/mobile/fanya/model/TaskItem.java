package com.elnoren.mobile.fanya.model;

import com.elnoren.mobile.webapp.ToolInfo;

/**
 * One entry of a course's task panel: a task or tool cell, or a section label. type holds an
 * ItemType ordinal; a tool cell carries the ToolInfo it opens and, for native tools, an icon.
 */
public class TaskItem {
    private String title;
    private int type;
    private int icon;
    private ToolInfo info;

    public TaskItem(String title, int type, ToolInfo info) {
        this.title = title;
        this.type = type;
        this.info = info;
    }

    public TaskItem(String title, int type, int icon) {
        this.title = title;
        this.type = type;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public ToolInfo getInfo() {
        return info;
    }

    public void setInfo(ToolInfo info) {
        this.info = info;
    }

    /** The kinds of entries; their ordinals are the stored types and the adapter's view types. */
    public enum ItemType {
        ITEM_TASK,
        ITEM_COMMON_PANEL,
        ITEM_LABEL_1,
        ITEM_LABEL_2,
        ITEM_LABEL_MORE
    }
}
