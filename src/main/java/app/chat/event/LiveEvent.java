/*
 * Holds one int status; no range of values is checked here.
 */
package app.chat.event;

public class LiveEvent {
    public int status;

    public LiveEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
