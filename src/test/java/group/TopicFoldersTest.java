/*
 * Runs the topic folder flow end to end under Robolectric. A signed-in user's group gets one
 * posted topic. The topic list page's menu starts the folder editor, and the editor's result is
 * delivered back to the page by hand. The topic's move screen then picks the new folder, and the
 * folder's row opens a page whose list must hold the topic. Robolectric records each started
 * activity on the list activity's shadow instead of launching it, so the test builds each one from
 * that recorded intent. The package-visible signedInWithGroup helper signs in through the real
 * login screen and creates the group with an HTTP call.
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
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.group.topic.TopicFolderListFragment;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.sso.HttpHelper;
import study.FollowTest;

/** Topic folders on a group's page: its manager makes one from the menu, moves a topic into it, and the folder's page lists it. */
@RunWith(RobolectricTestRunner.class)
public class TopicFoldersTest {

    @Test
    public void aTopicMovedIntoANewFolderIsListedThere() throws Exception {
        Group group = signedInWithGroup("lena");
        GroupPageTest.post(group, "Reading list");
        ActivityController<TopicListActivity> controller = GroupPageTest.open(group);
        TopicSubListFragment page = controller.get().fragment;
        // Loading is asynchronous, and later steps index topics.get(0), so the test waits until
        // the posted topic is in the page's list.
        FollowTest.await(() -> !page.topics.isEmpty());

        page.onMenuItemSelected(TopicSubListFragment.createFolderLabel); // the menu's New folder
        // The recorded intent serves twice: to build the editor and, below, as the request key
        // that receiveResult matches.
        Intent editorIntent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        TopicCreateFolderActivity editor = Robolectric.buildActivity(TopicCreateFolderActivity.class, editorIntent).setup().get();
        ((EditText) editor.findViewById(R.id.editGroupName)).setText("Week 1");
        editor.findViewById(R.id.btnRight).performClick();
        // Saving goes through the server, so the editor finishes only afterwards; by then its
        // result code and result intent are set.
        FollowTest.await(() -> editor.isFinishing());
        // Handing the editor's result back to the list activity is what leads the page to hold the
        // new folder; without it page.folders stays empty and the wait below times out.
        shadowOf(controller.get()).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        FollowTest.await(() -> !page.folders.isEmpty());
        assertEquals("Week 1", page.folders.get(0).getName());

        page.openTopicFolderList(page.topics.get(0)); // the topic's Move
        Intent moveIntent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        TopicFolderListActivity move = Robolectric.buildActivity(TopicFolderListActivity.class, moveIntent).setup().get();
        TopicFolderListFragment choices = move.listFragment;
        // Two entries are needed because index 0 is the root folder and index 1 is the folder just
        // made.
        FollowTest.await(() -> choices.folderItems.size() >= 2);
        TopicFolder week = choices.folderItems.get(1); // under the top ("Root folder")
        assertEquals("Week 1", week.getName());
        // Calls the adapter's selection callback directly, the same one a tap on the row runs; the
        // move request is sent and the screen finishes when it is done.
        choices.adapter.listener.onFolderSelected(week);
        FollowTest.await(() -> move.isFinishing());

        // The view argument is null; only the folder is passed, as the row's click would pass it.
        page.folderItemListener.onFolderClick(page.folders.get(0), null); // the folder's row
        // The folder page is started without a result request, so it is read with
        // getNextStartedActivity rather than the for-result variant.
        Intent folderIntent = shadowOf(controller.get()).getNextStartedActivity();
        TopicListInFolderActivity folderPage = Robolectric.buildActivity(TopicListInFolderActivity.class, folderIntent).setup().get();
        // The cast relies on the folder page's first fragment being a topic list fragment.
        TopicSubListFragment inFolder = (TopicSubListFragment) folderPage.getSupportFragmentManager().getFragments().get(0);
        FollowTest.await(() -> !inFolder.topics.isEmpty());
        assertEquals("Reading list", inFolder.topics.get(0).getTitle());
        controller.pause().stop().destroy();
    }

    /** A user signed in through the sign-in page (the stand-in knows the session), with a group made. */
    static Group signedInWithGroup(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clears the shared instance so that createInstanceWith builds a new manager for this
        // application instead of keeping one left from an earlier test.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Sign-in completes off the main thread, so the test polls until the account holds the
        // typed user name.
        FollowTest.await(() -> name.equals(manager.getAccount().getUname()));
        String me = manager.getAccount().getPuid();
        // Creates a group named "Readers" on the server for the signed-in puid and reads its id
        // and bbsid from the answer's "data" object.
        JSONObject data = new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl(me, "Readers", 0, 1, "0", ""))).getJSONObject("data");
        Group group = new Group();
        group.setId(data.getString("id"));
        group.setBbsid(data.getString("bbsid"));
        // The name is set locally to match the request, because only the ids are read back from
        // the answer.
        group.setName("Readers");
        return group;
    }
}
