/*
 * Drives the chat's Cloud drive picker end to end under Robolectric. A fresh account is installed,
 * a small text file is uploaded and added to the collections root, and the chat's picker rules are
 * handed to the disk service. The test then replays the started disk screen, taps its collections
 * row and ticks the first resource in the selector. After Done, the observer must receive that
 * same resource. Every asynchronous step waits through a polling helper that pumps the main
 * looper, and each wait ends either when its condition holds or after sixty seconds, leaving the
 * next assertion to report a failure.
 */
package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudFileListActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorActivity;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import app.resource.db.ResourceDao;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A chat's Cloud drive picks from My resources: the disk's My collections row opens the resource picker
 * (ResourceSelectorActivity), whose ticked resource Done hands back through the disk's selector.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcePickerTest {

    /**
     * Alternates a 20 ms idle of the main looper, which runs posted callbacks, with a 20 ms sleep,
     * which lets background threads progress. It rechecks the condition each round and returns
     * silently once 60 s (measured with nanoTime) have passed.
     */
    private static void idle(BooleanSupplier done) throws Exception {
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Looks only at the recycler view's currently attached children, searching each subtree for
     * the text "My collections". It returns null until the list has been bound, which is why it
     * also serves as a wait condition.
     */
    private static View collections(CloudFragment disk) {
        for (int i = 0; i < disk.recyclerView.getChildCount(); i++) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            disk.recyclerView.getChildAt(i).findViewsWithText(found, "My collections", View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return disk.recyclerView.getChildAt(i);
        }
        return null;
    }

    @Test
    public void collectedFileTickedInMyResourcesIsHandedBackByTheDisk() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        // A uid taken from nanoTime gives each run its own user, so resources stored by earlier
        // runs are not listed in the picker; uid and puid share the value and the account is
        // assigned directly, without a login screen.
        String puid = String.valueOf(System.nanoTime());
        account.setUid(puid);
        account.setPuid(puid);
        AccountManager.getInstance().account = account;

        // a file uploaded to the disk and added to My collections (its root, -1), as its share panel's Favorite does
        File file = new File(app.getCacheDir(), "lab-notes.txt");
        Files.write(file.toPath(), "lab notes".getBytes(StandardCharsets.UTF_8));
        // Holds the upload Result, which is written from the uploader's callback and read by the
        // polling loop; it stays null until the upload reports.
        AtomicReference<Result<?>> uploaded = new AtomicReference<>();
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(file), null, new UploadCallback() {
            public void onResult(Result r) { uploaded.set(r); }
            public void onProgress(int current, int total) { }
            public void onStart() { }
        });
        idle(() -> uploaded.get() != null);
        // Turns the uploaded DalneTiaFile1 into a Resource owned by the current account; its key
        // is what the picker's result is compared with at the end.
        Resource collected = DalneTiaFileUtils.toResourceWithAccount((DalneTiaFile1) uploaded.get().getData(), account);
        AtomicReference<Boolean> added = new AtomicReference<>();
        // Folder id -1 is the collections root; the callback records success, and the reference
        // stays null until it fires, which the next wait relies on.
        ResourceManager.getInstance().addResourceToFolder(app, collected, -1, new ResourceManager.SubscribeCallback() {
            public void onStart() { }
            public void onSubscribed(Context context, boolean success, String result) { added.set(success); }
        }, null, null);
        idle(() -> added.get() != null);
        assertEquals(true, added.get());

        // the chat's Cloud drive rules (ChattingFragment.selectDalneTiaFiles)
        CloudFileListActivity host = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        // Allows up to 20 items, lets resources be chosen and folders be selected, and limits
        // subscription types to those the resource selector supports locally.
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(20);
        rules.setChooseResource(1);
        rules.setResourceFolderSelectable(true);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getLocalSelectSupports());
        AtomicReference<List<Object>> picked = new AtomicReference<>();
        // The service starts the disk's selector from the host and returns an observable;
        // picked::set captures the list delivered once the selection completes, bound to the
        // host's lifecycle.
        ARouter.getInstance().navigation(IDalneTiaService.class).selectFilesFromActivity(host, rules).observe(host, picked::set);
        // The selector's start is recorded on the application's shadow, not the host's, so the
        // intent is read there and replayed by building a second CloudFileListActivity from it.
        Intent select = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CloudFragment disk = Robolectric.buildActivity(CloudFileListActivity.class, select).setup().get().hubFragment.cloudFragment;
        idle(() -> collections(disk) != null);
        // row becomes the adapter position of the first item whose resid equals
        // CloudFragment.RECENT_FOLDER_ID; that position is passed with the found view to the tap
        // listener.
        int row = 0; // the row the user taps: My collections
        while (!CloudFragment.RECENT_FOLDER_ID.equals(CloudFragment.getAdapter(disk).getItem(row).getResid())) row++;
        disk.itemTapListener.onItemClick(collections(disk), row);
        // The tap must start ResourceSelectorActivity, again recorded on the application's shadow.
        Intent mine = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResourceSelectorActivity.class.getName(), mine.getComponent().getClassName());

        Activity picker = Robolectric.buildActivity(ResourceSelectorActivity.class, mine).setup().get();
        ListView list = picker.findViewById(R.id.lvResource);
        idle(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Robolectric creates no ListView children until the list is measured and laid out; an
        // exact 720 width and at most 1280 height make getChildAt(0) return the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 1280);
        View item = list.getChildAt(0);
        assertEquals("lab-notes.txt", ((TextView) item.findViewById(R.id.tvTitle)).getText().toString());
        // Ticking the row's checkbox and then pressing Done sends the selection back through the
        // disk's selector to the observer registered above.
        item.findViewById(R.id.cbSelector).performClick();
        picker.findViewById(R.id.btnRight).performClick(); // Done
        idle(() -> picked.get() != null);
        assertNotNull(picked.get());
        // Compares by key, because the returned object is a separate Resource built by the
        // selection path.
        assertEquals(collected.getKey(), ((Resource) picked.get().get(0)).getKey());
        // Drains any tasks still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
