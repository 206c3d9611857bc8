/*
 * Checks the system-apps screen for a new user and then moves one app out with the edit screen.
 * The account and database singletons are reset before the screen is built, so it reads this
 * test's store. The edit screen is built on its own, so its result is handed to the list by
 * calling onActivityResult directly. The test then waits for the store written on a worker thread
 * and checks that a newly opened screen agrees. A second test opens the editor with no resource
 * and taps its folder.
 */
package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.SystemAppActivity;
import com.elnoren.mobile.resource.ui.SystemAppEditActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.database.DatabaseManager;
import app.database.DbConfig;
import app.resource.db.ResourceSystemAppDao;
import study.FollowTest;

/** The system apps: a new user gets the four (Bookmarks, My courses, the sync drive, Download centre); one moved out with its editor is no longer listed. */
@RunWith(RobolectricTestRunner.class)
public class SystemAppTest {

    /**
     * The screen loads its resources asynchronously, so it is returned only after FollowTest.await
     * has seen the list become non-empty.
     */
    private static SystemAppActivity open() throws Exception {
        SystemAppActivity apps = Robolectric.buildActivity(SystemAppActivity.class).setup().get();
        FollowTest.await(() -> !apps.resources.isEmpty());
        return apps;
    }

    @Test
    public void anAppMovedOutIsNoLongerListed() throws Exception {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        account.setUid(String.valueOf(System.nanoTime()));
        account.setPuid(account.getUid());
        AccountManager.getInstance().account = account;
        DatabaseManager.instance2 = null; // each test has its own application
        // The DAO singleton is cleared with the database manager so it is built again against this
        // test's databases.
        ResourceSystemAppDao.instance = null;
        DbConfig.initDatabases(RuntimeEnvironment.getApplication());

        SystemAppActivity apps = open();
        assertEquals(4, apps.resources.size());
        Resource bookmarks = apps.resources.get(0);
        // The first resource is the Bookmarks app: its parsed AppInfo name must equal the app's
        // localized Bookmarks string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bookCollections_Bookmarks), ((AppInfo) ResourceClassBridge.parseContentByCataid(bookmarks)).getName());

        // the Move button's editor: tapping the folder moves the app out of the list
        ActivityController<SystemAppEditActivity> edit = Robolectric.buildActivity(SystemAppEditActivity.class,
                new Intent(apps, SystemAppEditActivity.class).putExtra("resource", bookmarks)).setup();
        edit.get().findViewById(R.id.llFolder).performClick();
        ShadowActivity shadow = shadowOf(edit.get());
        // The edit screen was not started for a result by apps, so the result it set on the folder
        // tap is read from its shadow and passed on by hand.
        apps.onActivityResult(SystemAppActivity.EDIT_REQUEST_CODE, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(3, apps.resources.size());

        // The test expects the store to hold three rows with cfid 0 for this user, the same count
        // as the apps still listed.
        FollowTest.await(() -> apps.resourceStore.queryByUser(account.getUid()).stream().filter(r -> r.getCfid() == 0).count() == 3); // stored on a worker thread
        // A newly built screen reads the store, so three here shows the move was saved and not
        // only applied in memory.
        assertEquals(3, open().resources.size());
    }

    @Test
    public void theEditorOpenedWithoutAnAppClosesOnItsFolderTap() {
        // Built with no intent extras, so the editor has no app to move.
        SystemAppEditActivity edit = Robolectric.buildActivity(SystemAppEditActivity.class).setup().get();
        edit.findViewById(R.id.llFolder).performClick();
        assertTrue(edit.isFinishing());
    }
}
