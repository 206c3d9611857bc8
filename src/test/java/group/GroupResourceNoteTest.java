/*
 * Signs in a fresh account, makes a group for it, and posts a note to the notes server under that
 * account before syncing notes onto the device. It then opens the group's resources, picks Note
 * from the add menu, finds and ticks the note in the notes list, and presses Done. The notes
 * screen's result is passed back to the shelf by hand. The checks expect a single resource whose
 * category id is the note one and whose content holds the note's title.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupResourceActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.ViewTopicListHead;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

import app.database.DbConfig;
import app.database.NoteDbHelper;
import app.sso.HttpHelper;
import okhttp3.HttpUrl;
import study.FollowTest;

/**
 * A note of the user's added to the group's resources: the resources' menu, Add resource, Note, the note ticked in the
 * user's notes and Done; the server keeps it in the group's resources, which list it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupResourceNoteTest {

    /**
     * Needs the signed-in account, the group and the synced note in place before the group page
     * opens.
     */
    @Test
    public void aNotePickedIsListedInTheGroupResources() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // nanoTime modulo 100000 gives a suffix of at most five digits, for example
        // "res-note-4217", so each run most likely signs in as a new account.
        String puid = signIn("res-note-" + System.nanoTime() % 100000);
        Group group = GroupPageTest.madeGroup(puid);
        GroupPageTest.post(group, "Reading list"); // an empty page stops on the colour the code hides
        // Both DAOs' static instances are cleared before the note database is set up, so none kept
        // from an earlier test is used.
        NoteBookDao.instance = null;
        SqliteNoteDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);
        // The "from" value is a random UUID, so the note does not carry this device's id.
        HttpHelper.getText(HttpUrl.get("https://notes.example/apis/note/uploadNote").newBuilder() // written on another device
                .addQueryParameter("puid", puid).addQueryParameter("from", UUID.randomUUID().toString())
                .addQueryParameter("title", "Titration").addQueryParameter("content", "Add the acid drop by drop.").build().toString());
        // Sync pulls the posted note into the local database; the reset follows it while the user
        // is signed in.
        NoteDataManager.getInstance(app).syncAllNoteData();
        NoteDataManager.getInstance(app).resetIfLoggedIn();

        ActivityController<TopicListActivity> page = GroupPageTest.open(group);
        ViewTopicListHead header = page.get().fragment.headerView;
        FollowTest.await(() -> header.getVisibility() == View.VISIBLE);
        header.resourceText.performClick();
        Intent opened = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        GroupResourceActivity shelf = Robolectric.buildActivity(GroupResourceActivity.class, opened).setup().get();
        FollowTest.await(() -> shelf.emptyTip.getVisibility() == View.VISIBLE);
        shelf.showAddResourceMenu(); // the menu's Add resource
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvSelectNote).performClick();
        // The Note entry starts the notes screen for a result; its recorded intent builds that
        // screen, and visible() attaches its window.
        Intent pick = shadowOf(shelf).getNextStartedActivityForResult().intent;
        FragmentContainerActivity notes = Robolectric.buildActivity(FragmentContainerActivity.class, pick).setup().visible().get();
        ListView list = notes.findViewById(R.id.lvTopic);
        int row = -1;
        // Polls for up to 60 seconds, scanning the adapter for a Note titled "Titration"; row
        // stays -1 until it is found, and a null adapter skips the scan for that pass.
        for (long end = System.nanoTime() + 60_000_000_000L; row < 0 && System.nanoTime() < end; ) {
            GroupPageTest.idle();
            for (int k = 0; list.getAdapter() != null && k < list.getAdapter().getCount(); k++) {
                Object item = list.getAdapter().getItem(k);
                if (item instanceof Note && "Titration".equals(((Note) item).getTitle())) row = k;
            }
        }
        // Moves the paused main looper's clock on by two seconds, running any tasks due in that
        // time before the tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the user finds the note
        // No row view is given; the position is passed as the item id too.
        list.performItemClick(null, row, row); // ticks it
        GroupPageTest.idle();
        notes.findViewById(R.id.toolbar_right_action).performClick(); // Done
        // Done must finish the notes screen straight away, which means its result is already set.
        assertTrue(notes.isFinishing());
        // Delivers the notes screen's result under the intent the shelf started it with.
        shadowOf(shelf).receiveResult(pick, shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
        FollowTest.await(() -> !shelf.resources.isEmpty());
        assertEquals(1, shelf.resources.size());
        assertEquals("100000021", shelf.resources.get(0).getCataid()); // a note
        assertTrue(shelf.resources.get(0).getContent().contains("Titration"));
        page.pause().stop().destroy();
    }

    /** Signs in on the sign-in screen, as the notes' sync needs the device's session to be this account's. */
    private static String signIn(String name) throws Exception {
        // The lifecycle manager is set up before the account manager that is built next.
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Drops any AccountManager left over from an earlier test, so the sign-in below is this
        // test's own.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for both a non-guest account and the login-disabled state, not just one of them.
        FollowTest.await(() -> !manager.isGuest() && manager.isLoginDisabled());
        // The returned puid is the owner of the group and of the posted note.
        return manager.getAccount().getPuid();
    }
}
