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
    private final Object topic;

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
        this.topic = null;
    }

    /** A refresh about one topic (e.g. "Topic_check_list" once the topic has been checked). */
    public RefreshEvent2(Object topic, String action) {
        this.action = action;
        this.index = 0;
        this.count = 0;
        this.topic = topic;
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

    /** The topic the refresh is about, or null. */
    @SuppressWarnings("unchecked")
    public <T> T getTopic() {
        return (T) topic;
    }
}
