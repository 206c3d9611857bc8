/*
 * Bundles a conversation id, an aid string and an int feedback value so one object carries all
 * three; each is kept exactly as passed and the int is not range-checked.
 */
package app.chat.event;

/**
 * 会话反馈类刷新
 */
public class ConversationFeedbackEvent {
    public String conversationId;
    public String aid;
    public int stuFeedback;

    public ConversationFeedbackEvent(String conversationId, String aid, int stuFeedback) {
        this.conversationId = conversationId;
        this.aid = aid;
        this.stuFeedback = stuFeedback;
    }

    public String getAid() {
        return aid;
    }

    public String getConversationId() {
        return conversationId;
    }

    public int getStuFeedback() {
        return stuFeedback;
    }
}
