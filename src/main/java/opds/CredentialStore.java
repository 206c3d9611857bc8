/*
 * Stores one OPDS login in a private SharedPreferences file and reads it back as a
 * username/password pair. An empty username means no login is stored.
 */
package opds;

import android.content.Context;
import android.content.SharedPreferences;

public class CredentialStore {
    public static String siteName = "书仓";
    public static String loginPrefsName = "opds_shucang_login_info";
    public static String usernameKey = "username";
    public static String passwordKey = "passwd";

    /**
     * Returns null when no username is stored or the stored one is empty. Otherwise it returns a
     * two-element array holding the username and then the password, with the password falling back
     * to an empty string.
     */
    public static String[] getSavedCredentials(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(loginPrefsName, Context.MODE_PRIVATE);
        if (preferences == null || preferences.getString(usernameKey, "").equals("")) {
            return null;
        }
        String[] credentials = new String[2];
        credentials[0] = preferences.getString(usernameKey, "");
        credentials[1] = preferences.getString(passwordKey, "");
        return credentials;
    }

    public static void saveCredentials(Context context, String username, String passwd) {
        SharedPreferences preferences = context.getSharedPreferences(loginPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(usernameKey, username).putString(passwordKey, passwd).commit();
    }
}
