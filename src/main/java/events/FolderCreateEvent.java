package events;

/** A notice folder was created; carries it (held untyped like event.CourseEvent) for the folder lists. */
public class FolderCreateEvent {
    private final Object folders;

    public FolderCreateEvent(Object folders) {
        this.folders = folders;
    }

    @SuppressWarnings("unchecked")
    public <T> T getFolders() {
        return (T) folders;
    }
}
