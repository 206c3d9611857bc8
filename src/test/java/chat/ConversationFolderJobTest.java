/*
 * Drives the conversation-folder screens under Robolectric, both against the server reached over
 * HTTP and against the app's local conversation database. The @Before method signs in uid 61001,
 * reopens the folder and item tables, and clears their DAO singletons and the folder manager. The
 * save helper fills in the create-folder screen and waits for it either to finish or to show a
 * toast. Later tests build on it to check the server's folder list, the local name check, the
 * conversation list's rows and moving a conversation into a folder. Other tests call the folder
 * and chat managers directly to check unread totals, cascading deletes and pinned ordering.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elnoren.android.widget.ToastView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.manager.ConversationTopManager;
import com.elnoren.mobile.chat.ui.ConversationListFragment;
import com.elnoren.mobile.chat.ui.CreateConversationFolderActivity;
import com.elnoren.mobile.chat.ui.MoveConversationFolderActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroupDataManager;

import app.chat.limit.ConversationFolderDao;
import app.contacts.ContactPersonInfoTable;
import app.contacts.PersonGroupDao;
import app.contacts.PersonGroupTable;
import app.contacts.PersonInGroupDao;
import app.contacts.PersonInGroupTable;
import app.database.ChatDatabase;
import app.chat.limit.ConversationFolderTable;
import app.chat.limit.ConversationItemDao;
import app.chat.limit.ConversationItemTable;
import app.database.DatabaseManager;
import app.database.NoticeDatabase;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import study.FollowTest;

/** Making a conversation folder: the folder screen sends it to the server (the backend stand-in) and files it locally. */
@RunWith(RobolectricTestRunner.class)
public class ConversationFolderJobTest {

