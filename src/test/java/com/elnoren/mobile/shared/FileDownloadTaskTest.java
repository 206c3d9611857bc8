/*
 * Runs the file download task against a local backend and checks both the saved file and what the
 * task reports. The helper starts a task with a listener that records each onPostExecute result,
 * waits up to 60 seconds for the background result, then idles the main looper so the listener has
 * run before it returns. The test first asks the backend's book endpoint for a download URL, then
 * downloads that URL over an existing file, then tries an unknown id and an empty URL.
 */
package com.elnoren.mobile.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.elnoren.mobile.FileDownloadTask;
import com.gartetor.task.TaskListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static boolean download(String url, File to, List<Object> results) throws Exception {
        FileDownloadTask task = new FileDownloadTask();
        task.setListener(new TaskListener() {
            @Override
            public void onPostExecute(Object result) {
                results.add(result);
            }
        });
        task.execute(url, to.getPath());
        // get blocks the test thread until the background work returns its boolean, or throws once
        // the 60 second timeout passes.
        boolean ok = task.get(60, TimeUnit.SECONDS);
        // onPostExecute is posted to the main thread, so the looper must be idled before results
        // holds this run's value.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return ok;
    }

    /** A served file is saved whole under its name and replaces the old copy; a missing one leaves no file behind. */
    @Test
    public void servedFileIsSavedAndAMissingOneLeavesNothing() throws Exception {
        String published;
        try (InputStream in = new URL("http://backend.local/bookstore/books?cataId=601&catalogue=Covers&title=Cover&author=Li&fileType=jpg").openStream()) {
            published = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // A regular expression pulls the downloadUrl value out of the JSON reply. The text after
        // ssid= is what the saved file is expected to contain after the word book.
        String url = published.replaceAll(".*\"downloadUrl\":\"([^\"]+)\".*", "$1");
        String ssid = url.substring(url.indexOf("ssid=") + 5);
        File cover = new File(tmp.getRoot(), "cover.jpg");
        // Writing old into the target first makes the download replace an existing file.
        Files.write(cover.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        List<Object> results = new ArrayList<>();

        assertTrue(download(url, cover, results));
        assertEquals("book " + ssid, new String(Files.readAllBytes(cover.toPath()), StandardCharsets.UTF_8));
        // No file named like the target plus .temp is left behind after a successful download.
        assertFalse(new File(cover.getPath() + ".temp").exists());

        // Swapping the ssid for 1 asks for a file that is not served. The task returns false and
        // removes the old copy as well.
        assertFalse(download(url.replace(ssid, "1"), cover, results));
        assertFalse(cover.exists());
        assertEquals(2, results.size());
        assertEquals(Boolean.FALSE, results.get(1));
        // An empty URL also returns false instead of throwing.
        assertFalse(download("", cover, results));
    }
}
