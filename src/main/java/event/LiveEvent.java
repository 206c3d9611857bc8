package event;

/** Tells the task screens that a task was added or changed; the code says which tab or mode it concerns. */
public class LiveEvent {
    private final int code;

    public LiveEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getMode() {
        return code;
    }

    public int getTab() {
        return code;
    }
}
