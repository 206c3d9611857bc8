package app.callbacks;

/** Page-monitoring hooks of the note screens; DEFAULT does nothing until the app sets one. */
public interface NoteAnalysisCallback {

    NoteAnalysisCallback DEFAULT = new NoteAnalysisCallback() {
        @Override
        public void startMonitor() {
        }

        @Override
        public void stopMonitor() {
        }

        @Override
        public void pauseMonitor() {
        }

        @Override
        public void resumeMonitor() {
        }
    };

    void startMonitor();

    void stopMonitor();

    void pauseMonitor();

    void resumeMonitor();
}
