package com.elnoren.reader.epub;

/**
 * A note written on a page mark, as the app's note store hands it to the reader: the note's id, title
 * and content, and the mark it belongs to.
 */
public class MarkNote {

    public String id;
    public String markId;
    public String title;
    public String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
