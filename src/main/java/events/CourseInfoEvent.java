package events;

/** The course info of a course chat was loaded; carries it, held untyped like event.CourseEvent. */
public class CourseInfoEvent {
    private final Object courseInfo;

    public CourseInfoEvent(Object courseInfo) {
        this.courseInfo = courseInfo;
    }
}
