/*
 * Carries a chat id and a boolean silent flag, both set by the constructor and read through
 * getters.
 */
package app.chat.event;

public class GroupSilentEvent {
    public String chatId;
    public boolean silent;

    public GroupSilentEvent(String chatid, boolean silent) {
        this.chatId = chatid;
        this.silent = silent;
    }

    public String getChatId() {
        return chatId;
    }

    public boolean getSilent() {
        return silent;
    }
}
