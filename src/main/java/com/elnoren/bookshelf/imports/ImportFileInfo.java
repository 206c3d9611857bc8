/*
 * Represents a file or folder picked for import as a java.io.File that also carries upload state
 * (progress, speed, upload flags and a text label) and a list of child entries, so a folder can
 * hold its contents as a tree of the same type. addChild appends to the list and also bumps a
 * separate counter. That counter is a plain field that setChildCount can overwrite, so it is never
 * recomputed from the list.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ImportFileInfo extends File {
    private static final long serialVersionUID = 8244583004983384890L;
    private int childCount;
    /**
     * Starts empty for every instance. getChilds hands out this same list, so callers that add to
     * it directly skip the counter update.
     */
    private List<ImportFileInfo> childs = new ArrayList<ImportFileInfo>();
    private int id;
    private boolean imported;
    private int mediaType;
    // 进度
    private int progress;
    // 上传速度
    private String speed;
    private int type;
    private int upload;
    private String uploadString;

    public ImportFileInfo(File dir, String name) {
        super(dir, name);
    }

    /**
     * Keeps childCount in step with the list: after two calls on a new instance, both the list
     * size and childCount are 2.
     */
    public void addChild(ImportFileInfo file) {
        childs.add(file);
        childCount++;
    }

    public int getChildCount() {
        return childCount;
    }

    public List<ImportFileInfo> getChilds() {
        return childs;
    }

    public int getId() {
        return id;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getProgress() {
        return progress;
    }

    public String getSpeed() {
        return speed;
    }

    public int getType() {
        return type;
    }

    public int getUpload() {
        return upload;
    }

    public String getUploadString() {
        return uploadString;
    }

    public boolean isImported() {
        return imported;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public void setUploadString(String uploadString) {
        this.uploadString = uploadString;
    }

    public ImportFileInfo(String dirPath, String name) {
        super(dirPath, name);
    }

    public ImportFileInfo(String path) {
        super(path);
    }

    public ImportFileInfo(URI uri) {
        super(uri);
    }

}
