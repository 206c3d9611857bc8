/*
 * Carries a chat id that can be replaced after construction through setChatId as well as the
 * public field.
 */
package app.chat.event;

public class ChatIdEvent {
    public String chatId;
    public ChatIdEvent(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatid) {
        this.chatId = chatid;
    }
}
