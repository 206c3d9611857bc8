package event;

/** A course or class was removed from the user's list (the removed resource rides along); course lists reload. */
public class AttachmentUtil {
    private final Object resource;

    public AttachmentUtil(Object resource) {
        this.resource = resource;
    }
}
