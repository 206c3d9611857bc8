/*
 * Checks a folder row's swipe actions on the home groups screen after signing in and creating two
 * folders over HTTP. Top is called on the second folder and the list is awaited until that folder
 * comes first. Delete is then requested on the other folder, and the test checks that the server's
 * joined circles no longer contain it. The await helper here is also used by GroupFolderPageTest
 * to read folder rows from the adapter.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.branch.HomeGroupFragment;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.sso.HttpHelper;

/** A folder row's swipe buttons: Top pins the folder over the others, Delete takes an empty folder off the server. */
@RunWith(RobolectricTestRunner.class)
public class GroupFolderSwipeTest {

    @Test
    public void topPinsAFolderFirstAndDeleteRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("fay");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick(); // the stand-in's session is hers, whoever signed in before
        GroupFolderPageTest.idleUntil(() -> "fay".equals(manager.getAccount().getUname()));
        String me = manager.getAccount().getPuid();
        // Each folder is created by appending its name to this URL.
        String folders = "https://circle.app.example/apis/circle_folder/addCircleFolder?puid=" + me + "&name=";
        HttpHelper.getText(folders + "Work");
        HttpHelper.getText(folders + "Home");

        ActivityController<HomeGroupContainerActivity> screen = Robolectric.buildActivity(HomeGroupContainerActivity.class).setup();
        HomeGroupFragment list = screen.get().fragment;
        // Before any pin, Work, the folder created first, is the first row.
        List<Group> rows = await(list, r -> r.size() == 2);
        assertEquals("Work", rows.get(0).getName());

        list.groupActionListener.onTopGroup(rows.get(1)); // Home's Top
        // The wait needs both rows and a top flag of 1 on the first, so it does not stop on the
        // list as it stood before the pin took effect.
        rows = await(list, r -> r.size() == 2 && r.get(0).getTop() == 1);
        assertEquals("Home", rows.get(0).getName());
        // The folder that was pushed down is not pinned.
        assertEquals(0, rows.get(1).getTop());

        // Calls the delete request directly, the call the confirm dialog makes.
        list.requestDeleteFolder(rows.get(1)); // Work's Delete, as its confirm dialog sends it
        await(list, r -> r.size() == 1);
        // The deleted folder must also be gone from the server's list of joined circles, not only
        // from the screen.
        assertFalse(HttpHelper.getText("https://group.example/apis/group/myJoinedCircles?uid=" + me + "").contains("Work"));
        screen.pause().stop().destroy();
    }

    /**
     * Starts from an empty list and tests it first, so a condition that accepts an empty list
     * returns at once. Otherwise each round, for up to 60 seconds, sleeps 25 ms, runs the main
     * looper's pending work and rebuilds the list of folder rows from the adapter. The list is
     * rebuilt from scratch each round, so rows from an earlier round never stay in it.
     */
    static List<Group> await(HomeGroupFragment list, Predicate<List<Group>> done) throws InterruptedException {
        List<Group> rows = new ArrayList<>();
        for (long end = System.nanoTime() + 60_000_000_000L; !done.test(rows) && System.nanoTime() < end; ) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            rows = new ArrayList<>();
            for (int p = 0; p < list.adapter.getCount(); p++) {
                if (list.adapter.getItemViewType(p) == 1) rows.add((Group) list.adapter.getItem(p)); // ViewType.FOLDER
            }
        }
        // If the deadline passes, the test fails here on the last list read.
        assertEquals(true, done.test(rows));
        return rows;
    }
}
