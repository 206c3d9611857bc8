/*
 * Two tests of group folders, each of which signs in, creates data over HTTP and then drives the
 * home groups screen. The first moves a group with one topic into a folder, opens the folder's row
 * and checks that the folder page lists a heading entry and then that topic. The second opens the
 * list editor with one group and one folder and checks that dropping the group onto the folder
 * leaves the order as it was. Folder rows are collected through GroupFolderSwipeTest.await, and
 * other waits go through idleUntil.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.branch.GroupListEditorActivity;
import com.elnoren.mobile.group.branch.GroupListFragment;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.HomeGroupFragment;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.List;

import app.group.topic.GroupManager2;
import app.sso.HttpHelper;
import study.FollowTest;

/** A folder's page (GroupListActivity, opened from its row) lists the groups moved into it and, under them, their newest topics. */
@RunWith(RobolectricTestRunner.class)
public class GroupFolderPageTest {

    @Test
    public void aFolderPageListsTheTopicsOfTheGroupsInIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clears the static manager before building one with the certification delegate for this
        // sign-in.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("gwen");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> "gwen".equals(manager.getAccount().getUname()));
        String me = manager.getAccount().getPuid();
        // The data.id of the addCircle response is the group id used for the topic and for the
        // move.
        String group = new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl(me, "Readers", 0, 1, "0", ""))).getJSONObject("data").getString("id");
        HttpHelper.getText("https://group.example/apis/group/addTopic?puid=" + me + "&circleId=" + group + "&topicTitle=" + URLEncoder.encode("Week two", "UTF-8"));
        // Creating the folder returns its id in data.id, which becomes the target of the move.
        String folder = new JSONObject(HttpHelper.getText("https://circle.app.example/apis/circle_folder/addCircleFolder?puid=" + me + "&name=Work")).getJSONObject("data").getString("id");
        boolean[] moved = new boolean[1];
        // The observer ORs each result in, so once a success is seen, a later null or failed
        // emission cannot clear it.
        GroupManager2.getInstance().moveGroupsToFolder(me, group, "", folder).observeForever(r -> moved[0] |= r != null && r.isSuccess());
        idleUntil(() -> moved[0]);

        HomeGroupContainerActivity groups = Robolectric.buildActivity(HomeGroupContainerActivity.class).setup().get();
        HomeGroupFragment list = groups.fragment;
        // Only folder-type rows are collected, and with Readers moved into Work the screen has
        // exactly one.
        List<Group> rows = GroupFolderSwipeTest.await(list, r -> r.size() == 1);
        // Opening the row starts GroupListActivity. Its intent is recorded and then used to build
        // the page.
        GroupUtils.openGroupList(groups, rows.get(0)); // the folder row's tap
        Intent opened = shadowOf(groups).getNextStartedActivity();
        // The page's fragment is taken as the first fragment held by the activity's support
        // fragment manager.
        GroupListFragment page = (GroupListFragment) Robolectric.buildActivity(GroupListActivity.class, opened).setup().get()
                .getSupportFragmentManager().getFragments().get(0);
        // More than one entry is needed, because entry 0 is the heading.
        idleUntil(() -> page.dynamicList.size() > 1);
        // a heading entry first, then the topic of the group in the folder
        assertEquals("Week two", page.dynamicList.get(1).getTopic().getTitle());
        // The topic carries the name of the group it came from, which is the group that was moved
        // into the folder.
        assertEquals("Readers", page.dynamicList.get(1).getTopic().getCircleName());
    }

    @Test
    public void aDragInTheEditListWithNoPinnedRowLeavesItsRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("hal");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> "hal".equals(manager.getAccount().getUname()));
        String me = manager.getAccount().getPuid();
        // Creates one group and one folder, so the editor shows two rows.
        HttpHelper.getText(ApiUrls.buildAddCircleUrl(me, "Readers", 0, 1, "0", ""));
        HttpHelper.getText("https://circle.app.example/apis/circle_folder/addCircleFolder?puid=" + me + "&name=Work");

        HomeGroupContainerActivity groups = Robolectric.buildActivity(HomeGroupContainerActivity.class).setup().get();
        HomeGroupFragment list = groups.fragment;
        GroupFolderSwipeTest.await(list, r -> r.size() == 1);
        // The editor opens through a started activity, which is built from the recorded intent.
        list.openGroupEditor(1); // the + menu's Edit list
        GroupListEditorActivity editor = Robolectric.buildActivity(GroupListEditorActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        // Rows load after setup, so the test waits until both are present.
        idleUntil(() -> editor.displayGroups.size() == 2);
        assertEquals("Work", editor.displayGroups.get(0).getName());
        // Moves position 1 onto position 0 the way the list reports a drop, and with no pinned row
        // the order stays the same.
        editor.drop(1, 0); // Readers dragged over Work, as the list hands the drop
        assertEquals("Work", editor.displayGroups.get(0).getName());
    }

    /**
     * Shared wait used by the group tests. It passes the condition straight to FollowTest.await.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
    }
}
