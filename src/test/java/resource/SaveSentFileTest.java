/*
 * Checks that a disk file sent in a chat can be saved by its receiver into his own disk root. One
 * fresh account uploads a text file. A second fresh account is then made current, taps the file's
 * attachment, opens its details page, presses Save and picks the chooser's first folder. The
 * receiver's root listing, fetched over HTTP, must then name the file. Accounts switch by
 * replacing AccountManager's account, so the upload must finish before signIn(receiver) for the
 * file to belong to the sender.
 */
package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.dalnetia.ui.CloudDetailsActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFolderFragment;
import com.elnoren.mobile.dalnetia.ui.CloudFolderHubFragment;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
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

/** A disk file sent in a chat, saved by the one it was sent to: its details page's Save, the chooser's Root folder. */
@RunWith(RobolectricTestRunner.class)
public class SaveSentFileTest {

    /**
     * Alternates 20 ms of main-looper idling with a 20 ms sleep until the condition holds or 60 s
     * pass; a timeout returns quietly and leaves the failure to the following assertion.
     */
    private static void idle(BooleanSupplier done) throws Exception {
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Reads the whole response body as UTF-8; try-with-resources closes the stream, and any I/O
     * error propagates to the caller.
     */
    private static String call(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Replaces the current account without a login, setting uid and puid to the same value.
     */
    private static void signIn(String puid) {
        Account account = new Account();
        account.setUid(puid);
        account.setPuid(puid);
        AccountManager.getInstance().account = account;
    }

    @Test
    public void theReceiverSavesTheFileIntoHisDiskRoot() throws Exception {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        // The nanoTime suffixes give both users a new identity each run, so the receiver's root
        // cannot already contain a copy from an earlier run.
        String sender = "res-zoe" + System.nanoTime(), receiver = "res-bob" + System.nanoTime();
        signIn(sender);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lab-report.txt");
        Files.write(file.toPath(), "lab report".getBytes(StandardCharsets.UTF_8));
        AtomicReference<Result<?>> uploaded = new AtomicReference<>();
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(file), null, new UploadCallback() {
            public void onResult(Result r) { uploaded.set(r); }
            public void onProgress(int current, int total) { }
            public void onStart() { }
        });
        // The upload completes while the sender is still current; its result data is the file the
        // receiver later opens.
        idle(() -> uploaded.get() != null);

        // the receiver taps the file message's attachment, as the chat shows it
        signIn(receiver);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentViewLayout layout = new AttachmentViewLayout(chat);
        // The layout gets a single attachment made by toForwardAttachment from the uploaded file,
        // so clicking view 0 starts the details screen from the chat activity.
        layout.setAttachmentList(List.of(DalneTiaFileUtils.toForwardAttachment((DalneTiaFile1) uploaded.get().getData())));
        layout.getAttachmentView(0).performClick();
        CloudDetailsActivity details = Robolectric.buildActivity(CloudDetailsActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // Save is pressed only after the details page has loaded the file's download URL.
        idle(() -> details.cloudFile.getDownUrl() != null); // share/downloadUrl
        details.findViewById(R.id.tv_save).performClick();
        Intent choose = shadowOf(details).getNextStartedActivity();
        CloudChooseFolderActivity chooser = Robolectric.buildActivity(CloudChooseFolderActivity.class, choose).setup().get();
        CloudFolderFragment folders = ((CloudFolderHubFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.flContainer)).folderFragment;
        // Waits until the chooser's adapter exists and has at least one item, since the first item
        // must be the Root folder.
        idle(() -> folders.adapter != null && folders.adapter.getItemCount() > 0);
        assertEquals("Root folder", folders.adapter.getItem(0).getName());
        folders.itemClickListener.onItemClick(null, 0);
        // The assertion placed right after the tap requires the chooser to be finishing
        // synchronously once a folder is picked.
        assertTrue(chooser.isFinishing());
        // Uses folder id 0 for the receiver's root; the save may land later, so the listing is
        // polled, and a failed request counts as not yet saved.
        String root = "https://disk.campus.example/api/getMyDirAndFiles?puid=" + receiver + "&fldid=0";
        idle(() -> { try { return call(root).contains("lab-report.txt"); } catch (Exception e) { return false; } });
        // Looks for the quoted file name and passes the body as the failure message.
        assertTrue(call(root), call(root).contains("\"lab-report.txt\""));
    }
}
