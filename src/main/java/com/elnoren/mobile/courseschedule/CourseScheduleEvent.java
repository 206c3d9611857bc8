/*
 * Empty marker posted on EventBus after a new schedule package is installed.
 */
package com.elnoren.mobile.courseschedule;

public class CourseScheduleEvent {
}
