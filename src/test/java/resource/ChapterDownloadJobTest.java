/*
 * Runs a subject's chapter download from start to end. The static helper posts chapters to the
 * backend one at a time, and each call returns the id used as the next chapter's parent. The first
 * test sends the page's download request, which opens the chapter screen. It then ticks and
 * confirms chapters, polls the download manager until both chapter tasks have finished, and opens
 * the download centre to find the subject's row. The second test skips the network: it registers a
 * task and its unzipped folder by hand, then checks that the centre's chapter delete removes the
 * folder.
 */
package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.downloadcenter.download.DownloadDirs;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment;
import com.elnoren.mobile.downloadspecial.ui.ChapterDownloadActivity;
import com.elnoren.mobile.downloadspecial.ui.ChapterDownloadFragment;
import com.elnoren.mobile.webapp.jsprotocal.course.DownloadSubjectProtocol;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.ShadowServiceBinding;
import study.FollowTest;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/**
 * A subject's download by chapters (a page's CLIENT_DOWNLOAD_SUBJECT type 2 for a subject over 10 MB): the chapter
 * list lists the chapters its publisher made, the chapters chosen are downloaded and the download centre lists the
 * subject.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceBinding.class)
public class ChapterDownloadJobTest {

    /** the publisher adds a chapter to the subject (its package the body); answers its id */
    private static int chapter(String special, String name, int parent, byte[] file) throws Exception {
        // The parent parameter is added only when parent is positive, so parent 0 makes a
        // top-level chapter: Light is posted with no parent, while Rays and Lenses carry Light's
        // id.
        HttpURLConnection c = (HttpURLConnection) new URL("http://backend.local/special/chapter?specialId=" + special
                + "&name=" + name + (parent > 0 ? "&parent=" + parent : "")).openConnection();
        c.setRequestMethod("POST");
        // Without doOutput, getOutputStream would not send a request body.
        c.setDoOutput(true);
        // Try-with-resources closes the body before getInputStream reads the response.
        try (OutputStream out = c.getOutputStream()) {
            out.write(file);
        }
        // The whole response is read as UTF-8 JSON; a body that is not JSON, or has no id, throws
        // and fails the test.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("id");
    }

    @Test
    public void theChaptersChosenAreDownloadedAndListedInTheDownloadCentre() throws Exception {
        DroppedClassTest.signIn("res-chapters");
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000); // the device's storage has room for the subject (4 GB)
        // Builds a special id from the clock, near 90000, so each run gets chapters of its own on
        // the backend.
        String special = String.valueOf(90000 + System.nanoTime() % 10000);
        // Light has an empty package and is the unit that holds the other two, which gives the
        // three chapters the wait below expects.
        int unit = chapter(special, "Light", 0, new byte[0]);
        chapter(special, "Rays", unit, "rays".getBytes(StandardCharsets.UTF_8));
        chapter(special, "Lenses", unit, "lenses".getBytes(StandardCharsets.UTF_8));

        Activity web = Robolectric.buildActivity(Activity.class).setup().get(); // the subject's page
        // The page activity is a bare Activity, and the protocol runs against it.
        DownloadSubjectProtocol protocol = new DownloadSubjectProtocol(web, null);
        try {
            shadowOf(Looper.getMainLooper()).idle(); // the download service it binds comes
            // The key and the download address both carry the special id, which is the enclosure
            // the tasks are looked up by further down.
            protocol.execute("{\"type\":2,\"data\":{\"key\":\"special_" + special + "\",\"downUrl\":\"https://apps.example/special/"
                    + special + "\",\"packageSize\":20000000,\"content\":{\"logopath\":\"https://apps.example/s.png\","
                    + "\"appname\":\"Optics atlas\",\"otherConfig\":{\"author\":\"Ann\"}}}}");
            // Robolectric only records started activities, so the intent the protocol started is
            // replayed into a real chapter activity.
            Intent opened = shadowOf(web).getNextStartedActivity();
            ChapterDownloadFragment chapters = Robolectric.buildActivity(ChapterDownloadActivity.class, opened).setup().get().chapterFragment;
            // Index 2 is Lenses, so the list keeps the order in which the chapters were posted.
            FollowTest.await(() -> chapters.allChapters.size() == 3);
            assertEquals("Lenses", chapters.allChapters.get(2).getName());
            RecyclerView list = chapters.listView;
            // The list needs a measure and a layout pass to bind its rows; without them
            // findViewHolderForAdapterPosition returns null.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 720, 1280);
            // both chapters come ticked; Lenses unticked, OK downloads Rays, then Lenses ticked and OK again
            list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.llContainer).performClick();
            chapters.editContainer.performClick();
            // Gives the first confirm's main-thread work a second to run before Lenses is ticked
            // again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.llContainer).performClick();
            chapters.editContainer.performClick();

            DownloadManager downloads = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
            // Passes only when exactly two tasks exist for the special id and both are FINISHED.
            FollowTest.await(() -> {
                List<DownloadTask> tasks = downloads.getTasksByEnclosure(special);
                return tasks.size() == 2 && tasks.stream().allMatch(t -> t.getDownloadState() == DownloadState.FINISHED);
            });
            assertEquals(2, downloads.getTasksByEnclosure(special).size());

            Intent centre = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                    .putExtra("fragment", DownloadCenterFragment.class.getName());
            FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, centre).setup().get();
            // The container activity hosts the fragment named in its extra, so its first fragment
            // is the download centre.
            DownloadCenterFragment fragment = (DownloadCenterFragment) screen.getSupportFragmentManager().getFragments().get(0);
            FollowTest.await(() -> fragment.listView.findViewById(R.id.tvTitle) != null); // the subject's row, under the storage header
            assertEquals("Optics atlas", ((TextView) fragment.listView.findViewById(R.id.tvTitle)).getText().toString());
            assertTrue(fragment.tasks.stream().anyMatch(t -> special.equals(t.getEnclosure())));
        } finally {
            // Releases the protocol even when an assertion above fails.
            protocol.destory();
        }
    }

    @Test
    public void deletingASubjectRemovesItsChapterFiles() throws Exception {
        DroppedClassTest.signIn("res-chapters-delete");
        // Ids near 80000 keep this subject apart from the first test's.
        String special = String.valueOf(80000 + System.nanoTime() % 10000);
        DownloadTask task = new DownloadTask(special + "1", "https://apps.example/special/" + special, "/tmp", "1.zip",
                "Rays", null, special, "Optics atlas", 1);
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).addTask(task);
        // The unzipped chapter folder is named after the task id, which here is the special id
        // followed by "1", inside the chapter directory.
        File unzipped = new File(DownloadDirs.getSubscriptChapterDir(RuntimeEnvironment.getApplication()).getDirectory(), task.getId());
        // mkdirs creates both the task folder and its pages folder; the assert makes sure they
        // exist before the delete.
        assertTrue(new File(unzipped, "pages").mkdirs()); // the chapter's unzipped package

        Intent centre = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("fragment", DownloadCenterFragment.class.getName());
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, centre).setup().get();
        ((DownloadCenterFragment) screen.getSupportFragmentManager().getFragments().get(0)).deleteChapterTasks(task);
        assertFalse(unzipped.exists());
    }
}
