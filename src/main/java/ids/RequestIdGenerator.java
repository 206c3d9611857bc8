package ids;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids of signalling requests: each request gets the next number, so a response can be matched to
 * the request it answers. Starts at a random point so two runs don't reuse each other's ids.
 */
public class RequestIdGenerator {
    private static final AtomicInteger NEXT = new AtomicInteger((int) (Math.random() * 10_000_000));

    public static int nextId() {
        return NEXT.updateAndGet(id -> id == Integer.MAX_VALUE ? 1 : id + 1);
    }
}
