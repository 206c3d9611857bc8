/*
 * Holds a call time as a String; nothing here parses or validates it.
 */
package app.chat.event;

public class CallDurationEvent {
    public String callTime;

    public CallDurationEvent(String callTime) {
        this.callTime = callTime;
    }

    public String getCallTime() {
        return callTime;
    }
}
