package event;

/** The screen projection changed: status 0 projecting, else stopped. */
public class ScreenProjectionEvent {
    public final int status;

    public ScreenProjectionEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
