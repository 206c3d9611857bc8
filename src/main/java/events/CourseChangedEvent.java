/*
 * Holds the renamed course's id and its new name, both fixed once constructed.
 */
package events;

/** A course's name was changed. */
public class CourseChangedEvent {
    public final String courseId;
    public final String name;

    public CourseChangedEvent(String courseId, String name) {
        this.courseId = courseId;
        this.name = name;
    }
}
