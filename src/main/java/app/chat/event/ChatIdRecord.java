/*
 * Holds one chat id string, read back unchanged through the getter.
 */
package app.chat.event;

public class ChatIdRecord {
    public String chatId;
    public ChatIdRecord(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }
}
