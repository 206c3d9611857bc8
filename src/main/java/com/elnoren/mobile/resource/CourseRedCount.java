package com.elnoren.mobile.resource;

/**
 * Unread count (red dot) of one class of a course.
 */
public class CourseRedCount {
    private String classId;
    private int count;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
