package event;

/** Hands the course (and class) being opened to the course screens as a sticky event. */
public class CourseEvent {
    private final Object course;
    private final Object clazz;

    public CourseEvent(Object course) {
        this(course, null);
    }

    public CourseEvent(Object course, Object clazz) {
        this.course = course;
        this.clazz = clazz;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCourse() {
        return (T) course;
    }

    @SuppressWarnings("unchecked")
    public <T> T getClazz() {
        return (T) clazz;
    }
}
