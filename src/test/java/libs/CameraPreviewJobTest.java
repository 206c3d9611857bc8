/*
 * Runs the notes page's camera flow under Robolectric with native graphics. The notes fragment's
 * camera button starts JCameraActivity, two shots are taken, and a long press on the Done label
 * starts MultiImagePreviewActivity, where one shot is deleted and the other confirmed. Robolectric
 * neither launches started activities nor delivers results, so each hop is done by hand: the
 * recorded intent builds the next activity, and receiveResult passes each result back to the
 * activity that asked for it. A picture copied into the public Downloads folder is the source the
 * drawn preview is compared against.
 */
package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.camera.activity.MultiImagePreviewActivity;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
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
import study.FollowTest;

/** The Notes page's camera: two shots, Done held opens their preview, where one is deleted and OK hands the other back to the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDescriptorClose.class)
public class CameraPreviewJobTest {

    /**
     * Delegates the polling to FollowTest.await, then asserts the condition so that a timeout
     * fails with "timed out" instead of letting the test carry on.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Depth-first search for the first TextView whose text starts with the given prefix, returning
     * null when none matches; callers click the result directly, so a missing label ends in a
     * NullPointerException.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void twoShotsPreviewedOneDeletedTheOtherGoesToTheNote() throws Exception {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        // CAMERA is granted before the camera activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs is needed because Files.copy fails when the parent folder is missing, and
        // REPLACE_EXISTING lets a rerun overwrite a copy left by an earlier run.
        downloads.mkdirs();
        File photo = new File(downloads, "photo.png"); // what the camera sees
        Files.copy(new File("src/test/resources/start/photo.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);

        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareDynamicListFragmentNew notes = new ShareDynamicListFragmentNew();
        // commitNow attaches the fragment synchronously, and idling the main looper then runs
        // queued work, so the fragment's view exists before the camera button is looked up.
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, notes).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        notes.getView().findViewById(R.id.ivCamera).performClick();
        // The click is expected to use startActivityForResult; toCamera keeps the request intent,
        // which is reused when the camera's result is fed back at the end.
        ShadowActivity.IntentForResult toCamera = shadowOf(tab).getNextStartedActivityForResult();
        JCameraActivity camera = Robolectric.buildActivity(JCameraActivity.class, toCamera.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = camera.getWindow().getDecorView();
        withText(root, "Shoot").performClick();
        // Shots finish asynchronously, so the count in the Done label is awaited before the next
        // click; "Done (2)" is how the test knows both shots were taken.
        await(() -> withText(root, "Done (1)") != null);
        withText(root, "Shoot").performClick();
        await(() -> withText(root, "Done (2)") != null);
        // A long click on the Done label, not a plain click, is what starts the preview.
        withText(root, "Done (2)").performLongClick();
        ShadowActivity.IntentForResult toPreview = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MultiImagePreviewActivity.class.getName(), toPreview.intent.getComponent().getClassName());

        MultiImagePreviewActivity preview = Robolectric.buildActivity(MultiImagePreviewActivity.class, toPreview.intent).setup().get();
        CToolbar bar = preview.findViewById(com.elnoren.camera.R.id.top_bar);
        ImageView picture = preview.findViewById(com.elnoren.camera.R.id.iv_image);
        // The picture loads asynchronously, and waiting for a BitmapDrawable makes the page
        // capture below include the image.
        await(() -> picture.getDrawable() instanceof BitmapDrawable);
        // The title shows current position over total, so it starts at 1/2 on the first of two
        // shots.
        assertEquals("1/2", bar.getTitleView().getText().toString());
        View page = preview.getWindow().getDecorView();
        // Drawing the decor view into an ARGB_8888 bitmap of its size captures what the page
        // shows.
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shot));
        // the shot is drawn across the page: its blue top half reaches the page's right side above the middle
        int blue = BitmapFactory.decodeFile(photo.getPath()).getPixel(0, 0);
        int seen = shot.getPixel(page.getWidth() - 4, page.getHeight() / 2 - 40);
        // Only the blue byte (bits 0–7) and the red byte (bits 16–23) are compared, each needing a
        // difference below 8; the seen pixel in hex is the failure message.
        assertTrue(Integer.toHexString(seen), Math.abs((blue & 0xff) - (seen & 0xff)) < 8 && Math.abs((blue >> 16 & 0xff) - (seen >> 16 & 0xff)) < 8);

        RecyclerView strip = preview.findViewById(com.elnoren.camera.R.id.rv_images);
        assertEquals(2, strip.getAdapter().getItemCount());
        // The Uris are read from the intent that started the preview, before the deletion, so
        // index 0 is the first shot.
        List<Uri> shots = toPreview.intent.getParcelableArrayListExtra("images");
        // findViewHolderForAdapterPosition returns null for a position that has no laid-out
        // holder, so this expects the strip to have laid out both cells.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("2/2", bar.getTitleView().getText().toString());
        // After the delete the title drops to 1/1, because only one shot is left.
        bar.getRightAction().performClick(); // delete the second
        assertEquals("1/1", bar.getTitleView().getText().toString());
        preview.findViewById(com.elnoren.camera.R.id.tv_confirm).performClick();
        assertTrue(preview.isFinishing());

        // The preview's result code and intent go back to the camera together with the request
        // intent that started the preview.
        shadowOf(camera).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertTrue(camera.isFinishing());
        // The result arrives as a JCameraResult parcelable under "data"; only the first shot
        // should remain in it.
        JCameraResult result = shadowOf(camera).getResultIntent().getParcelableExtra("data");
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(List.of(shots.get(0)), result.getImageUris());
        // the Notes page starts a note with the picture
        shadowOf(tab).receiveResult(toCamera.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        // The note screen is started asynchronously; peek waits without removing it, leaving it
        // for getNextStartedActivity.
        await(() -> shadowOf(tab).peekNextStartedActivity() != null);
        assertEquals("com.elnoren.mobile.note.ui.CreateNoteActivity", shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }
}
