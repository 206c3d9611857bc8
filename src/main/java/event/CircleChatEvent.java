package event;

/** The group's circle-chat switch changed to this value (1: shown). */
public class CircleChatEvent {
    public final int isShowCircleChat;

    public CircleChatEvent(int isShowCircleChat) {
        this.isShowCircleChat = isShowCircleChat;
    }
}
