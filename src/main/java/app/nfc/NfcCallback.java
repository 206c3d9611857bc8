/*
 * Receives a tag-read result: an error code, or the decoded serial and role.
 */
package app.nfc;

public interface NfcCallback {
    void onError(int res);

    void onTagRead(String sn, String role);
}
