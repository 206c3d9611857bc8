package events;

/** Notices were deleted (type 1) or moved to the bin (type 0). */
public class NoticeDeleteEvent {
    public final int type;

    public NoticeDeleteEvent(int type) {
        this.type = type;
    }
}
