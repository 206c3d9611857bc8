package event;

/** Asks a list to reload; it carries either a kind number or an action name. */
public class RefreshEvent {
    private final int type;
    private final String action;

    public RefreshEvent(int type) {
        this.type = type;
        this.action = null;
    }

    public RefreshEvent(String action) {
        this.type = 0;
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public String getAction() {
        return action;
    }
}
