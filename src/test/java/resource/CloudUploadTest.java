package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uploading to the cloud disk the way the upload list does (CloudUploader against the disk server): a new
 * file is sent and shows in the disk's root listing; the same content uploaded again with the content check
 * is saved from the stored copy.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudUploadTest {

    private static String call(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Result<?> upload(File file, CloudUploadConfig config) throws Exception {
        AtomicReference<Result<?>> result = new AtomicReference<>();
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(file), config, new UploadCallback() {
            @Override
            public void onResult(Result r) {
                result.set(r);
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onStart() {
            }
        });
        for (int i = 0; i < 400 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    private static File write(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void uploadedFileIsListedInTheDiskRootAndItsContentIsReusedOnTheNextUpload() throws Exception {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication()); // the application does this at start
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        String puid = String.valueOf(System.nanoTime());
        account.setUid(puid);
        account.setPuid(puid);
        AccountManager.getInstance().account = account;

        Result<?> first = upload(write("week1.txt", "notes of week one"), null);
        assertNotNull(first);
        assertEquals(1, first.getStatus());
        DalneTiaFile1 sent = (DalneTiaFile1) first.getData();
        assertEquals("week1.txt", sent.getName());
        assertTrue(sent.isIsfile());

        // the same content under another name: found by its content key, saved without sending it again
        Result<?> second = upload(write("copy-of-week1.txt", "notes of week one"), new CloudUploadConfig());
        assertNotNull(second);
        assertEquals(1, second.getStatus());
        assertEquals(sent.getCrc(), ((DalneTiaFile1) second.getData()).getCrc());

        String listing = call("https://disk.campus.example/api/getMyDirAndFiles?puid=" + puid + "&fldid=0&page=1&size=100");
        assertTrue(listing, listing.contains("\"week1.txt\""));
        assertTrue(listing, listing.contains("\"copy-of-week1.txt\""));
    }
}
