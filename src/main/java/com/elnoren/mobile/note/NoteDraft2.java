/*
 * Holds an unsaved note as plain public fields: id, owning user id, title, body text, target
 * notebook id and attached images, each with a getter and setter.
 */
package com.elnoren.mobile.note;

import java.util.List;

public class NoteDraft2 {

    public String id;
    public String uid;//用户ID
    public String title;//标题
    public String content;//内容
    public String notebookId;//所属笔记本ID
    public List<NoteImage> images;//图片

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public List<NoteImage> getImages() {
        return images;
    }

    public String getNotebookId() {
        return notebookId;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getImages.
     */
    public void setImages(List<NoteImage> list_note_imgs) {
        this.images = list_note_imgs;
    }

    public void setNotebookId(String notebookId) {
        this.notebookId = notebookId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
