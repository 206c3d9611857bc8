/*
 * Opens the six-page EPUB, turns two pages with the bottom bar's next button, destroys the reader
 * and waits for the user's reading record to hold page 3. A second activity from the same intent
 * must show "3/6" once laid out. It then seeks back to the first page and destroys the reader
 * again, waiting for the record to hold page 1 so later tests in this JVM open the book at its
 * start.
 */
package reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static reader.EpubReaderBarsTest.drawn;
import static reader.EpubReaderBarsTest.tap;
import static reader.EpubReaderBarsTest.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.elnoren.document.Book;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.ReaderRepository;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.EpubActivity;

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

/** An EPUB left on page 3 opens again on page 3: leaving the reader keeps the page as the reading record. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubResumeTest {

    @Test
    public void theBookOpensAgainOnThePageItWasLeftOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File epub = new File(Files.createTempDirectory("books").toFile(), "three-chapters.epub");
        Files.copy(Paths.get("src/test/resources/reader/three-chapters.epub"), epub.toPath());
        Book book = new Book();
        book.setSsid("resume1");
        book.setTitle("Three Chapters");
        book.setBookPath(epub.getAbsolutePath());
        Intent open = BookUtils.createOpenIntentQuietly(true, app, book);

        ActivityController<EpubActivity> first = Robolectric.buildActivity(EpubActivity.class, open).setup().visible();
        EpubActivity reader = first.get();
        waitFor(() -> reader.adapter.getItemCount() == 6 && drawn(reader.adapter.getPage(0).getData()));
        tap(reader.pager);
        waitFor(() -> reader.barsController.areBarsVisible());
        TextView paging = reader.findViewById(R.id.tv_paging_percent);
        reader.findViewById(R.id.ib_next_page).performClick();
        // Each turn waits for both the counter and that page's thumbnail, so the next click acts
        // on a settled page.
        waitFor(() -> "2/6".contentEquals(paging.getText()) && drawn(reader.adapter.getPage(1).getData()));
        reader.findViewById(R.id.ib_next_page).performClick();
        waitFor(() -> "3/6".contentEquals(paging.getText()) && drawn(reader.adapter.getPage(2).getData()));
        // Pause, stop and destroy in order run the shutdown in which the record is kept.
        first.pause().stop().destroy();
        waitFor(() -> keptPage(reader) == 3); // the reading record is written on a worker thread

        ActivityController<EpubActivity> second = Robolectric.buildActivity(EpubActivity.class, open).setup().visible();
        EpubActivity again = second.get();
        TextView pagingAgain = again.findViewById(R.id.tv_paging_percent);
        // No tap is needed here, because the counter is read straight from its view whether the
        // bars are shown or not.
        waitFor(() -> again.adapter.getItemCount() == 6 && "3/6".contentEquals(pagingAgain.getText()));
        // left on its first page again: the reader's database outlives the test in this JVM, and other tests open this book on page 1
        again.seekToPage(0);
        waitFor(() -> "1/6".contentEquals(pagingAgain.getText()) && drawn(again.adapter.getPage(0).getData()));
        second.pause().stop().destroy();
        waitFor(() -> keptPage(again) == 1);
    }

    /**
     * The record is looked up by user id and the id of the book in the reader state, so it needs
     * the activity that holds the book; 0 stands for no record.
     */
    private static int keptPage(EpubActivity reader) {
        ReadingRecord kept = ReaderRepository.getInstance(reader).getReadingRecord(CReader.get().getCallback().getUserId(), reader.viewModel.readerState.getBook().getId());
        return kept == null ? 0 : kept.getPageNumber();
    }
}
