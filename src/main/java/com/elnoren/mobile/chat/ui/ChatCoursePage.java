/*
 * Pairs a page type with the course information it shows; both fields are public and mutable.
 */
package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.chat.ChatCourseInfo;

public class ChatCoursePage {
    public PageType pageType;
    public ChatCourseInfo courseInfo;

    public ChatCoursePage(PageType pageType, ChatCourseInfo courseInfo) {
        this.pageType = pageType;
        this.courseInfo = courseInfo;
    }

}
