package event;

/** A student's feedback came in for an activity of this conversation. */
public class StudentFeedbackEvent {
    public final String conversationId;
    public final String aid;
    public final int stuFeedback;

    public StudentFeedbackEvent(String conversationId, String aid, int stuFeedback) {
        this.conversationId = conversationId;
        this.aid = aid;
        this.stuFeedback = stuFeedback;
    }
}
