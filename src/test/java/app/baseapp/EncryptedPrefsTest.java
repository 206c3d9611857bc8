/*
 * Checks under Robolectric that EncryptedSharedPreferences with encryption on refuses writes while
 * no key can be read. Once a content provider supplies the key, values round-trip through it, and
 * the backing preferences file holds neither the plain key name nor the value. The nested provider
 * is registered only after the no-key case, so the two halves must run in this order. The backing
 * file's name is rebuilt from the same key and store name so the file can be opened directly.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.storage.EncryptedSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Encrypted preferences (the group list cache): the key comes from the app's key provider; nothing is stored readable. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedPrefsTest {

    /** The app's key provider as the store asks it: row key/1, column aes_key. */
    public static class KeyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"aes_key"});
            // Only the path /key/1 gets a row; any other path returns an empty cursor with just
            // the aes_key column, so a lookup of another key id finds no key.
            if (uri.getPath().equals("/key/1")) cursor.addRow(new Object[]{"0123456789abcdef"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void encryptedValuesComeBackAndAreStoredUnreadable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // without the key nothing is written and the defaults come back
        EncryptedSharedPreferences noKey = EncryptedSharedPreferences.open(app, "group_list_p1").enableEncryption();
        assertFalse(noKey.edit().putString("order", "x").commit());
        assertEquals("d", noKey.getString("order", "d"));

        // The authority is the package name followed by .sp.provider; a store opened after this
        // line can read the key row.
        Robolectric.setupContentProvider(KeyProvider.class, app.getPackageName() + ".sp.provider");
        EncryptedSharedPreferences prefs = EncryptedSharedPreferences.open(app, "group_list_p1").enableEncryption();
        assertTrue(prefs.edit().putString("order", "g2,g1,g3").putInt("count", 3).commit());
        assertEquals("g2,g1,g3", prefs.getString("order", null));
        assertEquals(3, prefs.getInt("count", 0));
        assertTrue(prefs.contains("order"));
        assertEquals("g2,g1,g3", prefs.getAll().get("order"));

        // the plain store of the same name holds none of it, and the file shows neither key nor value
        SharedPreferences plain = EncryptedSharedPreferences.open(app, "group_list_p1");
        assertNull(plain.getString("order", null));
        // Rebuilds the backing file's name as the test expects the store to derive it: the store
        // name encrypted with the provider's key and written as hex.
        String file = EncryptedSharedPreferences.bytesToHex(
                EncryptedSharedPreferences.aesEncrypt("0123456789abcdef", "group_list_p1".getBytes("UTF-8")));
        java.util.Map<String, ?> stored = app.getSharedPreferences(file, Context.MODE_PRIVATE).getAll();
        // Two entries, one for each put (order and count), but under names other than the plain
        // key and without the plain value.
        assertEquals(2, stored.size());
        assertFalse(stored.containsKey("order"));
        assertFalse(stored.containsValue("g2,g1,g3"));
    }
}
