/*
 * Signs in through the login page and uses the signed-in puid to create a group and a topic over
 * HTTP. It then runs the protocol from a plain activity and builds the screen from the intent that
 * the protocol started. The order matters: the account must exist before the group is created, and
 * the topic must exist before the list is loaded.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.ui.FlowerDynamicListFragment;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.webapp.jsprotocal.group.AboutUserTopicsProtocol;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import app.sso.HttpHelper;
import study.FollowTest;

/**
 * A page's CLIENT_OPEN_ABOUTUSER_TOPICS opens the person's topics page (FlowerDynamicListFragment), which lists the topic
 * they posted in their group, its list given room on the screen under the title bar.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUserTopicsTest {

    @Test
    public void aPersonsTopicsPageListsTheirTopic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clears the static manager before one is built with the certification delegate, so the
        // login page signs into this manager.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("tess");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The login click returns before sign-in finishes, so the test polls until the account's
        // user name is tess.
        FollowTest.await(() -> "tess".equals(manager.getAccount().getUname()));
        String me = manager.getAccount().getPuid();
        // The id from the data object of the addCircle response is the group that the topic is
        // posted into.
        String group = new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl(me, "Readers", 0, 1, "0", ""))).getJSONObject("data").getString("id");
        // The topic title is URL-encoded because it contains a space.
        HttpHelper.getText("https://group.example/apis/group/addTopic?puid=" + me + "&circleId=" + group + "&topicTitle=" + URLEncoder.encode("Reading list", "UTF-8"));

        Activity web = Robolectric.buildActivity(Activity.class).setup().get(); // the page's screen
        // The puid is sent as a bare JSON number, not a quoted string.
        new AboutUserTopicsProtocol(web, null).execute("{\"puid\":" + me + ",\"realname\":\"tess\"}");
        // The protocol only starts an activity. The test takes the recorded intent and builds that
        // page itself.
        Intent opened = shadowOf(web).getNextStartedActivity();
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, opened).setup().get();
        FlowerDynamicListFragment topics = (FlowerDynamicListFragment) page.fragment;
        // The topics load after setup, so the test waits for a non-empty list before reading the
        // first entry.
        FollowTest.await(() -> topics.dynamicList != null && !topics.dynamicList.isEmpty());
        assertEquals("Reading list", ((DynamicDataInfo) topics.dynamicList.get(0)).getTopic().getTitle());
        // A height above zero is reached only after layout, and it shows the list has room below
        // the title bar.
        FollowTest.await(() -> topics.listView.getHeight() > 0);
        assertTrue(topics.listView.getHeight() > 0);
    }
}
