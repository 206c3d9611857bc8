/*
 * Drives the web viewer's JavaScript bridge to post a follow-list notification, then checks that
 * the bridge starts PersonAttentionActivity with the right title and list. The call helper builds
 * a WebAppViewerActivity and takes the bridge object registered on its WebView. It posts the
 * protocol with a JSON payload carrying the puid, idles the main looper and sets up whatever
 * activity the viewer started. The test first makes one account follow another through
 * ValidateFriendActivity. It then opens the following list as the follower, and the fans list as
 * the followed account.
 */
package study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.PersonAttentionActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A web page's profile opens the follow lists (CLIENT_OPEN_ABOUTUSER_FOCUS, CLIENT_OPEN_ABOUTUSER_FOCUSON with the
 * person's puid): for the signed-in account the page (PersonAttentionActivity) is "whom I follow" or "my fans" and lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowListFromWebTest {

    /**
     * Returns the started follow-list page, already set up. The assertion fails if the viewer
     * started another activity, and next is null if it started none.
     */
    static Activity call(String protocol, String puid) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WebAppViewerActivity.class)
                .putExtra("url", "https://apps.example/page").putExtra("title", "Apps");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        // The puid is spliced in without quotes, so it lands as a JSON number when it is all
        // digits; the fixed realname plays no part in what is asserted.
        bridge.postNotification(protocol, "{\"puid\":" + puid + ",\"realname\":\"someone\"}");
        // Runs the work queued on the main looper before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PersonAttentionActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PersonAttentionActivity.class, next).setup().get();
    }

    @Test
    public void aWebPageOpensWhomIFollowAndMyFans() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resets the static instance so this test works with a manager made here.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        PersonGroupDataManager.resetState();
        String pia = FollowTest.signIn(manager, "pia-web");
        // Signing in second makes this the current account, so the follow below goes from it to
        // the first account.
        FollowTest.signIn(manager, "rex-web");
        ValidateFriendActivity follow = Robolectric.buildActivity(ValidateFriendActivity.class,
                new Intent(app, ValidateFriendActivity.class).putExtra("friendid", pia)).setup().get();
        FollowTest.await(follow::isFinishing);

        // Opened as the follower, so the list must show the account it followed.
        Activity following = call("CLIENT_OPEN_ABOUTUSER_FOCUS", manager.getAccount().getPuid());
        View page = following.getWindow().getDecorView();
        assertEquals("我关注的人", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        FollowTest.await(() -> FollowTest.withText(page, "pia-web") != null);
        assertNotNull(FollowTest.withText(page, "pia-web"));

        // Switches the current account to the followed one and drops the group data held under the
        // other account before its fans list opens.
        FollowTest.signIn(manager, "pia-web");
        PersonGroupDataManager.resetState();
        Activity fans = call("CLIENT_OPEN_ABOUTUSER_FOCUSON", manager.getAccount().getPuid());
        View fansPage = fans.getWindow().getDecorView();
        assertEquals("关注我的人", ((TextView) fansPage.findViewById(R.id.tvTitle)).getText().toString());
        FollowTest.await(() -> FollowTest.withText(fansPage, "rex-web") != null);
        assertNotNull(FollowTest.withText(fansPage, "rex-web"));
    }
}
