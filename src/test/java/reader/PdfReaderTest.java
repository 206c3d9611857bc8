/*
 * Opens a copied two-page PDF through the shelf's open intent and proves its first page is drawn
 * by reading pixels off the window. A loop of up to 60 seconds sleeps and idles the main looper
 * until firstPageDrawn sees the adapter's first page entry holding a bitmap. The loop also ends at
 * the deadline, and the assertions after it then report the failure. Dark pixels in the top
 * quarter of the rendered window count as the page's text.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.document.Book;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.reader.pdz.BookListAdapter;
import com.elnoren.reader.pdz.PdzActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.book.BookUtils;
import reader.core.Result2;
import reader.model.PageInfo2;

/** A PDF on the shelf opens, as the shelf opens it, in the PDF reader: its two pages are listed and the first is on the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReaderTest {

    @Test
    public void aPdfOnTheShelfOpensWithItsFirstPageOnTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pdf = new File(Files.createTempDirectory("books").toFile(), "optics-notes.pdf");
        Files.copy(Paths.get("src/test/resources/reader/optics-notes.pdf"), pdf.toPath());
        Book book = new Book();
        book.setSsid("p1");
        book.setTitle("optics-notes.pdf");
        book.setBookType(2);
        book.setBookPath(pdf.getAbsolutePath());

        PdzActivity activity = Robolectric.buildActivity(PdzActivity.class,
                BookUtils.createOpenIntentQuietly(true, app, book)).setup().visible().get();
        RecyclerView pages = activity.findViewById(R.id.rvBookView);
        // 60_000_000_000 ns is 60 s. Idling the main looper on each pass lets work posted to it
        // run between checks.
        for (long end = System.nanoTime() + 60_000_000_000L; !firstPageDrawn(pages) && System.nanoTime() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The reader must still be open, not closing itself over the file.
        assertFalse(activity.isFinishing());
        assertEquals(2, pages.getAdapter().getItemCount());
        View window = activity.getWindow().getDecorView();
        // The whole decor view is drawn into an ARGB bitmap of its own size. NATIVE graphics mode
        // makes this draw produce real pixels.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        boolean ink = false;
        // Only the top quarter of the screen is scanned, and both loops stop at the first dark
        // pixel.
        for (int y = 0; y < screen.getHeight() / 4 && !ink; y++) {
            for (int x = 0; x < screen.getWidth() && !ink; x++) {
                int pixel = screen.getPixel(x, y);
                // A pixel counts as ink when every channel is below 0x60 (96). For example, (40,
                // 40, 40) counts, but (120, 40, 40) does not.
                ink = Color.red(pixel) < 0x60 && Color.green(pixel) < 0x60 && Color.blue(pixel) < 0x60;
            }
        }
        assertTrue("the first line of page one is on the screen", ink);
    }

    private static boolean firstPageDrawn(RecyclerView pages) {
        // A missing or empty adapter means no page is listed yet.
        if (pages.getAdapter() == null || pages.getAdapter().getItemCount() == 0) {
            return false;
        }
        // The first entry of the adapter's page list must have the status compared here, and its
        // PageInfo2 data must already hold a bitmap.
        Result2<?> first = ((BookListAdapter) pages.getAdapter()).pageList.get(0);
        return first.getStatus() == Result2.StatusCode.STATUS_CANCELLED && ((PageInfo2) first.getData()).hasBitmap();
    }
}
