/*
 * Each test signs in account 7301, points the note database at this test's application and takes a
 * fresh SqliteNoteDao. write builds a note's text through ContentItems, titles it with
 * createTitle, saves it with edit status 3 and asserts the save succeeded. The tests check four
 * things: listing by notebook cid, title rules (first non-blank line, cut when long, a fixed title
 * for picture-only text), blank-only text counting as empty, and updateNoteStatus taking a note
 * out of its book's list while setting status 2 and leaving it among the pending uploads.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.List;

import app.database.DbConfig;
import app.database.NoteDbHelper;
import app.database.NoteImageDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Writing a note on the device: its content items and title, the note table, its book's list and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class NoteStoreTest {

    /**
     * A 32-character hex code between fixed markers; the first test asserts ContentItems reads
     * this run as one picture whose code is that hex part.
     */
    private static final String IMAGE = "（№♂◎┟ξψ┽" + "0123456789abcdef0123456789abcdef" + "）";
    private Application app;
    private SqliteNoteDao dao;

    @Before
    public void openTheNoteDatabase() {
        app = RuntimeEnvironment.getApplication();
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("7301");
        account.setPuid("7301");
        AccountManager.getInstance().account = account;
        // The helper and both DAOs are nulled before init so getInstance rebuilds them against
        // this test's application.
        NoteDbHelper.instance = null; // this test's application opens the note database as the app does at start
        SqliteNoteDao.instance = null;
        NoteImageDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);
        dao = SqliteNoteDao.getInstance(app);
    }

    private Note write(String bookCid, String text) {
        ContentItems items = new ContentItems(app);
        items.setContentText(text);
        Note note = new Note();
        note.setNotebookCid(bookCid);
        note.setTitle(items.createTitle());
        note.setContent(items.getContentText());
        // Every note written here starts with edit status 3; the deletion test expects 2 after
        // updateNoteStatus.
        note.setEditStatus(3);
        // saveNote returns a boolean, so a failed save stops the test here rather than at a later
        // lookup.
        assertTrue(dao.saveNote(note));
        return note;
    }

    @Test
    public void aNoteWrittenInABookIsListedThereTitledByItsFirstLine() {
        // The two leading lines are empty or only spaces, so the title must come from the third
        // line, "Buffer recipe"; the note written to book-bio must not show in book-chem's list.
        Note note = write("book-chem", "\n   \nBuffer recipe\nmix 2 g of salt\n" + IMAGE + "then stir");
        write("book-bio", "Cells");

        List<Note> chem = dao.getNotesInNotebook("book-chem");
        assertEquals(1, chem.size());
        Note stored = chem.get(0);
        assertEquals(note.getCid(), stored.getCid());
        assertEquals("Buffer recipe", stored.getTitle());
        ContentItems items = new ContentItems(app);
        items.setContentText(stored.getContent());
        assertEquals(1, items.getNoteImages().size()); // the picture between the two texts
        assertEquals("0123456789abcdef0123456789abcdef", items.getNoteImages().get(0).getCode());
        // The stored content is read back unchanged, blank lines and picture run included.
        assertEquals("\n   \nBuffer recipe\nmix 2 g of salt\n" + IMAGE + "then stir", items.getContentText());
    }

    @Test
    public void aLongFirstLineIsCutAndAPictureOnlyNoteIsTitledAsAPicture() {
        ContentItems items = new ContentItems(app);
        items.setContentText("Observations of the titration with phenolphthalein indicator");
        // "Observations of the titratio" is the first 28 characters of the line, then "..." is
        // appended.
        assertEquals("Observations of the titratio...", items.createTitle()); // 28 characters and "..."
        items.setContentText(IMAGE);
        // Text made only of a picture run gets this fixed title instead of a text line.
        assertEquals("[图片]", items.createTitle());
        items.setContentText("   ");
        assertTrue(items.isEmpty());
    }

    @Test
    public void aDeletedNoteLeavesItsBookAndWaitsToBeUploaded() {
        Note note = write("book-chem", "Old results");
        Note kept = write("book-chem", "New results");

        // The status update is given the note as read back from the table, not the object written
        // above.
        assertTrue(dao.updateNoteStatus(dao.getNote(note.getCid())));

        List<Note> chem = dao.getNotesInNotebook("book-chem");
        assertEquals(1, chem.size());
        assertEquals(kept.getCid(), chem.get(0).getCid());
        // The row is still in the table after the update, so getNote finds it and reports status
        // 2.
        assertEquals(2, dao.getNote(note.getCid()).getEditStatus());
        boolean pending = false;
        for (Note n : dao.getPendingUploadNotes()) {
            pending |= n.getCid().equals(note.getCid());
        }
        assertTrue(pending);
        assertFalse(dao.getNotesInNotebook("book-bio").contains(note));
    }
}
