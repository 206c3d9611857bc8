package app.placeholder;

/** Posted when a tab is tapped again: the list of that tab (type) scrolls back to the top. */
public class GoToTopEvent {
    public final int type;

    public GoToTopEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
