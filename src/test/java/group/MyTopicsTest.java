/*
 * Signs in through the login screen, then makes a group and posts a topic in it by calling the
 * group server directly. A page's protocol call carrying the group's bbsid is run on a plain
 * activity. The intent it starts is used to build the My topics page, and the test waits for its
 * overall fragment to load topics. It checks the first topic's title and that the fragment sits in
 * the page's frame container.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.topic.UsersTopicTabActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.webapp.jsprotocal.group.MyTopicListProtocol;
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
 * A page's CLIENT_OPEN_MY_TOPIC_LIST with a group's bbsid opens My topics (UsersTopicTabActivity), which puts its list
 * in its layout's container and lists the topic the user posted in that group.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTopicsTest {

    @Test
    public void myTopicsListsTheTopicIPostedInTheGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // The singleton is cleared first, so no manager from an earlier test is still in place
        // when the new one is created.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("myra");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes asynchronously; once the account's name matches the typed one, the puid
        // read next is the signed-in user's.
        FollowTest.await(() -> "myra".equals(manager.getAccount().getUname()));
        String me = manager.getAccount().getPuid();
        JSONObject group = new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl(me, "Readers", 0, 1, "0", ""))).getJSONObject("data");
        // The title is URL-encoded so that its space survives in the query string.
        HttpHelper.getText("https://group.example/apis/group/addTopic?puid=" + me + "&circleId=" + group.getString("id") + "&topicTitle=" + URLEncoder.encode("Reading list", "UTF-8"));

        Activity web = Robolectric.buildActivity(Activity.class).setup().get(); // the page's screen
        // The protocol takes JSON text holding only the bbsid, and starts the next activity from
        // the host, which is read back below.
        new MyTopicListProtocol(web, null).execute("{\"bbsid\":\"" + group.getString("bbsid") + "\"}");
        Intent opened = shadowOf(web).getNextStartedActivity();
        UsersTopicTabActivity page = Robolectric.buildActivity(UsersTopicTabActivity.class, opened).setup().get();
        // overallFragment is null until the page creates it, so it is checked before its topics
        // are read.
        FollowTest.await(() -> page.overallFragment != null && !page.overallFragment.topics.isEmpty());
        assertEquals("Reading list", page.overallFragment.topics.get(0).getTitle());
        assertEquals(page.overallFragment, page.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context));
    }
}
