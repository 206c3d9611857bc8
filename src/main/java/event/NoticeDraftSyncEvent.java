package event;

/** Tells the draft list whether the draft sync is still running (true while more pages remain). */
public class NoticeDraftSyncEvent {
    public final boolean syncing;

    public NoticeDraftSyncEvent(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isSyncing() {
        return syncing;
    }
}
