/*
 * Checks Base642 against java.util.Base64, and the MD5 helpers of HashUtil and Md5Util against one
 * another. The Base64 test compares both directions on random inputs of every length from 0 to 39,
 * then feeds malformed text and expects null rather than an exception. The digest tests write a
 * small file and check that the file, text and short forms all agree.
 */
package app.baseapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.book.Md5Util;
import app.textcodec.Base642;
import app.util4.HashUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The note sync's Base64 codec and the MD5 digests that name cached files and books. */
@RunWith(RobolectricTestRunner.class)
public class DigestAndBase64Test {

    @Test
    public void noteBase64MatchesTheStandardBothWays() {
        // A fixed seed keeps the bytes the same on every run, and lengths 0 to 39 cover every
        // remainder modulo 3, so each padding case is hit.
        Random random = new Random(7);
        for (int length = 0; length < 40; length++) {
            byte[] data = new byte[length];
            random.nextBytes(data);
            String standard = Base64.getEncoder().encodeToString(data);
            assertEquals(standard, Base642.encode(data));
            assertArrayEquals(data, Base642.decode(standard));
        }
        assertArrayEquals("abcd".getBytes(StandardCharsets.US_ASCII), Base642.decode("YWJj\nZA ==")); // blanks are skipped
        // Seven characters do not make whole groups of 4, so decoding yields null.
        assertNull(Base642.decode("YWJjZA=")); // not whole groups
        // An asterisk lies outside the Base64 alphabet, so decoding yields null.
        assertNull(Base642.decode("YW*j"));
    }

    @Test
    public void nonAsciiBeforeOnePadIsInvalid() {
        // A non-ASCII character must be rejected, even inside a group that ends with padding.
        assertNull(Base642.decode("YW\u00e9="));
    }

    @Test
    public void fileAndTextDigestsAgree() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "abc.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        // The well-known MD5 of "abc"; both file helpers must give it in lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.md5OfFile(file));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.fileMd5(file));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.hash("abc"));
        // The short form is the middle 16 hex characters, positions 8 to 23 of the full digest:
        // 3cd24fb0d6963f7d.
        assertEquals("3cd24fb0d6963f7d", HashUtil.shortMd5OfFile(file));
        assertEquals("3cd24fb0d6963f7d", Md5Util.md5Short16("abc"));
        assertNull(HashUtil.md5OfFile(file.getParentFile())); // a folder has no digest
    }

    @Test
    public void urlHashesKeepTheLastSevenHexDigits() {
        assertEquals(110129737, Md5Util.urlHashCode("https://p.example/a.jpg"));
        // When the cover address is not empty it is the one hashed, so the result matches the
        // address's own hash.
        assertEquals(110129737, Md5Util.coverOrBookHash("https://p.example/a.jpg", "book-1"));
        // With an empty cover address, the book id is hashed instead.
        assertEquals(Md5Util.urlHashCode("book-1"), Md5Util.coverOrBookHash("", "book-1"));
        // An empty string hashes to 0.
        assertEquals(0, Md5Util.urlHashCode(""));
        // md5ToInt reads the hex digits and skips the dash, so a-bc gives 0xabc.
        assertEquals(0xabc, Md5Util.md5ToInt("a-bc"));
    }
}
