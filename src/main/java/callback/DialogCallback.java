package callback;

/** The answer to a two-button dialog, handed on to whoever acts on it. */
public interface DialogCallback {
    void onPositive();

    void onNegative();
}
