/*
 * Uploads a short MP4 from the test resources to the cloud disk and then plays it from the file's
 * details page. A signed-in account is set on the account manager first, and the copied video goes
 * through CloudUploader. The uploaded file in the callback's Result is put into
 * CloudDetailsActivity's intent. Once the Download view is shown, clicking it must start
 * AttachmentVideoActivity with a videoAttachment extra.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudDetailsActivity;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** A video uploaded to the cloud disk, opened from its details page: the disk hands its address and the player opens it. */
@RunWith(RobolectricTestRunner.class)
public class CloudVideoTest {

    /**
     * Runs every task queued on the main looper, then sleeps 20 ms so work on other threads can
     * move on before the next check.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    @Test
    public void uploadedVideoOpensInTheAttachmentPlayer() throws Exception {
        // The lifecycle and account singletons are set up first, and the account is written
        // straight into the manager's field, so no login screen runs.
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        // System.nanoTime gives each run its own uid and puid, with the same value used for both.
        String puid = String.valueOf(System.nanoTime());
        account.setUid(puid);
        account.setPuid(puid);
        AccountManager.getInstance().account = account;

        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lecture.mp4");
        // Files.copy with no options fails if lecture.mp4 already exists in the cache directory.
        Files.copy(Paths.get("src/test/resources/media/lecture.mp4"), video.toPath());
        // Carries the upload's Result from whichever thread calls onResult to the test thread;
        // null means no result has arrived yet.
        AtomicReference<Result<?>> sent = new AtomicReference<>();
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(video), null, new UploadCallback() {
            @Override
            public void onResult(Result r) {
                sent.set(r);
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onStart() {
            }
        });
        // Polls until onResult has stored a Result.
        FollowTest.await(() -> sent.get() != null);
        // The cast expects the Result's data to be the uploaded cloud file; data of any other type
        // throws ClassCastException here.
        DalneTiaFile1 file = (DalneTiaFile1) sent.get().getData();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudDetailsActivity.class);
        intent.putExtra("cloudFile", file);
        CloudDetailsActivity details = Robolectric.buildActivity(CloudDetailsActivity.class, intent).setup().get();
        // The view is looked up once; the wait below reads its visibility again on each poll.
        View download = details.findViewById(R.id.tv_down);
        // the page offers Download once the disk has handed the file's address
        FollowTest.await(() -> download.isShown());
        assertTrue(download.isShown());

        download.performClick();
        // performClick runs the listener synchronously, so any activity it starts is already
        // recorded by the shadow; null here means the click started nothing.
        Intent player = shadowOf(details).getNextStartedActivity();
        assertNotNull(player);
        assertEquals(AttachmentVideoActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.hasExtra("videoAttachment"));
    }
}
