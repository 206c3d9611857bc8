package event;

/** A course was created; carries its resource for the lists that show it. */
public class CourseCreatedEvent {
    private final Object resource;

    public CourseCreatedEvent(Object resource) {
        this.resource = resource;
    }

    @SuppressWarnings("unchecked")
    public <T> T getResource() {
        return (T) resource;
    }
}
