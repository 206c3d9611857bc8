/*
 * Drives the group list end to end under Robolectric: it signs in through the login screen, then
 * creates three groups over HTTP, two for the signed-in account and one for another id. It quits
 * one of its own groups from that group's row and checks both the adapter and the server. The
 * static await helper polls the fragment's adapter and idles the main looper between checks. The
 * test uses it twice, once for the first load and once after the quit.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.branch.GroupListAdapter;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.sso.HttpHelper;

/** A group row's Quit: for the group's maker, Exit in the dialog dismisses the group; the server keeps it for no one. */
@RunWith(RobolectricTestRunner.class)
public class QuitGroupTest {

    @Test
    public void theMakersQuitDismissesTheGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clearing the static instance first lets createInstanceWith build a new manager rather
        // than reuse one set by an earlier test in the same JVM.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("quin");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Sign-in completes asynchronously. The wait ends once the manager's account carries the
        // typed user name, and the puid read on the next line is only meaningful after that.
        GroupFolderPageTest.idleUntil(() -> "quin".equals(manager.getAccount().getUname()));
        String me = manager.getAccount().getPuid();
        HttpHelper.getText(ApiUrls.buildAddCircleUrl(me, "Readers", 0, 1, "0", ""));
        HttpHelper.getText(ApiUrls.buildAddCircleUrl(me, "Poets", 0, 1, "0", ""));
        // The third group is made for a different id. Its id is read from the response's data
        // object so that the creator-only quit can be tried on it just below.
        String hikersId = new org.json.JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl("6099995", "Hikers", 0, 1, "0", "")))
                .getJSONObject("data").getString("id");
        // another's group is not dismissed by one who didn't make it
        assertTrue(HttpHelper.getText("https://circle.app.example/apis/cmem/quitCircle2Creater?puid=" + me + "&circleId=" + hikersId)
                .contains("\"result\":0"));

        ActivityController<HomeGroupContainerActivity> screen = Robolectric.buildActivity(HomeGroupContainerActivity.class).setup();
        HomeGroupFragment list = screen.get().fragment;
        // Only the two groups made by the signed-in account are expected as rows. The other id's
        // group must not appear.
        List<Group> rows = await(list, r -> r.size() == 2);
        // Row order is not assumed, so the Readers group is picked by name from whichever of the
        // two positions holds it.
        Group readers = rows.get(0).getName().equals("Readers") ? rows.get(0) : rows.get(1);
        list.groupActionListener.onQuitGroup(readers); // its swipe button
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOk).performClick(); // Exit
        // After Exit the list must shrink to one row holding the remaining group. The server query
        // that follows shows the removal was not only local.
        rows = await(list, r -> r.size() == 1);
        assertEquals("Poets", rows.get(0).getName());
        assertTrue(!HttpHelper.getText("https://group.example/apis/group/myJoinedCircles?uid=" + me).contains("Readers"));
        // Runs the activity through the rest of its lifecycle so it does not linger into later
        // tests.
        screen.pause().stop().destroy();
    }

    /**
     * Polls for up to 60 seconds (60_000_000_000 ns). Each pass sleeps 25 ms, drains the main
     * looper so queued callbacks run, and rebuilds the list from adapter positions whose view type
     * is GROUP, skipping every other row kind. The first check runs on an empty list, so a
     * predicate such as size() == 0 would pass at once. The closing assertion fails the test on
     * timeout instead of returning a partial list.
     */
    static List<Group> await(HomeGroupFragment list, Predicate<List<Group>> done) throws InterruptedException {
        List<Group> rows = new ArrayList<>();
        for (long end = System.nanoTime() + 60_000_000_000L; !done.test(rows) && System.nanoTime() < end; ) {
            Thread.sleep(25);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            rows = new ArrayList<>();
            for (int p = 0; p < list.adapter.getCount(); p++) {
                if (list.adapter.getItemViewType(p) == GroupListAdapter.ViewType.GROUP.ordinal()) rows.add((Group) list.adapter.getItem(p));
            }
        }
        assertEquals(true, done.test(rows));
        return rows;
    }
}
