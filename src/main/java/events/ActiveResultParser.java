package events;

/**
 * An activity of a course chat came back to the lesson page: the chat it belongs to and the
 * attachment JSON the page opens.
 */
public class ActiveResultParser {
    private final String chatId;
    private final String data;

    public ActiveResultParser(String chatId, String data) {
        this.chatId = chatId;
        this.data = data;
    }

    public String getChatId() {
        return chatId;
    }

    public String getData() {
        return data;
    }
}
