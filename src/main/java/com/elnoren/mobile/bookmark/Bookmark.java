/*
 * Holds one learning bookmark as a plain bean and orders by insertTime, so sorting a list of
 * bookmarks puts the oldest first.
 */
package com.elnoren.mobile.bookmark;

/**
 * A learning bookmark: a chapter of a course (types 3 and 4, kept on the device) or of a
 * special/subject (kept on the server). Natural order is by insert time, oldest first.
 */
public class Bookmark implements Comparable<Bookmark> {
    private String id;
    private int type;
    private String courseId;
    private String courseName;
    private String chapterName;
    private String chapterUrl;
    private String specialUrl;
    /**
     * jsonInfo and attach are kept as raw strings; this class never parses them.
     */
    private String jsonInfo;
    private String attach;
    private String author;
    private String cover;
    private long insertTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public String getSpecialUrl() {
        return specialUrl;
    }

    public void setSpecialUrl(String specialUrl) {
        this.specialUrl = specialUrl;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }

    public void setJsonInfo(String jsonInfo) {
        this.jsonInfo = jsonInfo;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    @Override
    public int compareTo(Bookmark other) {
        // Long.compare keeps the sign right for any two times, where subtracting them could
        // overflow. E.g. 100 against 200 gives a negative result, so 100 sorts first. Two
        // bookmarks with the same insertTime compare as equal, so a sorted set built on this order
        // keeps only one of them.
        return Long.compare(insertTime, other.insertTime);
    }
}
