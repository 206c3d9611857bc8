package media.picker;

/**
 * Reports error during a picker operation.
 */
public interface PickCallback {
    /**
     * Shared error hook; each picker-specific callback extends this, so every picker result type
     * reports failures the same way.
     */
    void onError(String error);
}
