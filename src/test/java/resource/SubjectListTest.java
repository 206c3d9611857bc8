/*
 * Checks that the subject-folder list is filled from the server. Folders are made through the
 * creation screen, the user's local rows are deleted, and the reopened list page must show them
 * again. Further tests pin a folder with Top, move one folder into another, delete a folder
 * together with what it holds, and forward a folder into a chat so that a second user can open it.
 * start() gives each test a fresh account and databases. listed() polls a live list for a named
 * folder. reopen() clears local rows and the tree manager, so only server data can fill the page.
 */
package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.ResSubjectActivity;
import com.elnoren.mobile.resource.ResSubjectFragment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.ResourceTreeManager;
import com.elnoren.mobile.resource.SubjectFolderCreatorActivity;
import com.elnoren.mobile.resource.ui.BuildSubjectFolderActivity;
import com.elnoren.mobile.resource.ui.BuildSubjectFolderFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import com.hyphenate.chat.EMMessage;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.content.GsonHolder;
import app.database.DatabaseManager;
import app.database.DbConfig;
import app.resource.db.SubjectResourceDao;
import study.FollowTest;

/** The subject list shows the folders the server keeps: one made by its new-folder screen comes back from the server's list. */
@RunWith(RobolectricTestRunner.class)
public class SubjectListTest {

    /**
     * Installs an account whose uid and puid are a new nanoTime value and returns the uid; called
     * again later, it switches to a different user.
     */
    private static String signIn() {
        Account account = new Account();
        String uid = String.valueOf(System.nanoTime());
        account.setUid(uid);
        account.setPuid(uid);
        AccountManager.getInstance().account = account;
        return uid;
    }

    /**
     * Initialises the singletons, signs in a fresh user and resets the database singletons so
     * initDatabases binds to this test's application.
     */
    private static String start() {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        String uid = signIn();
        DatabaseManager.instance2 = null; // each test has its own application
        SubjectResourceDao.instance = null;
        DbConfig.initDatabases(RuntimeEnvironment.getApplication());
        return uid;
    }

    /** The new-folder screen's name and Done, in the folder given (-1: the list's root). */
    private static void make(String name, long in) throws Exception {
        // in is the parent folder id passed as "folderId"; the wait for finishing marks the folder
        // as created.
        Intent create = new Intent(RuntimeEnvironment.getApplication(), SubjectFolderCreatorActivity.class).putExtra("folderId", in);
        Activity creator = Robolectric.buildActivity(SubjectFolderCreatorActivity.class, create).setup().get();
        ((EditText) creator.findViewById(R.id.et_name)).setText(name);
        creator.findViewById(R.id.btnRight).performClick();
        FollowTest.await(() -> creator.isFinishing());
    }

