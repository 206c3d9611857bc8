package events;

/** A resource (course, folder ...) was changed; carries it, held untyped like event.CourseEvent. */
public class ResourceChangedEvent {
    private final Object resource;

    public ResourceChangedEvent(Object resource) {
        this.resource = resource;
    }
}
