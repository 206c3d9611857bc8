/*
 * Two Robolectric tests with native graphics. The first drives a picture through the app's screens
 * by clicks: the Notes fragment's camera button, the camera screen's mode and shutter labels, then
 * the result page's recognition button. Robolectric only records the activities that are started,
 * so each next screen is built by hand from the intent the previous one left. The `await` helper
 * keeps the main looper running while background work finishes. Both tests first put an account in
 * place with `signIn`, and the first also copies a picture into public Downloads for the camera to
 * read.
 */
package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomTextWindow;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.ui.OcrResultActivity;
import com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew;
import com.elnoren.mobile.recognition.RecognitionActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import host.ShadowDescriptorClose;

/** The Notes page camera's text capture: a picture of printed words, taken in Text mode, shows its words on the result page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDescriptorClose.class)
public class TextCaptureJobTest {

    /**
     * Polls the condition, idling the main looper and then sleeping 20 ms between checks, so that
     * posted work and background threads both move on. The deadline is 60 seconds of wall-clock
     * time.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that comes true at the deadline still
        // passes; one that never does fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Depth-first search of the view tree for the first `TextView` whose whole text equals `text`.
     * It returns null when there is none, and callers call `performClick` on the result directly,
     * so a missing label shows up as a `NullPointerException`.
     */
    private static View withText(View v, String text) {
        // Compares the full text, so "Text" does not match a label such as "Text mode".
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Initialises the lifecycle manager and creates the account manager before `getInstance` is
     * used, then sets the account field directly, with uid and puid equal.
     */
    private static void signIn(String puid, String name) {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        account.setUid(puid);
        account.setPuid(puid);
        account.setName(name);
        AccountManager.getInstance().account = account;
    }

    @Test
    public void thePrintedWordsTakenShowOnTheResultPage() throws Exception {
        // The account must exist before the Notes fragment is built.
        signIn("54900031", "libs-ocr");
        // Granted before the camera screen is set up, so its permission check passes without a
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File words = new File(downloads, "printed-words.png"); // what the camera sees
        // The relative source path resolves against the working directory, so the test must run
        // from the module root; REPLACE_EXISTING lets a rerun overwrite the earlier copy.
        Files.copy(new File("src/test/resources/libs/printed-words.png").toPath(), words.toPath(), StandardCopyOption.REPLACE_EXISTING);

        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareDynamicListFragmentNew notes = new ShareDynamicListFragmentNew();
        // `commitNow` runs the transaction at once, so the fragment's view exists when `ivCamera`
        // is looked up.
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, notes).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        notes.getView().findViewById(R.id.ivCamera).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(tab).getNextStartedActivityForResult();
        // The camera screen is built from the intent the Notes fragment started for a result.
        JCameraActivity camera = Robolectric.buildActivity(JCameraActivity.class, toCamera.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = camera.getWindow().getDecorView();
        // Text mode is chosen before the shutter is pressed, so the shot is taken in that mode.
        withText(root, "Text").performClick();
        withText(root, "Shoot").performClick();
        // `peek` leaves the intent queued, so the next line can take it.
        await(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        Intent toResult = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(OcrResultActivity.class.getName(), toResult.getComponent().getClassName());

        OcrResultActivity result = Robolectric.buildActivity(OcrResultActivity.class, toResult).setup().get();
        // Starts recognition; its text reaches the window asynchronously, hence the wait.
        result.findViewById(R.id.tv_ocr).performClick();
        BottomTextWindow window = result.findViewById(R.id.popWindow);
        await(() -> !window.getText().isEmpty());
        // the page joins the lines found with nothing between them
        assertEquals("Read chapter twobefore Friday", window.getText());
    }

    @Test
    public void theRecognitionPageShowsTheTextItIsHanded() {
        signIn("54900032", "libs-ocr2");
        RecognitionActivity page = Robolectric.buildActivity(RecognitionActivity.class,
                new Intent().putExtra(RecognitionActivity.RECEIVE_CONTENT_EXTRA, "Read chapter two")).setup().get();
        assertEquals("Read chapter two", page.contentEdit.getText().toString());
    }
}
