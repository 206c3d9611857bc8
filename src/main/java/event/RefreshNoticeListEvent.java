package event;

/** Asks the notice list of this kind to reload. */
public class RefreshNoticeListEvent {
    public final String type;

    public RefreshNoticeListEvent(String type) {
        this.type = type;
    }
}
