package playerdialog;

/** The answer to the player's "not on Wi-Fi" prompt: keep playing over mobile data, or cancel. */
public interface WifiDialogClickListener {

    void onConfirm();

    void onCancel();
}
