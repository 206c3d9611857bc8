/*
 * Checks that the PDF reader's brightness slider writes the window brightness, and that a second
 * reader opened with the same intent restores it. The first reader is built through an
 * ActivityController so it can be taken through pause, stop and destroy before the second is
 * built. The main looper is idled between the two so work queued by the teardown runs first.
 * openSlider opens the pop-up and waits for the slider to be laid out, because the touch
 * coordinates come from its width and height.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static reader.EpubReaderBarsTest.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.document.Book;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.reader.pdz.PdzActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.book.BookUtils;

/** In the PDF reader the bottom bar's light button shows the brightness slider; a touch on it sets the screen's brightness, which the reader keeps for the next opening. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfBrightnessTest {

    @Test
    public void theSliderSetsTheBrightnessAndItIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pdf = new File(Files.createTempDirectory("books").toFile(), "optics-notes.pdf");
        Files.copy(Paths.get("src/test/resources/reader/optics-notes.pdf"), pdf.toPath());
        Book book = new Book();
        book.setSsid("light1");
        book.setTitle("optics-notes.pdf");
        book.setBookType(2);
        book.setBookPath(pdf.getAbsolutePath());
        Intent open = BookUtils.createOpenIntentQuietly(true, app, book);

        ActivityController<PdzActivity> first = Robolectric.buildActivity(PdzActivity.class, open).setup().visible();
        PdzActivity reader = first.get();
        waitUntilShown(reader);
        SeekBar slider = openSlider(reader);
        // Progress is later divided by 255 to compare with the window value, so 170 corresponds to
        // about 0.667.
        assertEquals(170, slider.getProgress()); // the reader's default
        long t = SystemClock.uptimeMillis();
        // The touch lands at the slider's centre. The accepted range, 101 to 159, excludes the
        // default 170, so passing shows the touch changed the value.
        float x = slider.getWidth() / 2f, y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        int chosen = slider.getProgress();
        assertTrue(chosen > 100 && chosen < 160);
        // Window brightness is a fraction. For example, progress 128 gives 128 / 255 ≈ 0.502,
        // checked within 0.001.
        assertEquals(chosen / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        // The first reader is fully torn down before the second is built, so the second can only
        // get the value from what the reader kept.
        first.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // The same intent reopens the same book (ssid "light1") in a new activity.
        PdzActivity again = Robolectric.buildActivity(PdzActivity.class, open).setup().visible().get();
        waitUntilShown(again);
        assertEquals(chosen / 255f, again.getWindow().getAttributes().screenBrightness, 0.001f);
        // The reopened slider must show the kept progress as well as the window applying it.
        assertEquals(chosen, openSlider(again).getProgress());
    }

    private static void waitUntilShown(PdzActivity reader) throws InterruptedException {
        RecyclerView pages = reader.findViewById(R.id.rvBookView);
        TextView tip = reader.findViewById(R.id.tv_read_tip);
        // Two pages and "1/2" mean the PDF is loaded with its first page current.
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 2 && "1/2".contentEquals(tip.getText()));
    }

    private static SeekBar openSlider(PdzActivity reader) throws InterruptedException {
        reader.findViewById(R.id.iv_light).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SeekBar slider = popup.getContentView().findViewById(R.id.sb_setting_light);
        // A slider of width 0 would put the centre touch at x = 0, so the test waits for layout
        // before returning it.
        waitFor(() -> slider.getWidth() > 0);
        return slider;
    }
}
