package netfilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide list of network monitor filters, in the order they were added.
 */
public final class NetFilterRegistry {
    private static final NetFilterRegistry INSTANCE = new NetFilterRegistry();

    private final List<NetFilter> filters = new CopyOnWriteArrayList<>();

    public static NetFilterRegistry getInstance() {
        return INSTANCE;
    }

    public void addFilter(NetFilter filter) {
        if (filter != null && !filters.contains(filter)) {
            filters.add(filter);
        }
    }
}
