/*
 * Uploads a small text file to the user's cloud disk, then goes through the group page's
 * Resources, the add menu's cloud entry and the cloud file list to add that file to the group.
 * Each screen is built by hand from the intent the screen before it recorded, because Robolectric
 * starts no activity by itself. The upload's result is kept so the last checks can match the
 * listed resource against the resource id the cloud returned.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudFileListActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupResourceActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.ViewTopicListHead;
import com.gartetor.loader.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import study.FollowTest;

/**
 * A file of the user's cloud disk added to the group's resources: Add resource, From the cloud disk, the file ticked
 * and Done; the resources list it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupResourceCloudTest {

    /**
     * Passes only if the shelf ends with exactly one resource whose content holds both the
     * uploaded file's name and its cloud resource id.
     */
    @Test
    public void aCloudFilePickedIsListedInTheGroupResources() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Group group = GroupPageTest.madeGroup();
        GroupPageTest.post(group, "Reading list"); // an empty page stops on the colour the code hides
        File file = new File(app.getCacheDir(), "lab-notes.txt"); // on the user's disk
        Files.write(file.toPath(), "lab notes".getBytes(StandardCharsets.UTF_8));
        // The callback may run on another thread, so its result is published through an atomic
        // reference that the wait below polls.
        AtomicReference<Result<?>> uploaded = new AtomicReference<>();
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(file), null, new UploadCallback() {
            public void onResult(Result r) { uploaded.set(r); }
            public void onProgress(int current, int total) { }
            public void onStart() { }
        });
        // Waits until the upload has reported a result; the cast in the final checks takes that
        // result's data to be a DalneTiaFile1.
        FollowTest.await(() -> uploaded.get() != null);

        ActivityController<TopicListActivity> page = GroupPageTest.open(group);
        ViewTopicListHead header = page.get().fragment.headerView;
        FollowTest.await(() -> header.getVisibility() == View.VISIBLE);
        header.resourceText.performClick();
        // The header's click recorded a start-for-result; its intent is replayed here to build the
        // resources screen.
        Intent opened = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        GroupResourceActivity shelf = Robolectric.buildActivity(GroupResourceActivity.class, opened).setup().get();
        // The empty tip shows once the shelf has loaded with nothing in it, so any resource listed
        // later must come from this pick.
        FollowTest.await(() -> shelf.emptyTip.getVisibility() == View.VISIBLE);
        shelf.showAddResourceMenu(); // the menu's Add resource
        // The latest popup window is the add menu that showAddResourceMenu just opened.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvSelectCloud).performClick();
        Intent select = shadowOf(app).getNextStartedActivity();
        CloudFragment disk = Robolectric.buildActivity(CloudFileListActivity.class, select).setup().get().hubFragment.cloudFragment;
        View row = null;
        // Polls for up to 60 seconds (60,000,000,000 ns). Each pass idles, then measures and lays
        // out the list at 720 by at most 1280 pixels, because the recycler only creates child rows
        // when it is laid out.
        for (long end = System.nanoTime() + 60_000_000_000L; row == null && System.nanoTime() < end; ) {
            GroupPageTest.idle();
            disk.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            disk.recyclerView.layout(0, 0, 720, 1280);
            for (int k = 0; k < disk.recyclerView.getChildCount(); k++) {
                java.util.ArrayList<View> found = new java.util.ArrayList<>();
                // findViewsWithText matches any text that contains the file name, ignoring case;
                // if several rows match, the last one found is kept.
                disk.recyclerView.getChildAt(k).findViewsWithText(found, "lab-notes.txt", View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) row = disk.recyclerView.getChildAt(k);
            }
        }
        // If no row matched in time, row is still null and this call throws, which fails the test.
        row.findViewById(R.id.cb_selector).performClick(); // ticks it
        GroupPageTest.idle();
        disk.toolbar.getRightAction2().performClick(); // Done
        // No activity result is handed back in this flow; the shelf's list is watched until the
        // added resource shows up.
        FollowTest.await(() -> !shelf.resources.isEmpty());
        assertEquals(1, shelf.resources.size());
        assertTrue(shelf.resources.get(0).getContent().contains(((DalneTiaFile1) uploaded.get().getData()).getResid()));
        assertTrue(shelf.resources.get(0).getContent().contains("lab-notes.txt"));
        page.pause().stop().destroy();
    }
}
