/*
 * Call-signal reply from the callee, with the accepted flag, answer data and action CALL_ANSWER.
 */
package rtc.signal;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * 被呼叫端回复
 */
public class AnswerMessage extends CallMessage {
    public boolean accepted;
    public String answerData;
    public AnswerMessage() {
        action = EaseCallAction.CALL_ANSWER;
    }
}