    /**
     * Runs before each test; the singletons below are rebuilt here so a test does not inherit an
     * earlier test's account or database.
     */
    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.createInstance(app, null);
        Account account = new Account();
        // Uid and puid are both 61001, the user that the unread and pinned tests send their
        // messages to.
        account.setUid("61001");
        account.setPuid("61001");
        // The account field is set directly, with no login, so the app code sees uid 61001 as the
        // signed-in user.
        AccountManager.getInstance().account = account;
        // the app's start opens the conversation database (DbConfig.initDatabases); this test opens it the same way
        DatabaseManager.DEFAULT_VERSION = 1;
        // Clearing the instance makes getInstance build a new database object, which init then
        // opens with the folder and conversation-item tables.
        NoticeDatabase.instance = null;
        NoticeDatabase.getInstance(app).init("elnoren_conversation.db",
                new Class[]{ConversationFolderTable.class, ConversationItemTable.class});
        // The DAO singletons are cleared after the database is reopened, so on their next use they
        // are created against the new database and not an earlier test's.
        ConversationFolderDao.instance = null;
        ConversationItemDao.instance = null;
        ConversationFolderManager.reset();
    }

    /**
     * Opens the create-folder screen, types the name and taps the right toolbar button. It returns
     * the activity so the caller can tell a save (the screen is finishing) from a rejection (a
     * toast, read with toastText).
     */
    private static CreateConversationFolderActivity save(String name) throws InterruptedException {
        ActivityController<CreateConversationFolderActivity> controller =
                Robolectric.buildActivity(CreateConversationFolderActivity.class).setup();
        CreateConversationFolderActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.editGroupName)).setText(name);
        // The toast count is taken before the tap, so a toast left over from an earlier step
        // cannot end the wait at once.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btnRight).performClick();
        // Waits until the screen finishes or a new toast is counted, whichever comes first.
        FollowTest.await(() -> activity.isFinishing() || ShadowToast.shownToastCount() != toasts);
        return activity;
    }

    /** The text the app's toast (CxToast, a view of its own) shows, or null. */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Gives null when no toast was shown or when its view is not a ToastView; otherwise it
        // gives the shown text as a string.
        return toast == null || !(toast.getView() instanceof ToastView) ? null
                : String.valueOf(((ToastView) toast.getView()).getText());
    }

    /**
     * Fetches the server's folder list with a plain GET and returns the raw body, which the caller
     * searches as text instead of parsing it.
     */
    private static String serverFolders() throws Exception {
        Request request = new Request.Builder().url("https://apps.app.example/apis/resource/folders").build();
        // Try-with-resources closes the response, and with it the body stream, once the string has
        // been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void aNewFolderIsKeptByTheServerAndFiledLocallyOnce() throws Exception {
        // The suffix is nanoTime modulo 100000, so at most five digits plus a possible minus sign.
        // For example, "Work 48213" is 10 characters, and repeated runs do not collide on a name.
        String name = "Work " + System.nanoTime() % 100000; // names are at most 16 characters
        // The toast text is the assertion message, so a rejected save reports why the screen
        // stayed open.
        assertTrue(String.valueOf(toastText()), save(name).isFinishing());
        // The pair is matched as raw JSON text, so it is found only if the server writes it with
        // no space around the colon, e.g. "name":"Work 48213".
        assertTrue(serverFolders().contains("\"name\":\"" + name + "\""));
        // Parent id "0" is the one the deletion test gives its top-level folders. The new folder
        // must be in the local store as well as on the server.
        assertTrue(ConversationFolderManager.getInstance(RuntimeEnvironment.getApplication()).isFolderNameTaken("0", name));

        // Clears earlier toasts so that toastText reads the second save's toast and not one left
        // from the first.
        ShadowToast.reset();
        CreateConversationFolderActivity again = save(name);
        // A duplicate name keeps the screen open and shows the message below instead of saving a
        // second folder.
        assertFalse(again.isFinishing());
        assertEquals("A folder of that name is there already", toastText());
    }

    /** The message list reads the conversations again when it comes back into view: the folder made meanwhile is a row. */
    @Test
    public void aFolderMadeOverTheListShowsAsItsRowOnComingBack() throws Exception {
        // the contacts database too, as the app's start opens it (the rows read the contacts' groups)
        ChatDatabase.instance3 = null;
        // Both contact DAOs and the group data manager are reset so they bind to the contacts
        // database opened next.
        PersonGroupDao.instance = null;
        PersonInGroupDao.instance = null;
        PersonGroupDataManager.resetState();
        ChatDatabase.getInstance(RuntimeEnvironment.getApplication()).init("elnoren_contact.db",
                new Class[]{ContactPersonInfoTable.class, PersonGroupTable.class, PersonInGroupTable.class});
        // A bare FragmentActivity hosts the list, so no other screen of the app takes part.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ConversationListFragment list = ConversationListFragment.newInstance(null);
        // commitNow attaches the fragment synchronously, so the list exists before the host is
        // stopped.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // Pausing and stopping the host sends the list out of view before the folder is made, so
        // the folder can reach its rows only through the reload on coming back.
        host.pause().stop();
        String name = "Home " + System.nanoTime() % 100000;
        assertTrue(String.valueOf(toastText()), save(name).isFinishing());
        // Restart and resume bring the list back into view, which is when it reads the
        // conversations again.
        host.restart().resume();
        // The reload can finish after resume returns, so the test waits for the first row.
        FollowTest.await(() -> !list.displayList.isEmpty());
        // Exactly one row is expected: the new folder, with no duplicate from the reload.
        assertEquals(1, list.displayList.size());
        // getView with no recycled view and the list as parent inflates the row as the adapter
        // would show it, so its tvName text can be read.
        View row = list.adapter.getView(0, null, list.listView);
        assertEquals(name, ((TextView) row.findViewById(R.id.tvName)).getText().toString());
    }


    /** Move (a row's swipe button) files the conversation in the folder tapped, as the server keeps it. */
    @Test
    public void aConversationMovedIntoAFolderIsFiledThere() throws Exception {
        String name = "Exams " + System.nanoTime() % 100000;
        assertTrue(String.valueOf(toastText()), save(name).isFinishing());
        // A single-chat row for uid 61005, built in memory only. The move screen receives it
        // through the "conversationInfo" extra.
        ConversationInfo chat = row("61005");
        MoveConversationFolderActivity move = Robolectric.buildActivity(MoveConversationFolderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoveConversationFolderActivity.class)
                        .putExtra("conversationInfo", chat)).setup().get();
        ListView folders = move.findViewById(R.id.listView);
        // A linear scan for the folder whose name matches the one just saved, since the list can
        // also hold folders saved earlier.
        int at = 0;
        while (at < folders.getCount() && !name.equals(((ConversationFolder) folders.getItemAtPosition(at)).getName())) at++;
        // Tapping the folder's row performs the move. The screen is expected to finish once the
        // move is done.
        folders.performItemClick(null, at, folders.getItemIdAtPosition(at));
        FollowTest.await(() -> move.isFinishing());
        // The toast text again serves as the assertion message if the move did not go through.
        assertTrue(String.valueOf(toastText()), move.isFinishing());
        // The folder's id is read from the tapped item, so the local record is compared by id and
        // not by name.
        String folderId = ((ConversationFolder) folders.getItemAtPosition(at)).getId();
        assertEquals(folderId, ConversationFolderManager.getInstance(RuntimeEnvironment.getApplication()).getFolderIdOf(chat));
    }

    /**
     * Builds a ConversationInfo with only its type and id set. The tests key folders, marks and
     * pins on that id.
     */
    private static ConversationInfo row(String id) {
        ConversationInfo info = new ConversationInfo();
        info.setType(ConversationInfo.TYPE_CHAT_SINGLE);
        info.setId(id);
        return info;
    }

    /** A folder adds up its rows' unread messages; a row marked unread by hand counts one, a muted row none. */
    @Test
    public void aFolderCountsItsRowsUnreadMessagesAndHandMarks() {
        Application app = RuntimeEnvironment.getApplication();
        // Uid 61002 sends two messages to 61001, then 61001 signs in, so 61001's conversation with
        // 61002 holds two unread messages.
        EMClient.getInstance().login("61002", "pw", null);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("see you at ten", "61001"));
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("bring the notes", "61001"));
        EMClient.getInstance().logout(true);
        EMClient.getInstance().login("61001", "pw", null);
        ChatManager chats = ChatManager.getInstance(app);
        // 61003 is marked by hand and counts one. 61004 is marked too but is muted below, so it
        // counts none.
        chats.setMarked("61003", true);
        chats.setMarked("61004", true);
        ConversationInfo muted = row("61004");
        muted.setNoDisturbing(true);

        ConversationFolderManager folders = ConversationFolderManager.getInstance(app);
        ConversationFolderManager.FolderCache folder = new ConversationFolderManager.FolderCache();
        folder.conversionInfoList = new ArrayList<>();
        // Each addInfoToCache call appends the row to the folder's list and adds its share to
        // unReadCount.
        folders.addInfoToCache(folder, row("61002"));
        folders.addInfoToCache(folder, row("61003"));
        folders.addInfoToCache(folder, muted);
        // 2 from 61002's messages, plus 1 for the hand mark on 61003, plus 0 for the muted 61004,
        // makes 3.
        assertEquals(3, folder.unReadCount);
        // The muted row is still listed; it is only left out of the count.
        assertEquals(3, folder.conversionInfoList.size());
        // Signing out and clearing the ChatManager singleton keep this session and manager out of
        // later tests.
        EMClient.getInstance().logout(true);
        ChatManager.instance = null;
    }

    /** A deleted folder takes its subfolders along, the one listed right after it too. */
    @Test
    public void aDeletedFolderTakesItsSubfoldersAlong() {
        // Folders 1 and 4 are top-level, with parent "0". Folder 2 sits in 1 and folder 3 in 2,
        // and 2 is listed right after 1.
        ConversationFolderManager.folders = new ArrayList<>(Arrays.asList(
                folder("1", "0"), folder("2", "1"), folder("3", "2"), folder("4", "0")));
        // Deleting 1 must also remove its child 2 and its grandchild 3, leaving only 4.
        ConversationFolderManager.getInstance(RuntimeEnvironment.getApplication()).removeFoldersByIds("1");
        assertEquals(1, ConversationFolderManager.folders.size());
        assertEquals("4", ConversationFolderManager.folders.get(0).getId());
    }

    private static ConversationFolder folder(String id, String pid) {
        ConversationFolder folder = new ConversationFolder();
        folder.setId(id);
        folder.setPid(pid);
        return folder;
    }

    /** The list puts a pinned chat on top, above a newer one. */
    @Test
    public void aPinnedChatIsListedOnTop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uid 61012 sends first. The 5 ms sleep makes 61013's later message strictly newer, so
        // ordering by time alone would put 61013 on top.
        EMClient.getInstance().login("61012", "pw", null);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("old news", "61001"));
        EMClient.getInstance().logout(true);
        Thread.sleep(5);
        EMClient.getInstance().login("61013", "pw", null);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("new news", "61001"));
        EMClient.getInstance().logout(true);
        EMClient.getInstance().login("61001", "pw", null);
        // Only 61012, the conversation with the older message, is pinned.
        ConversationTopManager.getInstance(app).resetTops(Collections.singletonList(row("61012")));
        List<ConversationInfo> rows = new ArrayList<>();
        // The conversations are filled into rows in place rather than returned.
        ChatManager.getInstance(app).loadConversationsWithFolder(rows, null, false, false, true, true);
        // The pinned 61012 must come first despite its older message.
        assertEquals("61012", rows.get(0).getId());
        EMClient.getInstance().logout(true);
        ChatManager.instance = null;
    }
}
