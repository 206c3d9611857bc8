package am;

/**
 * A PlayerListener that ignores every report; a player view overrides only the ones it acts on.
 */
public abstract class ActivityLifecycleListener implements PlayerListener {
    @Override
    public void onPrepared() {
    }

    @Override
    public void onRestore() {
    }

    @Override
    public void onError(int what, int extra) {
    }
}
