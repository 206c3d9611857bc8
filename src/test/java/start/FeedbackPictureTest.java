/*
 * Sends a picture from the phone in the feedback conversation, going through the chooser and the
 * preview screens. A test media-store provider holds a copied PNG and hands back its content Uri.
 * The test checks the pick intent from the add-image button and feeds the Uri back as the
 * chooser's result. It then builds the preview screen, confirms, and passes the preview's result
 * back to the feedback screen. Finally it polls the backend's feeds endpoint for this user until
 * an image entry shows up.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.feedback.FeedbackActivity;
import com.elnoren.mobile.settings.ImagePreviewActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import host.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import study.FollowTest;

/** A picture on the phone, picked in the system's picture chooser, is sent in the feedback conversation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackPictureTest {

    /**
     * Re-checks after FollowTest.await returns, so the test fails with "timed out" if it returned
     * with the condition still false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Reads what the backend holds for this user; any failure gives back no text, so the caller's
     * check just stays false and polling goes on.
     */
    private static String feeds(String uid) {
        try (InputStream in = new URL("http://backend.local/feeds?uid=" + uid).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void aPicturePickedInTheChooserIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        // Math.random gives 0 to 99999 after scaling and the cast, so the uid falls in 65000000 to
        // 65099999, keeping this run's feeds apart from others.
        String uid = String.valueOf(65000000 + (int) (Math.random() * 100000));
        account.setUid(uid);
        account.setPuid(uid);
        account.setName("Ann Lee");
        account.setFid("1000");
        AccountManager.getInstance().account = account;
        // the picture on the phone, in its media store
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "photo.png");
        // The Downloads directory may not exist yet, and the copy needs it.
        photo.getParentFile().mkdirs();
        Files.copy(new File("src/test/resources/start/photo.png").toPath(), photo.toPath());
        // The provider returns the content Uri that the chooser's result carries.
        Uri picked = media.add(photo);

        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        screen.findViewById(R.id.ibtnAddImage).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, chooser.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, chooser.intent.getData());
        // The chooser's answer is delivered to the feedback screen as a result carrying the picked
        // Uri.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // Handling the pick opens the preview for a result, with the same Uri as its data.
        ShadowActivity.IntentForResult preview = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(picked, preview.intent.getData());
        ImagePreviewActivity previewScreen = Robolectric.buildActivity(ImagePreviewActivity.class, preview.intent).setup().get();
        // the preview shows the picture, then the user confirms it
        await(() -> ((ImageView) previewScreen.findViewById(R.id.ivSeletedImage)).getDrawable() != null);
        previewScreen.findViewById(R.id.btnSubmit).performClick();
        // Confirming sets the preview's result, which is passed back to the feedback screen by
        // hand because the two screens were built separately.
        shadowOf(screen).receiveResult(preview.intent, shadowOf(previewScreen).getResultCode(), shadowOf(previewScreen).getResultIntent());
        // the picture reaches the feedback service as the user's message
        await(() -> feeds(uid).contains("\"image\""));
    }
}
