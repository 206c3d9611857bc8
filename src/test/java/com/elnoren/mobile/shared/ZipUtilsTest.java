/*
 * Packs a folder into a password-protected zip, reads its uncompressed size, unpacks it with the
 * same password, and then shows that a wrong password fails. Every file lives in a temporary
 * folder created for the test.
 */
package com.elnoren.mobile.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.util.ZipUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    /**
     * JUnit creates this folder before each test and deletes it with its contents afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A folder packed with a password comes back whole, and only with that password. */
    @Test
    public void aFolderZippedWithAPasswordUnzipsWithIt() throws Exception {
        File folder = tmp.newFolder("notes");
        Files.write(new File(folder, "a.txt").toPath(), "first note".getBytes(StandardCharsets.UTF_8));
        String zip = new File(tmp.getRoot(), "notes.zip").getPath();

        assertEquals(zip, ZipUtils.compress(folder.getPath(), zip, "s3cret"));
        // "first note" is 10 bytes, the only file packed; the size comes back as a double and is
        // compared with zero tolerance.
        assertEquals(10.0, ZipUtils.getUncompressedSize(zip), 0.0);

        File out = tmp.newFolder("out");
        ZipUtils.extractToDir(zip, out.getPath(), "s3cret");
        // The archive may or may not keep the top folder's name, so either path is accepted.
        File back = new File(out, "notes/a.txt").exists() ? new File(out, "notes/a.txt") : new File(out, "a.txt");
        assertEquals("first note", new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8));

        boolean refused = false;
        // Any exception counts as a refusal; the test does not check which kind is thrown.
        try {
            ZipUtils.extractToDir(zip, tmp.newFolder("bad").getPath(), "wrong");
        } catch (Exception e) {
            refused = true;
        }
        assertTrue(refused);
    }
}
