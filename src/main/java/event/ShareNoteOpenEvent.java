package event;

/** A shared note was opened; the lists update its row, or reload its detail when needReload. */
public class ShareNoteOpenEvent {
    private final Object noteInfo;
    private final boolean needReload;

    public ShareNoteOpenEvent(Object noteInfo, boolean needReload) {
        this.noteInfo = noteInfo;
        this.needReload = needReload;
    }

    @SuppressWarnings("unchecked")
    public <T> T getNoteInfo() {
        return (T) noteInfo;
    }

    public boolean isNeedReload() {
        return needReload;
    }
}
