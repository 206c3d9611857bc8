/*
 * Formats the course page address, inserting uuid and qrcode unescaped into its query.
 */
package com.elnoren.mobile.courseschedule;

public final class CourseScheduleUrl {

    public static String buildCourseUrl(String uuid, String qrcode) {
        return String.format("https://kb.schedule.example/res/app/curriculum/cxcourse.html?uuid=%s&qrcode=%s", uuid, qrcode);
    }
}
