package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActionHandler;
import com.elnoren.mobile.resource.ResourceActions;
import com.elnoren.mobile.resource.ResourceFolderEditorActivity;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.ResourceJsonParser;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceSearchActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.database.DatabaseManager;
import app.database.DbConfig;
import app.resource.db.ResourceDao;
import study.FollowTest;

/** My collections' folders: the server keeps the folder made and what is done to it, and the collections' sync brings it back once the device lost it. */
@RunWith(RobolectricTestRunner.class)
public class CollectionFolderTest {

    private String uid;

    /** A signed-in account of its own, on a device whose collections are empty. */
    private void signIn() {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        uid = String.valueOf(System.nanoTime());
        account.setUid(uid);
        account.setPuid(uid);
        AccountManager.getInstance().account = account;
        DatabaseManager.instance2 = null; // each test has its own application
        ResourceDao.instance = null;
        DbConfig.initDatabases(RuntimeEnvironment.getApplication());
    }

    /** Makes a folder at the top of My collections with the New folder screen; its name takes 16 characters. */
    private String makeFolder(String word) throws Exception {
        String name = word + " " + uid.substring(uid.length() - 6);
        Intent create = new Intent(RuntimeEnvironment.getApplication(), ResourceFolderEditorActivity.class)
                .putExtra(ResourceFolderEditorActivity.OPTION_KEY, ResourceFolderEditorActivity.OPTION_CREATE)
                .putExtra(ResourceFolderEditorActivity.PARENT_FOLDER_KEY, ""); // the root, as My collections opens it
        ResourceFolderEditorActivity editor = Robolectric.buildActivity(ResourceFolderEditorActivity.class, create).setup().get();
        ((EditText) editor.findViewById(R.id.et_name)).setText(name);
        editor.toolbar.getRightAction().performClick();
        FollowTest.await(() -> editor.isFinishing());
        return name;
    }

    /** The collections as the server lists them, on a device that lost its own (a full sync); or only what changed (since the last sync). */
    private List<Resource> sync(boolean full) throws Exception {
        if (full) {
            ResourceDao.getInstance(RuntimeEnvironment.getApplication()).deleteByOwner(uid);
            RuntimeEnvironment.getApplication().getSharedPreferences("resource_timestamp", Context.MODE_PRIVATE).edit().clear().commit();
        }
        AtomicBoolean synced = new AtomicBoolean();
        ResourceManager.getInstanceFor(RuntimeEnvironment.getApplication()).syncMemoryResources(RuntimeEnvironment.getApplication(), new ResourceManager.MemorySyncCallback() {
            public void onBegin() {
            }

            public void onResult(boolean status, String s) {
                synced.set(status);
            }
        });
        await(synced);
        return ResourceDao.getInstance(RuntimeEnvironment.getApplication()).queryAll(uid);
    }

    private static void await(AtomicBoolean done) throws Exception {
        FollowTest.await(() -> done.get());
        assertTrue(done.get());
    }

    private static Resource folder(List<Resource> resources, String name) {
        for (Resource r : resources) {
            if ("100000017".equals(r.getCataid()) && name.equals(ResourceHelper.getFolderInfo(r).getFolderName())) return r;
        }
        return null;
    }

    @Test
    public void aFolderMadeComesBackWithTheCollections() throws Exception {
        signIn();
        String name = makeFolder("Reading");
        assertNotNull(folder(sync(true), name));
    }

    /** Swiping a collection: Stick pins it, Move files it in another folder, Delete removes a folder with what it holds; the server keeps each. */
    @Test
    public void stickMoveAndDeleteAreKept() throws Exception {
        signIn();
        String reading = makeFolder("Reading"), maths = makeFolder("Maths");
        List<Resource> all = sync(true);
        Resource outer = folder(all, reading), inner = folder(all, maths);

        AtomicBoolean stuck = new AtomicBoolean();
        ResourceActionHandler actions = new ResourceActionHandler(); // the swipe buttons' handler
        actions.updateTopsign(RuntimeEnvironment.getApplication(), uid, inner, 1, new ResourceActionHandler.ResourceActionCallback() {
            public void onRequestSent(String u, Resource target, int topSign) {
            }

            public void onResult(boolean status, String message, String u, Resource target, int topSign) {
                stuck.set(status);
            }
        });
        await(stuck);
        AtomicBoolean moved = new AtomicBoolean();
        actions.addToFolder(RuntimeEnvironment.getApplication(), inner, outer, new ResourceManager.ResultCallback2() {
            public void onStart() {
            }

            public void onResult(Result result) {
                moved.set(result.getStatus() == 1);
            }
        });
        await(moved);
        inner = folder(sync(true), maths);
        assertEquals(1, inner.getTopsign());
        assertEquals(outer.getKey(), String.valueOf(inner.getCfid()));

        AtomicBoolean deleted = new AtomicBoolean();
        ResourceActions.deleteResourcesFromServer(RuntimeEnvironment.getApplication(), List.of(outer), new ResourceActions.CopyCallback() {
            public void onStart() {
            }

            public void onResult(Result result) {
                deleted.set(result.getStatus() == 1);
            }
        });
        await(deleted);
        sync(false);
        assertNull(folder(sync(true), reading));
        assertNull(folder(ResourceDao.getInstance(RuntimeEnvironment.getApplication()).queryAll(uid), maths));
    }

    /** Rename opened on a folder the device's tree doesn't hold (not synced yet) shows the editor, its name empty. */
    @Test
    public void renameOfAFolderNotOnTheDeviceOpens() throws Exception {
        signIn();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ResourceFolderEditorActivity.class)
                .putExtra(ResourceFolderEditorActivity.OPTION_KEY, ResourceFolderEditorActivity.OPTION_EDIT)
                .putExtra(ResourceFolderEditorActivity.EDIT_FOLDER_KEY, "424242");
        ResourceFolderEditorActivity editor = Robolectric.buildActivity(ResourceFolderEditorActivity.class, edit).setup().get();
        assertEquals("", ((EditText) editor.findViewById(R.id.et_name)).getText().toString());
    }

    /** The collections' list as the server sends it is read whole, an entry without content too. */
    @Test
    public void aListedEntryWithoutContentIsRead() {
        List<Resource> read = new java.util.ArrayList<>();
        int result = ResourceJsonParser.parseResourceList("{\"result\":1,\"channelList\":[{\"cataid\":\"100000001\",\"key\":\"a1\"},"
                + "{\"cataid\":\"100000017\",\"key\":\"7\",\"content\":{\"folderName\":\"Maths\"}}]}", read);
        assertEquals(1, result);
        assertEquals(2, read.size());
        assertEquals("a1", read.get(0).getKey());
    }

    /** My collections' Search lists the collections whose name holds the words typed, as the user types them. */
    @Test
    public void searchListsTheCollectionsNamed() throws Exception {
        signIn();
        String reading = makeFolder("Reading"), maths = makeFolder("Maths");
        sync(true);
        ResourceSearchActivity search = Robolectric.buildActivity(ResourceSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("rea");
        String shown = "";
        for (long end = System.nanoTime() + 60_000_000_000L; !shown.contains(reading) && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            shown = texts(search.resourceFragment.getView());
        }
        assertTrue(shown.contains(reading));
        assertFalse(shown.contains(maths));
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }
}
