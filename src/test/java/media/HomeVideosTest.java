/*
 * Drives the home screen's Videos page end to end with a real login and a fresh AccountManager.
 * MainTabActivity opens on the home tab, and the home pager moves to its last page, a web fragment
 * that loads VIDEO_PAGE_URL. The test calls the page's JavaScript bridge directly with a
 * CLIENT_VIDEO_PLAYER notification holding a two-item list. It then checks that
 * WebVideoPlayerActivity is started and, once built from that intent, holds both videos at the
 * requested position.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.player.web.WebVideoPlayerActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.study.home.mainpage2.MainPageFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageParentFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageVideoWebFragment;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import study.FollowTest;

/** Home's Videos tab is the micro video page; its play call (CLIENT_VIDEO_PLAYER) opens the web video player on the page's list. */
@RunWith(RobolectricTestRunner.class)
public class HomeVideosTest {

    @Test
    public void theVideosPagesPlayCallOpensThePlayerOnItsList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clearing the static instance before createInstanceWith keeps a manager left over from an
        // earlier test out of this one.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("videos");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Login completes asynchronously; the test waits until the manager no longer reports a
        // guest.
        FollowTest.await(() -> !manager.isGuest());
        assertFalse(manager.isGuest());

        Intent intent = new Intent(app, MainTabActivity.class).putExtra("tag", "tabHome");
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
        MainTabActivity activity = tabs.get();
        // Drains the main looper so posted fragment work has run before getCurrentPage and its
        // mainPageFragment are read.
        shadowOf(Looper.getMainLooper()).idle();
        MainPageFragment home = ((MainPageParentFragment) activity.getCurrentPage()).mainPageFragment;
        // The Videos page is the pager's last page, for example index 4 when the adapter has 5
        // pages.
        int videos = home.pagerAdapter.getCount() - 1;
        home.viewPager.setCurrentItem(videos);
        MainPageVideoWebFragment tab = (MainPageVideoWebFragment) home.pagerAdapter.getItem(videos);
        // The web fragment and its WebView are created after the page is selected, so both must be
        // non-null before they are used.
        FollowTest.await(() -> tab.webAppFragment != null && tab.webAppFragment.webView != null);
        WebAppViewerFragment page = tab.webAppFragment;
        assertNotNull(page);
        // The shadow WebView records the URL of the last load call, which is how the page's
        // address is checked.
        assertEquals(MainPageVideoWebFragment.VIDEO_PAGE_URL, shadowOf(page.webView).getLastLoadedUrl());

        // The bridge object registered on the WebView under JS_BRIDGE_NAME is fetched and called
        // the way page script would call it.
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(page.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        // playPosition 1 selects the second entry, Mirrors, which the assertions on the player
        // check below.
        bridge.postNotification("CLIENT_VIDEO_PLAYER", "{\"title\":\"Optics\",\"playPosition\":1,\"videolist\":["
                + "{\"videoid\":\"v1\",\"title\":\"Lenses\",\"videopathmp4\":\"https://video.example/1.mp4\"},"
                + "{\"videoid\":\"v2\",\"title\":\"Mirrors\",\"videopathmp4\":\"https://video.example/2.mp4\"}]}");
        // The notification's handling may be posted to the main looper, so the looper is drained
        // before reading the started intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebVideoPlayerActivity.class.getName(), opened.getComponent().getClassName());

        WebVideoPlayerActivity player = Robolectric.buildActivity(WebVideoPlayerActivity.class, opened).setup().get();
        // The player fills its list after setup, so the test waits until it is non-empty.
        FollowTest.await(() -> !player.videoPlayer.videoList.isEmpty());
        assertEquals(2, player.videoPlayer.videoList.size());
        assertEquals("Mirrors", player.videoPlayer.videoList.get(1).getName());
        assertEquals(1, player.videoPlayer.getPlayingPosition());
        // The first entry's mp4 path must end up as the URL of the first item in its address's
        // carity list.
        assertTrue(player.videoPlayer.videoList.get(0).getAddress().getCarityList().get(0).getUrl().endsWith("/1.mp4"));
        tabs.pause().stop().destroy(); // the splash of a later test asks whether main tabs are open
    }
}
