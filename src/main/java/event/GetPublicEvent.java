package event;

/** Asks the chat with this id to show its public notice. */
public class GetPublicEvent {
    public final String chatId;

    public GetPublicEvent(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }
}
