package com.elnoren.mobile.group.bean;

/**
 * One topic folder in a new order: its id, uuid and place, sent when folders are sorted.
 */
public class SortTopicFolderBean {
    private int id;
    private String folder_uuid;
    private int sort;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
