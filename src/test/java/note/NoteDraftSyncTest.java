/*
 * Sets a fixed account, then clears the sync manager and draft DAO singletons so getInstance
 * rebuilds them for it. It pushes one draft through NoteSyncManager and polls the note DAO for it
 * by cid, starting a pull whenever none is running. Finally it checks the title and content that
 * came back.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drafts: one the sync pushes (uploadNoteDraft) comes back to a device that pulls them (getNoteDraftList). */
@RunWith(RobolectricTestRunner.class)
public class NoteDraftSyncTest {

    @Test
    public void aPushedDraftIsPulledIntoTheDraftTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("7401");
        account.setPuid("7401");
        AccountManager.getInstance().account = account;
        // Clearing the static instances drops any left over from an earlier test that used another
        // account.
        NoteSyncManager.instance = null;
        NoteDraftDao.instance = null;
        NoteSyncManager sync = NoteSyncManager.getInstance(app);
        // The lookup below searches by "note-1", the third argument, not by the draft id
        // "draft-1". The title and content follow it.
        sync.pushNote("7401", "draft-1", "note-1", "0", "Plan", "Read chapter 2", null, null, null, 0, 0, 0, null, 1, null, 0);
        Note draft = null;
        // The draft is assigned inside the loop condition, so on exit it holds the last lookup:
        // either the found draft or null after 60 s.
        for (long end = System.nanoTime() + 60_000_000_000L; (draft = sync.noteDao.getDraftByCid("note-1")) == null && System.nanoTime() < end; ) {
            // The pulling flag keeps the test from starting a second pull while one is running.
            // Idling lets any results posted to the main thread run.
            if (!sync.pulling) sync.pullDrafts(); // as the notes tab asks each time it syncs
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(draft);
        assertEquals("Plan", draft.getTitle());
        assertEquals("Read chapter 2", draft.getContent());
    }
}
