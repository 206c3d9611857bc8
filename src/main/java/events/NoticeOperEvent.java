package events;

/** An operation of this kind was done on notices (4: moved to a folder). */
public class NoticeOperEvent {
    public final int type;

    public NoticeOperEvent(int type) {
        this.type = type;
    }
}
