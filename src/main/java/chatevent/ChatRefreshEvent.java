package chatevent;

/** A message came into the chat with this id; its list reloads. */
public class ChatRefreshEvent {
    public final String chatId;

    public ChatRefreshEvent(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }
}
