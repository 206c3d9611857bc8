package com.elnoren.mobile.resource;

/**
 * A subject (special topic) of a course: its id, cover image and its chapter tree (knowledge).
 */
public class Subject {
    private String id;
    private String imageurl;
    private ChapterData knowledge;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public ChapterData getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(ChapterData knowledge) {
        this.knowledge = knowledge;
    }
}
