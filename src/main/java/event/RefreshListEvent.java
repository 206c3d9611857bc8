package event;

/** Asks the notice lists to reload after the notice with this id was replied to (0: no reply). */
public class RefreshListEvent {
    public final int repliedId;

    public RefreshListEvent(int repliedId) {
        this.repliedId = repliedId;
    }
}
