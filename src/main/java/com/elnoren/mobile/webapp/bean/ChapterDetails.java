package com.elnoren.mobile.webapp.bean;

import java.util.List;

/**
 * Chapters a page picked from a course ({"id": course id, "activeIndex": the open one, "chapterList": [{"id": ...}]}):
 * opened from CLIENT_OPEN_COURSE_KNOWLEDGE, or imported into another course.
 */
public class ChapterDetails {

    private String id;
    private int activeIndex;
    private List<ChapterList> chapterList;

    public String getId() {
        return id;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public List<ChapterList> getChapterList() {
        return chapterList;
    }

    public static class ChapterList {
        private String id;

        public String getId() {
            return id;
        }
    }
}
