/*
 * Covers the subject-folder screen in its create and rename modes against the local subject store.
 * The test installs a fresh account and rebuilds the database singletons. It creates a folder
 * under the root from a padded name and finds it among the user's stored resources by catalogue
 * id. It then reopens the screen in rename mode with that folder's key, id and name, and checks
 * both the result intent and the updated stored content. The rename half needs the key produced by
 * the create half, so the two run in that order.
 */
package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.SubjectFolderCreatorActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.database.DatabaseManager;
import app.database.DbConfig;
import app.resource.db.SubjectResourceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/**
 * The subject list's folder screen: a folder made under the root is stored with the server's key and name,
 * and renaming it hands the new name back to the list and updates the stored folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectFolderCreatorTest {

    /**
     * Builds the screen from the given intent, types the name and presses the right toolbar
     * button. It then waits until the activity is finishing, which marks the save as done, and
     * returns the activity so its result can be read.
     */
    private static Activity submit(Intent intent, String name) throws Exception {
        Activity activity = Robolectric.buildActivity(SubjectFolderCreatorActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        activity.findViewById(R.id.btnRight).performClick();
        FollowTest.await(() -> activity.isFinishing());
        return activity;
    }

    @Test
    public void folderIsCreatedUnderTheRootAndRenamed() throws Exception {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        String uid = String.valueOf(System.nanoTime());
        account.setUid(uid);
        account.setPuid(uid);
        AccountManager.getInstance().account = account;
        // Both singletons are cleared so that initDatabases and getInstance bind to this test's
        // application instead of keeping instances from an earlier test.
        DatabaseManager.instance2 = null; // each test has its own application
        SubjectResourceDao.instance = null;
        DbConfig.initDatabases(RuntimeEnvironment.getApplication()); // as the application does at start
        SubjectResourceDao dao = SubjectResourceDao.getInstance(RuntimeEnvironment.getApplication());

        Intent create = new Intent(RuntimeEnvironment.getApplication(), SubjectFolderCreatorActivity.class);
        create.putExtra("folderId", -1L);
        // The name carries leading and trailing spaces; the folder-name assertion below expects
        // the stored name trimmed to "Reading plans".
        Activity created = submit(create, "  Reading plans ");
        assertEquals(Activity.RESULT_OK, shadowOf(created).getResultCode());
        Resource stored = null;
        // Scans the new user's rows for the subject catalogue id; with a fresh uid only this
        // test's folder can match, and a later match would replace an earlier one.
        for (Resource r : dao.listByUser(uid)) {
            if ("100000017".equals(r.getCataid())) stored = r;
        }
        assertNotNull(stored);
        FolderInfo folder = ResourceClassBridge.resourceToFolderInfo(stored);
        assertEquals("Reading plans", folder.getFolderName());
        // A cfid of -1 records that the folder sits at the root it was created in.
        assertEquals(-1L, stored.getCfid());

        Intent rename = new Intent(RuntimeEnvironment.getApplication(), SubjectFolderCreatorActivity.class);
        // Operation 1 selects rename mode; the key, id, current name and parent id identify the
        // existing folder.
        rename.putExtra("operation", 1);
        rename.putExtra("folderKey", stored.getKey());
        rename.putExtra("folderId", folder.getCfid());
        rename.putExtra("folderName", folder.getFolderName());
        rename.putExtra("parentFolderId", -1L);
        Activity renamed = submit(rename, "Term reading");
        assertEquals(Activity.RESULT_OK, shadowOf(renamed).getResultCode());
        assertEquals(stored.getKey(), shadowOf(renamed).getResultIntent().getStringExtra("folderKey"));
        assertEquals("Term reading", shadowOf(renamed).getResultIntent().getStringExtra("folderName"));
        // Re-reads the row by user, catalogue id and key; the new name must appear in its stored
        // content string, shown as the failure message.
        Resource again = dao.findByKey(uid, "100000017", stored.getKey());
        assertTrue(again.getContent(), again.getContent().contains("Term reading"));
    }
}
