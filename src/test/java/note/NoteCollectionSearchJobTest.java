/*
 * Signs one user in and creates two collections through the create form, then types a keyword into
 * the search screen. It waits up to a minute for the search list to show any book. The names of
 * the NoteBook items in the list adapter must then be exactly the one name that contains the
 * keyword: "Orbits" for "Orb".
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteHeJiActivity;
import com.elnoren.mobile.note.ui.NoteHejiSearchActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The collections' search (NoteHejiSearchActivity): of the user's two new collections, the keyword finds the one whose name holds it. */
@RunWith(RobolectricTestRunner.class)
public class NoteCollectionSearchJobTest {

    @Test
    public void theKeywordFindsTheCollectionNamedByIt() throws Exception {
        SignIn.as("note-heji-search");
        create("Optics");
        create("Orbits");

        NoteHejiSearchActivity search = Robolectric.buildActivity(NoteHejiSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("Orb");
        // The loop ends when the list first holds any NoteBook. names returns an empty list while
        // the adapter is still null, so the loop keeps waiting until the fragment's list has an
        // adapter.
        for (long end = System.nanoTime() + 60_000_000_000L; names(search.listFragment.listView.getAdapter()).isEmpty() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Comparing the whole list also rules out "Optics" and any duplicate "Orbits".
        assertEquals(List.of("Orbits"), names(search.listFragment.listView.getAdapter()));
    }

    /**
     * Runs the same steps as a user creating one collection: type the name, idle, press Done, and
     * wait up to 60 s for the form to finish. The final assert makes a failed create stop the test
     * here rather than later at the search.
     */
    private static void create(String name) throws Exception {
        CreateNoteHeJiActivity form = Robolectric.buildActivity(CreateNoteHeJiActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.heji_name)).setText(name);
        shadowOf(Looper.getMainLooper()).idle();
        form.rightAction.performClick(); // Done
        for (long end = System.nanoTime() + 60_000_000_000L; !form.isFinishing() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(form.isFinishing());
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        // A null adapter gives an empty list. Items that are not NoteBook are skipped, so the
        // returned indexes do not match adapter positions.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof NoteBook) {
                names.add(((NoteBook) adapter.getItem(i)).getName());
            }
        }
        return names;
    }
}
