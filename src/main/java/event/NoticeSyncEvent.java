package event;

/** Progress of a notice sync: status 0 started, 1 done, 2 failed; type is the notice kind synced. */
public class NoticeSyncEvent {
    public final int status;
    public final String type;
    public final boolean first;

    public NoticeSyncEvent(int status, String type, boolean first) {
        this.status = status;
        this.type = type;
        this.first = first;
    }
}
