package shared;

import app.state.LockedValue;

/**
 * The value a thread waits on for the cast screen's movie to stop (set to 1, then notified, once the
 * player has closed); its own instance, apart from the start-movie LockedValue.
 */
public class StopMovieLock extends LockedValue {

    public static final StopMovieLock INSTANCE = new StopMovieLock();

    public static StopMovieLock getInstance() {
        return INSTANCE;
    }
}
