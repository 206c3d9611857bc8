/*
 * Pairs an attachment held as a JSON string with a chat id; neither value is parsed or checked
 * here, so both arrive exactly as the caller built them.
 */
package app.chat.event;

public class AttachmentChatEvent {
    public String attJsonStr;
    public String chatId;

    public AttachmentChatEvent(String attJsonStr, String chatid) {
        this.attJsonStr = attJsonStr;
        this.chatId = chatid;
    }

    public String getAttJsonStr() {
        return attJsonStr;
    }

    public String getChatId() {
        return chatId;
    }
}
