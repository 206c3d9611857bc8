/*
 * Opens the six-page EPUB, switches to the style behind the third style button and checks a corner
 * pixel of the redrawn first page against the night background color. It then checks that the Font
 * row starts FontSettingActivity, destroys the reader and waits for style 3 to be kept in the
 * user's preference. A second opening must start in display mode 3 with the night pixel. The test
 * then sets the first style back and waits for that to be kept, since the preferences are shared
 * with the other tests in this JVM.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static reader.EpubReaderBarsTest.drawn;
import static reader.EpubReaderBarsTest.tap;
import static reader.EpubReaderBarsTest.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.elnoren.document.Book;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.ReaderRepository;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.epub.EpubActivity;
import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.FontSettingActivity;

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

/** The EPUB reader's page style panel: the night style draws the pages on the night background and is kept for the next opening; the Font row opens the font settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubReadingStyleTest {

    @Test
    public void theNightStyleIsDrawnAndKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File epub = new File(Files.createTempDirectory("books").toFile(), "three-chapters.epub");
        Files.copy(Paths.get("src/test/resources/reader/three-chapters.epub"), epub.toPath());
        Book book = new Book();
        book.setSsid("style1");
        book.setTitle("Three Chapters");
        book.setBookPath(epub.getAbsolutePath());
        Intent open = BookUtils.createOpenIntentQuietly(true, app, book);
        // The expected color comes from the resource, so a new value for that color does not break
        // the check.
        int night = app.getResources().getColor(R.color.lib_reader_page_background_night);

        ActivityController<EpubActivity> first = Robolectric.buildActivity(EpubActivity.class, open).setup().visible();
        EpubActivity reader = first.get();
        waitFor(() -> reader.adapter.getItemCount() == 6 && drawn(reader.adapter.getPage(0).getData()));
        tap(reader.pager);
        waitFor(() -> reader.barsController.areBarsVisible());
        reader.findViewById(R.id.ib_page_style).performClick();
        // The first page object is kept so the wait below passes only once page 0 is a new object
        // and drawn.
        EpubPage day = reader.adapter.getPage(0).getData();
        reader.findViewById(R.id.ib_style3).performClick();
        waitFor(() -> reader.adapter.getPage(0).getData() != day && drawn(reader.adapter.getPage(0).getData()));
        // Pixel (1, 1) lies in the page's corner, where the background shows rather than text.
        assertEquals(night, reader.adapter.getPage(0).getData().getThumbnail().getPixel(1, 1));

        reader.findViewById(R.id.fontSetNameTv).performClick();
        // Robolectric records the intents of started activities instead of running them, so the
        // started activity is checked by class name.
        Intent font = shadowOf(reader).getNextStartedActivity();
        assertEquals(FontSettingActivity.class.getName(), font.getComponent().getClassName());
        // Pause, stop and destroy run the full shutdown in order, on which the style is then kept.
        first.pause().stop().destroy();
        waitFor(() -> keptStyle() == 3); // the style is written on a worker thread

        ActivityController<EpubActivity> second = Robolectric.buildActivity(EpubActivity.class, open).setup().visible();
        EpubActivity again = second.get();
        waitFor(() -> again.adapter.getItemCount() == 6 && drawn(again.adapter.getPage(0).getData()));
        // The new activity's display mode of 3 matches the style value 3 kept by the first
        // activity.
        assertEquals(3, again.viewModel.readerState.ensureSettings().getDisplayMode());
        assertEquals(night, again.adapter.getPage(0).getData().getThumbnail().getPixel(1, 1));
        // the day style again: the reader's preferences outlive the test in this JVM, and other tests read the day pages
        tap(again.pager);
        waitFor(() -> again.barsController.areBarsVisible());
        again.findViewById(R.id.ib_page_style).performClick();
        EpubPage nightPage = again.adapter.getPage(0).getData();
        again.findViewById(R.id.ib_style).performClick();
        waitFor(() -> again.adapter.getPage(0).getData() != nightPage && drawn(again.adapter.getPage(0).getData()));
        second.pause().stop().destroy();
        // The wait compares with the current display mode rather than a fixed number, so it holds
        // for whatever value the first style button sets.
        waitFor(() -> keptStyle() == again.viewModel.readerState.ensureSettings().getDisplayMode());
    }

    /**
     * Reads the kept preference of the reader's current user; -1 stands for no preference yet, a
     * value no wait here expects, so they keep polling.
     */
    private static int keptStyle() {
        Preference kept = ReaderRepository.getInstance(RuntimeEnvironment.getApplication()).getPreference(CReader.get().getCallback().getUserId());
        return kept == null ? -1 : kept.getStyle();
    }
}
