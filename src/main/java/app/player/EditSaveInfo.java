package app.player;

/** Told when an image edit has been applied and saved. */
public interface EditSaveInfo {
    void onFinished();
}
