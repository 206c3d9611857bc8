/*
 * Opens a copied two-page PDF in the PDF reader through the shelf's open intent and moves to page
 * 2. It bookmarks that page with the toolbar's right action, returns to page 1, then opens the
 * menu's bookmark tab and clicks the single listed row. The page indicator text "n/2" signals that
 * each move has landed. The final wait checks that the pages list scrolls so position 1, the
 * second page, is first visible. Polling uses waitFor from EpubReaderBarsTest, and each page move
 * goes through goToPage's pop-up and dialog.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static reader.EpubReaderBarsTest.waitFor;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.document.Book;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.reader.pdz.PdzActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.book.BookUtils;

/** In the PDF reader the top bar's bookmark marks the page shown; the menu's Bookmarks tab lists it, and its row goes back to that page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfBookmarkTest {

    @Test
    public void aBookmarkIsListedAndLeadsBackToItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pdf = new File(Files.createTempDirectory("books").toFile(), "optics-notes.pdf");
        Files.copy(Paths.get("src/test/resources/reader/optics-notes.pdf"), pdf.toPath());
        // The Book is built in memory and not inserted into the shelf. Its book type 2 and file
        // path are what the open intent is created from.
        Book book = new Book();
        book.setSsid("mark1");
        book.setTitle("optics-notes.pdf");
        book.setBookType(2);
        book.setBookPath(pdf.getAbsolutePath());
        PdzActivity activity = Robolectric.buildActivity(PdzActivity.class,
                BookUtils.createOpenIntentQuietly(true, app, book)).setup().visible().get();
        RecyclerView pages = activity.findViewById(R.id.rvBookView);
        TextView tip = activity.findViewById(R.id.tv_read_tip);
        // Two adapter items stand for the two pages, and "1/2" means the first page is current.
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 2 && "1/2".contentEquals(tip.getText())); // its first page shown

        goToPage(activity, "2");
        waitFor(() -> "2/2".contentEquals(tip.getText()));
        ((CToolbar) activity.findViewById(R.id.toolbar)).getRightAction().performClick();
        // Leaving page 2 before opening the list makes the last step prove that the row leads
        // back, rather than the reader simply staying there.
        goToPage(activity, "1");
        waitFor(() -> "1/2".contentEquals(tip.getText()));

        activity.findViewById(R.id.iv_menu).performClick();
        ((ViewGroup) activity.findViewById(R.id.pdg_tab)).getChildAt(2).performClick();
        // The bookmark list view is looked up on each poll and may be absent until its tab is
        // shown, hence the null check before counting exactly one row.
        waitFor(() -> activity.findViewById(R.id.rv_book_mark) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_book_mark)).getChildCount() == 1);
        android.view.View row = ((RecyclerView) activity.findViewById(R.id.rv_book_mark)).getChildAt(0);
        // The expected label carries the one-based page number 2 of the bookmarked page.
        assertEquals("第2页", ((TextView) row.findViewById(R.id.tv_mark_pageNum)).getText().toString());
        row.performClick();
        // Layout positions are zero-based, so position 1 is the second page.
        waitFor(() -> ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition() == 1);
    }

    /** The bottom bar's Go to page, its pop-up's button and the page number typed in its dialog. */
    private static void goToPage(PdzActivity activity, String page) {
        activity.findViewById(R.id.iv_gopage).performClick();
        // The latest pop-up window is the one the Go to page button just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_goto_page).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_page_no)).setText(page);
        dialog.findViewById(R.id.btnOK).performClick();
        // Dismissing the pop-up leaves the screen without it, so the next call starts from the
        // bottom bar again.
        popup.dismiss();
    }
}
