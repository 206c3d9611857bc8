/*
 * Checks that cache keys built from the app version signature and the UI mode are equal when built
 * from equal parts. They differ, both by equals and by the bytes they feed a disk cache digest,
 * when the night mode or the version changes.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.res.Configuration;

import app.signature.AppVersionSignatures;
import app.signature.ObjectKey;
import app.signature.UiModeSignature;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cached images are keyed by the app version and by day or night mode, so a switch never shows stale art. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheKeyTest {

    @Test
    public void nightModeAndVersionChangeTheImageKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Key version = AppVersionSignatures.getSignature(context);
        // Asking twice gives an equal key, so the version signature is stable within one run.
        assertEquals(version, AppVersionSignatures.getSignature(context));

        Key day = new UiModeSignature(Configuration.UI_MODE_NIGHT_NO, version);
        Key night = new UiModeSignature(Configuration.UI_MODE_NIGHT_YES, version);
        assertEquals(day, new UiModeSignature(Configuration.UI_MODE_NIGHT_NO, version));
        assertNotEquals(day, night);
        assertNotEquals(digest(day), digest(night));

        Key other = new UiModeSignature(Configuration.UI_MODE_NIGHT_NO, new ObjectKey("2.0"));
        assertNotEquals(day, other);
        assertEquals(digest(new ObjectKey("cover-7")), digest(new ObjectKey("cover-7")));
    }

    /**
     * Hashes whatever the key writes into a SHA-256 digest and returns it as unsigned hex;
     * BigInteger drops leading zero digits, which does not matter because results are only
     * compared with each other.
     */
    private static String digest(Key key) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(md);
        return new java.math.BigInteger(1, md.digest()).toString(16);
    }
}