    /**
     * Polls for up to 60 s, running all pending main-looper work and sleeping 20 ms each round. It
     * scans the list for an entry with the subject catalogue id whose folder name matches,
     * returning the first match, or null on timeout. The list is the fragment's live field, so
     * reloads become visible between rounds.
     */
    private static Resource listed(List<Resource> list, String name) throws Exception {
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (Resource r : list) {
                if ("100000017".equals(r.getCataid()) && name.equals(ResourceHelper.getFolderInfo(r).getFolderName())) return r;
            }
        }
        return null;
    }

    @Test
    public void aFolderMadeComesBackInTheList() throws Exception {
        String uid = start();
        String name = "Shelf " + uid;
        make(name, -1L);
        // With the user's local rows deleted, the page can only get the folder back from the
        // server.
        SubjectResourceDao.getInstance(RuntimeEnvironment.getApplication()).deleteByUser(uid); // only the server has it now

        // The fragment in fl_container owns resourceList, which listed() watches.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ResSubjectActivity.class).putExtra("toolBar", 1); // as launch() opens it
        ResSubjectActivity list = Robolectric.buildActivity(ResSubjectActivity.class, open).setup().get();
        ResSubjectFragment fragment = (ResSubjectFragment) list.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertNotNull(listed(fragment.resourceList, name));
    }

    /** The list as the server gives it to a device that lost its own (the list's page opened anew, in a new process). */
    private static ResSubjectFragment reopen(String uid) {
        // Deletes the user's local rows and drops the ResourceTreeManager singleton so no cached
        // tree survives; the new page must rebuild from the server.
        SubjectResourceDao.getInstance(RuntimeEnvironment.getApplication()).deleteByUser(uid);
        ResourceTreeManager.instance = null;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ResSubjectActivity.class).putExtra("toolBar", 1);
        ResSubjectActivity list = Robolectric.buildActivity(ResSubjectActivity.class, open).setup().get();
        return (ResSubjectFragment) list.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** A row's swipe buttons: Top pins a folder (listed first), Move files one in another, Delete removes a folder with what it holds; the server keeps each. */
    @Test
    public void topMoveAndDeleteAreKept() throws Exception {
        String uid = start();
        make("Reading " + uid, -1L);
        make("Maths " + uid, -1L);
        make("Left " + uid, -1L);
        ResSubjectFragment fragment = reopen(uid);
        Resource reading = listed(fragment.resourceList, "Reading " + uid), maths = listed(fragment.resourceList, "Maths " + uid);
        // A freshly made folder starts unpinned, with topsign 0.
        assertEquals(0, maths.getTopsign());

        // Top, as the swipe's first button does it
        ResourceTreeManager.getInstance().deleteResource(fragment.getActivity(), fragment.currentFolder, maths, fragment.operationCallback);
        // Waits for the reload that puts a pinned entry, with topsign 1, at the head of the list.
        for (long end = System.nanoTime() + 60_000_000_000L; fragment.resourceList.get(0).getTopsign() != 1 && System.nanoTime() < end; ) { // the list reloads
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // After reopening from the server, the folder must still be pinned and listed first, so
        // the pin is stored remotely.
        fragment = reopen(uid);
        maths = listed(fragment.resourceList, "Maths " + uid);
        assertEquals(1, maths.getTopsign());
        assertEquals(maths, fragment.resourceList.get(0));

        // -1 marks that no result has arrived yet; onResult stores the status, and 1 is the
        // expected success.
        AtomicInteger moved = new AtomicInteger(-1);
        ResourceTreeManager.getInstance().moveSubjects(fragment.getActivity(), maths, List.of(reading), new ResourceTreeManager.OperationListener() {
            public void onStart3(Resource item) {
            }

            public void onResult(Resource item, Result result) {
                moved.set(result.getStatus());
            }
        });
        FollowTest.await(() -> moved.get() != -1);
        assertEquals(1, moved.get());
        fragment = reopen(uid);
        // Waiting for the Left folder ensures the server's list has arrived before the tree
        // manager is queried.
        listed(fragment.resourceList, "Left " + uid);
        Resource in = ResourceTreeManager.getInstance().findResource("100000017", reading.getKey());
        // The moved folder's parent id, as a string, must equal the target folder's key, which
        // shows it now lives inside Maths.
        assertEquals(maths.getKey(), String.valueOf(in.getCfid()));

        Resource shown = listed(fragment.resourceList, "Maths " + uid);
        // Called directly, as the confirm dialog would; the loop then waits until the entry leaves
        // the live list.
        fragment.deleteResourceRemote(shown); // the dialog's Delete
        for (long end = System.nanoTime() + 60_000_000_000L; fragment.resourceList.contains(shown) && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ResSubjectFragment last = reopen(uid);
        // Once Left is listed the server's response is in, so the checks below see the full remote
        // state.
        assertNotNull(listed(last.resourceList, "Left " + uid)); // the server's list has come
        for (Resource r : last.resourceList) assertTrue(!ResourceHelper.getFolderInfo(r).getFolderName().equals("Maths " + uid));
        // The folder moved into Maths is gone as well, so deleting a folder removes its contents.
        assertEquals(null, ResourceTreeManager.getInstance().findResource("100000017", reading.getKey()));
    }

    /** A folder forwarded into a chat (its page's forward button): the receiver's tap opens it, listing the folders in it. */
    @Test
    public void aForwardedFolderOpensWithItsFoldersForTheReceiver() throws Exception {
        String uid = start();
        make("Reading " + uid, -1L);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ResSubjectActivity.class).putExtra("toolBar", 1);
        ResSubjectActivity list = Robolectric.buildActivity(ResSubjectActivity.class, open).setup().get();
        ResSubjectFragment fragment = (ResSubjectFragment) list.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        Resource reading = listed(fragment.resourceList, "Reading " + uid);
        // Week 1 is created inside Reading by passing Reading's cfid as the parent id.
        make("Week 1", ResourceHelper.getFolderInfo(reading).getCfid());

        // Setting currentFolder makes forwardFolder forward Reading; the started intent carries
        // its SourceData.
        fragment.currentFolder = reading; // the folder's page, whose forward button is toolbar_right_action2
        fragment.forwardFolder();
        SourceData forwarded = shadowOf(list).getNextStartedActivity().getParcelableExtra("sourceData");
        // Builds a text message whose "attachment" attribute is the Gson JSON of the attachment
        // made from that SourceData.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT); // as AttachmentMessageSender sends it
        message.setAttribute("attachment", new JSONObject(GsonHolder.gson().toJson(
                ForwardAttachmentFactory.createAttachmentFromSourceData(list, forwarded))));

        // Switches to a fresh user, who plays the receiver.
        signIn();
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentViewLayout layout = new AttachmentViewLayout(chat);
        // The attachment parsed back from the message is shown in the layout, and a tap on it must
        // start BuildSubjectFolderActivity.
        layout.setAttachmentList(List.of(ChatRecordManager.parseAttachment(message)));
        layout.getAttachmentView(0).performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(BuildSubjectFolderActivity.class.getName(), opened.getComponent().getClassName());
        BuildSubjectFolderActivity page = Robolectric.buildActivity(BuildSubjectFolderActivity.class, opened).setup().get();
        BuildSubjectFolderFragment folder = (BuildSubjectFolderFragment) page.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        assertNotNull(listed(folder.resourceList, "Week 1")); // apps.app.example shareFolder
        // The receiver's page must list Week 1 and nothing else.
        assertTrue(folder.resourceList.size() == 1);
    }
}
