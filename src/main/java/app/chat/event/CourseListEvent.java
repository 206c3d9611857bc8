/*
 * Carries a list of Course objects; the getter returns the same ArrayList reference, so changes
 * made through it alter the held list.
 */
package app.chat.event;

import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;

public class CourseListEvent {
    public ArrayList<Course> courses;

    public CourseListEvent(ArrayList<Course> courses) {
        this.courses = courses;
    }

    public ArrayList<Course> getCourses() {
        return courses;
    }
}
