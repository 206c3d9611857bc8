/*
 * Checks that a course page's type 1 download call opens the offline downloads screen. With a
 * fresh generated account, that screen shows its no-downloads layout, and its toolbar's right
 * action starts the download manager. Each screen is built from the intent the previous one
 * started.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rklive.RkDownloadManagerActivity;
import com.elnoren.mobile.rklive.RkOffLineDownloadActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** A course page's call for its downloads (CLIENT_DOWNLOAD_CLASSICAL_COURSE, type 1) opens the offline downloads, whose Downloads opens the manager. */
@RunWith(RobolectricTestRunner.class)
public class RkOfflineDownloadsTest {

    @Test
    public void theCoursePagesCallOpensTheOfflineDownloadsAndTheirManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        // An id of at most eight digits that changes per run; with it, no downloads are stored for
        // the account, which is what makes the empty layout appear.
        String puid = String.valueOf(System.nanoTime() % 100000000);
        account.setUid(puid);
        account.setPuid(puid);
        AccountManager.getInstance().account = account;
        Intent page = new Intent(app, WebAppViewerActivity.class).putExtra("url", "https://apps.example/course").putExtra("title", "Course");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, page).setup().get();
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        // Type 1 carries no course id; it asks for the list of downloads, not for a choice of
        // chapters.
        bridge.postNotification("CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"type\":1}");
        // Runs the bridge's posted main-thread work, so the started activity is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent offline = shadowOf(viewer).getNextStartedActivity();
        assertEquals(RkOffLineDownloadActivity.class.getName(), offline.getComponent().getClassName());
        RkOffLineDownloadActivity downloads = Robolectric.buildActivity(RkOffLineDownloadActivity.class, offline).setup().get();
        View nothing = downloads.findViewById(R.id.no_offline_download_layout);
        // The list loads in the background, so the test polls until the empty layout is shown; the
        // assertion after it fails the test if waiting ended without it.
        FollowTest.await(() -> nothing.isShown());
        assertTrue(nothing.isShown());

        downloads.toolbar.getRightAction().performClick();
        // Reading the started intent consumes it; null would mean the right action started
        // nothing.
        Intent manager = shadowOf(downloads).getNextStartedActivity();
        assertNotNull(manager);
        assertEquals(RkDownloadManagerActivity.class.getName(), manager.getComponent().getClassName());
    }
}
