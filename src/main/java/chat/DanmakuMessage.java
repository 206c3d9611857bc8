/*
 * Holds one danmaku message with its text, sender uid, message id and a time value, all set in the
 * constructor and read back through getters.
 */
package chat;

public class DanmakuMessage {
    /**
     * The text is a CharSequence, so styled text can be kept as is.
     */
    public CharSequence message;
    public String sendUid;
    public String messageId;
    public long danmakuTime;

    public DanmakuMessage(CharSequence message, String sendUid, String messageId, long danmakuTime) {
        this.message = message;
        this.sendUid = sendUid;
        this.messageId = messageId;
        this.danmakuTime = danmakuTime;
    }

    public long getDanmakuTime() {
        return danmakuTime;
    }

    public CharSequence getMessage() {
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSendUid() {
        return sendUid;
    }
}
