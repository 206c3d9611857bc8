package event;

/** Asks the topic body to load; the load type says how. */
public class TopicPostEvent {
    public final int loadType;

    public TopicPostEvent(int loadType) {
        this.loadType = loadType;
    }

    public int getLoadType() {
        return loadType;
    }
}
