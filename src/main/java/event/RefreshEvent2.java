package event;

/**
 * Asks the lists on the bus to reload. The action names what changed ("all", "recycle_list",
 * "recycleCount" with the new count ...); an event without one refreshes everything.
 */
public class RefreshEvent2 {
    public static final String ALL = "all";
    private final String action;
    private final int index;
    private final int count;

    public RefreshEvent2() {
        this(ALL);
    }

    public RefreshEvent2(String action) {
        this(action, 0, 0);
    }

    public RefreshEvent2(String action, int index, int count) {
        this.action = action;
        this.index = index;
        this.count = count;
    }

    public String getAction() {
        return action;
    }

    public String getType() {
        return action;
    }

    public String getTag() {
        return action;
    }

    public int getCount() {
        return count;
    }

    /** No refresh carries a topic. */
    public <T> T getTopic() {
        return null;
    }
}
