/*
 * Holds one process-wide finish flag in a static AtomicBoolean; every ActivityFinishState
 * instance, including the lazily created Holder singleton, reads and writes that same flag.
 */
package reader.bookmark;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity finish 的状态
 */

public class ActivityFinishState {

    public static final AtomicBoolean activityFinish = new AtomicBoolean();

    public static class Holder {
        public static final ActivityFinishState INSTANCE = new ActivityFinishState();
    }

    public static ActivityFinishState getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isActivityFinish() {
        return activityFinish.get();
    }

    public void setActivityFinish(boolean isFinish) {
        activityFinish.set(isFinish);
    }

}
