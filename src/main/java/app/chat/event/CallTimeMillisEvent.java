/*
 * Carries one long call time value, returned unchanged by the getter.
 */
package app.chat.event;

public class CallTimeMillisEvent {
    public long callTime;

    public CallTimeMillisEvent(long callTime) {
        this.callTime = callTime;
    }

    public long getCallTime() {
        return callTime;
    }
}
