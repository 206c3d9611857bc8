/*
 * Signs in, resets the DAOs, saves two new notes locally and has NoteDataManager upload them, then
 * waits until the server's list holds both. It opens NoteListResultFragment in
 * FragmentContainerActivity and long-presses the Titration row through the list's listener. It
 * checks the visible texts of the popup in view order, then clicks Delete in the popup and in the
 * confirmation dialog. Titration must then leave the list while Lenses stays, and the server must
 * list Titration with delete 1.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static note.EditNoteJobTest.await;
import static note.EditNoteJobTest.get;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.database.DbConfig;
import app.database.NoteDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A note's long-press menu on My notes (Me, Notebooks): Delete, confirmed, takes the note off the list and into the server's recycle bin. */
@RunWith(RobolectricTestRunner.class)
public class NoteLongPressMenuTest {

    /**
     * Walks the views depth first, parents before children and children in order, and collects the
     * text of each shown TextView with non-empty text. Hidden views and empty labels are left out,
     * so the result holds only what a user sees. Buttons are TextViews, so their labels count too.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * Returns the first adapter position whose item is a Note with the given title, or -1 when
     * there is none. Items of other types are skipped.
     */
    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Note && title.equals(((Note) item).getTitle())) return i;
        }
        return -1;
    }

    @Test
    public void deleteOnTheLongPressMenuTakesTheNoteToTheRecycleBin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String puid = SignIn.as("note-press");
        NoteBookDao.instance = null;
        SqliteNoteDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);
        for (String title : new String[] {"Titration", "Lenses"}) {
            Note note = new Note();
            note.setTitle(title);
            note.setContent(title + " in a line");
            note.setEditStatus(3); // new, as the editor saves it
            note.setUserId(AccountManager.getInstance().getAccount().getUid());
            SqliteNoteDao.getInstance(app).saveNote(note);
        }
        NoteDataManager.getInstance(app).syncAllNoteData();
        NoteDataManager.getInstance(app).resetIfLoggedIn();
        String notes = "https://notes.example/apis/note/noteList?puid=" + puid + "&lastUpdateTime=0";
        await(() -> get(notes).contains("Titration") && get(notes).contains("Lenses"));

        Intent open = new Intent(app, FragmentContainerActivity.class).putExtra("fragment", NoteListResultFragment.class)
                .putExtra("extras", new Bundle()); // Me, Notebooks
        FragmentContainerActivity myNotes = Robolectric.buildActivity(FragmentContainerActivity.class, open).setup().visible().get();
        ListView list = myNotes.findViewById(R.id.lvTopic);
        // Waiting for both rows shows that the list has loaded the uploaded notes.
        await(() -> list.getAdapter() != null && rowOf(list, "Titration") >= 0 && rowOf(list, "Lenses") >= 0);
        shadowOf(Looper.getMainLooper()).idle();
        int row = rowOf(list, "Titration");
        // setSelection scrolls the row into view. The explicit layout call then creates its child
        // view so getChildAt can find it.
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Child indexes start at the first visible position, so the adapter position is shifted by
        // it to find the row's view.
        View rowView = list.getChildAt(row - list.getFirstVisiblePosition());
        // Calling the listener directly skips touch handling. The row's position is also passed as
        // its id.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView, row, row);

        await(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        // The expected list fixes both the menu items and their order.
        assertEquals(List.of("Copy", "Top", "Move", "Delete", "Edit in batch"), texts(menu.getContentView(), new ArrayList<>()));
        ((Button) menu.getContentView().findViewById(R.id.btn2)).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog, new ArrayList<>()).toString(), texts(dialog, new ArrayList<>()).contains("Delete"));
        // getTouchables lists the dialog's clickable views, and each one whose text is exactly
        // "Delete" is clicked.
        for (View b : dialog.getTouchables()) if (b instanceof TextView && "Delete".contentEquals(((TextView) b).getText())) b.performClick();

        await(() -> rowOf(list, "Titration") < 0);
        assertTrue(rowOf(list, "Lenses") >= 0);
        // The server keeps the deleted note in its list and marks it with delete 1 inside the same
        // JSON object as its title.
        await(() -> get(notes).matches(".*\\{[^{}]*\"title\":\"Titration\"[^{}]*\"delete\":1[^{}]*}.*"));
    }
}
