/*
 * Tests the cloud disk's batch edit screen against the disk server. batchWithTwoFilesTicked
 * uploads two files, opens the file list and then the batch edit, and ticks both rows. The tests
 * then delete the files, download them, or simulate a drag. signIn installs a fresh account before
 * every test, so each test works on a disk of its own. idle pumps the main looper while the app's
 * own threads finish their work, and call reads the server directly so the disk's state is checked
 * from outside the app.
 */
package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaStorage;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DownCloudData;
import com.elnoren.mobile.dalnetia.ui.CloudBatchEditActivity;
import com.elnoren.mobile.dalnetia.ui.CloudDownCenterActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFileListActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.liulishuo.okdownload.OkDownloadProvider;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import host.ShadowServiceBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import study.FollowTest;

/**
 * The disk's Edit in batch: two files ticked, Delete and OK put both in the recycle bin (api/delete); the
 * batch delete had asked a request nothing serves (api/getFileInfo) in place of the disk's delete.
 * Download fetches both, and the Download center lists them as downloaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceBinding.class)
public class CloudBatchEditTest {

    @Test
    public void twoTickedFilesAreDeletedToTheRecycleBin() throws Exception {
        String puid = signIn();
        CloudBatchEditActivity batch = batchWithTwoFilesTicked();
        // Delete opens a confirmation dialog, and its OK button sends the delete.
        batch.findViewById(R.id.btn_delete).performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        // fldid=0 is the root folder's listing.
        String list = "https://disk.campus.example/api/getMyDirAndFiles?puid=" + puid + "&fldid=0";
        // Waits for both sides: the screen's list has emptied, and the server no longer lists
        // week1.txt.
        idle(() -> batch.listView.getChildCount() == 0 && !call(list).contains("week1.txt"));

        assertEquals(0, batch.listView.getChildCount());
        String root = call(list);
        assertTrue(root, !root.contains("week1.txt") && !root.contains("week2.txt"));
        // The recycle bin's listing must name both files, quoted as whole JSON strings.
        String bin = call("https://disk.campus.example/api/recyclebin/list?puid=" + puid);
        assertTrue(bin, bin.contains("\"week1.txt\"") && bin.contains("\"week2.txt\""));
    }

    @Test
    public void aDownloadNamedWithTempInsideKeepsItsName() {
        DownCloudData data = new DownCloudData();
        // The name holds "temp" inside "template"; converting the data must return the name
        // unchanged.
        data.setName("plan.template.docx");
        assertEquals("plan.template.docx", DalneTiaFileUtils.fromDownCloudData(data).getName());
    }

    /** The download ends while the Download center is closed; opened later, it lists both files as downloaded. */
    @Test
    public void twoTickedFilesAreDownloadedAndListedAsDone() throws Exception {
        signIn();
        // the downloader's provider, which Android creates with the app as the manifest declares it
        Robolectric.setupContentProvider(OkDownloadProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".com.liulishuo.okdownload");
        ShadowStatFs.registerStats("/", 1000, 1000, 1000); // the device's storage has room
        // Reuses the shared setup, which leaves both rows ticked and the edit toolbar shown.
        CloudBatchEditActivity batch = batchWithTwoFilesTicked();
        batch.findViewById(R.id.btn_down).performClick();
        // the downloads run on the downloader's threads: until both files are saved under their names and have left
        // its active tasks
        File disk = DalneTiaStorage.getStorage(RuntimeEnvironment.getApplication()).getDirectory();
        // The loop allows up to 60 seconds. Each pass advances the main looper's clock by 20 ms
        // and then sleeps 20 ms, so timed posts and the downloader's threads both move forward. It
        // stops early once downloaded reports both files.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end && !downloaded(disk); ) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The download center is launched only after the downloads end, and its started intent is
        // replayed into a real activity.
        CloudDownCenterActivity.launch(batch, "");
        CloudDownCenterActivity center = Robolectric.buildActivity(CloudDownCenterActivity.class,
                shadowOf(batch).getNextStartedActivity()).setup().get();
        // Three items: the label row at index 0, then the two files.
        idle(() -> center.adapter.getItemCount() == 3);
        assertEquals(3, center.adapter.getItemCount());
        assertEquals("-2000", center.adapter.getItem(0).getResId()); // the label Downloaded (下载成功)
        for (int i = 1; i < 3; i++) {
            // The item stores its state as an int, so it is compared with the enum's ordinal.
            assertEquals(DownCloudData.DownState.STATE_COMPLETE.ordinal(), center.adapter.getItem(i).getDownState());
            assertTrue(new File(center.adapter.getItem(i).getLocalPath()).isFile());
        }
    }

    /** A drag ends: the touch helper reports the idle state with no row, and the batch edit stays open. */
    @Test
    public void endingADragKeepsTheBatchEditOpen() throws Exception {
        signIn();
        CloudBatchEditActivity batch = batchWithTwoFilesTicked();
        // Simulates a drag starting on the first row, then ending with the idle state and a null
        // holder.
        batch.itemStateListener.onSelectedChanged(batch.listView.findViewHolderForAdapterPosition(0), ItemTouchHelper.ACTION_STATE_DRAG);
        batch.itemStateListener.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        // Both rows are still listed, so the screen survived the null holder.
        assertEquals(2, batch.listView.getChildCount());
    }

    /**
     * Gives every test a fresh account. The clock's nanoTime serves as both uid and puid, so each
     * test gets its own disk on the server.
     */
    private static String signIn() {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        String puid = String.valueOf(System.nanoTime());
        account.setUid(puid);
        account.setPuid(puid);
        // Assigns the account field directly, in place of a real login.
        AccountManager.getInstance().account = account;
        return puid;
    }

    private static CloudBatchEditActivity batchWithTwoFilesTicked() throws Exception {
        upload("week1.txt");
        upload("week2.txt");

        CloudFileListActivity host = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        CloudFragment disk = host.hubFragment.cloudFragment;
        // Waits until the disk's root lists exactly the two uploaded files.
        idle(() -> disk.getNonSpecialFiles().size() == 2);
        disk.openBatchEdit();
        // openBatchEdit starts the batch activity, and its intent is replayed to build the screen.
        Intent open = shadowOf(host).getNextStartedActivity();
        CloudBatchEditActivity batch = Robolectric.buildActivity(CloudBatchEditActivity.class, open).setup().get();
        idle(() -> batch.listView.getChildCount() == 2);
        // The edit toolbar stays hidden until a row is ticked.
        assertEquals(View.GONE, batch.editToolbar.getVisibility());
        batch.listView.getChildAt(0).performClick();
        batch.listView.getChildAt(1).performClick();
        // Returns only after the toolbar has appeared for the two ticks; on timeout it returns
        // anyway.
        idle(() -> batch.editToolbar.getVisibility() == View.VISIBLE);
        return batch;
    }

    private static void upload(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Each upload has different content, "notes of " followed by the name.
        Files.write(file.toPath(), ("notes of " + name).getBytes(StandardCharsets.UTF_8));
        // A one-element array gives the callback a flag it can set from inside the anonymous
        // class.
        boolean[] done = {false};
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(file), null, new UploadCallback() {
            @Override
            public void onResult(com.gartetor.loader.Result r) {
                done[0] = true;
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onStart() {
            }
        });
        // Waits for any result, success or not; the callers check the outcome through the disk's
        // lists.
        FollowTest.await(() -> done[0]);
    }

    /**
     * Returns false until the download service is bound, its active task list is empty and the
     * disk directory exists.
     */
    private static boolean downloaded(File disk) throws Exception {
        com.elnoren.mobile.dalnetia.service.CloudDownService service = cloud.zendezo.CloudDownManager.getInstance().getService();
        if (service == null || !service.getActiveTaskList().isEmpty() || !disk.isDirectory()) return false;
        try (Stream<Path> files = Files.walk(disk.toPath())) {
            // Counts the files named week1.txt or week2.txt anywhere under the disk directory; a
            // third copy would make the count 3, and the check would keep failing.
            return files.map(f -> f.getFileName().toString()).filter(n -> n.equals("week1.txt") || n.equals("week2.txt")).count() == 2;
        }
    }

    /**
     * Checks the condition before each pass and gives up silently after 60 seconds, so the
     * caller's assertion reports the failure.
     */
    private static void idle(BooleanSupplier done) throws Exception {
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static String call(String url) {
        // Checked IOExceptions are wrapped as RuntimeException so call can run inside the
        // BooleanSupplier lambdas passed to idle.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
