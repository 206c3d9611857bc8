/*
 * Exercises the web viewer as other screens reach it: through MoocActionManager.openToolWeb and
 * through WebBridgeManager's link handler, each of which records an intent for
 * WebAppViewerActivity that the test then builds. The first test calls the viewer's WebViewClient
 * by hand to simulate navigation history, a load error and a restarted page, and checks the close
 * button, back handling and the reload message. The second checks that a refresh sent through
 * WebViewerUtil reaches a paused viewer's page only when it resumes. The third checks that the
 * link handler's URL is loaded unchanged.
 */
package webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.mine.MyInfoEditFragment;
import com.elnoren.webkit.WebLink;
import com.gartetor.R;

import app.api2.ApiUrls;

import web.launcher.WebBridgeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Web pages the app links to (Edit profile's Send a message and Not my name) in the web viewer. */
@RunWith(RobolectricTestRunner.class)
public class WebAppViewerTest {

    @Before
    public void init() {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication()); // the application does this at start
    }

    @Test
    public void thePageOpensUnderItsTitleStepsBackShowsItsFailureAndCloses() {
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        String url = ApiUrls.customerServiceUrl();
        // openToolWeb only records its start intent on the plain activity, and the viewer is then
        // built from that intent.
        MoocActionManager.getInstance().openToolWeb(profile, "Customer service", 2, url); // as MyInfoEditFragment does
        Intent opened = shadowOf(profile).getNextStartedActivity();
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, opened).setup().get();
        WebAppViewerFragment page = viewer.fragment;
        WebView webView = page.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Customer service", page.toolbar.getTitleView().getText().toString());
        View close = page.toolbar.getLeftWebClose();
        // With no history to step back through, the close button stays hidden.
        assertEquals(View.GONE, close.getVisibility());

        // the page follows a link: close shows; back steps back through the page, not out of the viewer
        shadowOf(webView).pushEntryToHistory(url);
        // Pushing two entries gives the WebView one step of back history, and the client callback
        // is called directly so that the viewer updates its toolbar as it would after a real
        // navigation.
        shadowOf(webView).pushEntryToHistory(url + "/chat");
        client.doUpdateVisitedHistory(webView, url + "/chat", false);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Back moves to the previous entry, which leaves no history, hides close again and keeps
        // the viewer open.
        viewer.onBackPressed();
        assertFalse(webView.canGoBack());
        assertEquals(View.GONE, close.getVisibility());
        assertFalse(viewer.isFinishing());

        // a page that fails shows the viewer's message; a tap on it loads the page again
        TextView reload = page.rootView.findViewById(R.id.web_view_fragment_reload_view);
        // A host-lookup error on the main URL is what the viewer turns into its reload message.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals("Failed to load, tap to try again", reload.getText().toString());
        reload.performClick();
        // The count is exactly 1 because nothing earlier in this test reloaded the WebView.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // A new page start hides the message, so a retry that starts loading clears it.
        client.onPageStarted(webView, url, null);
        assertEquals(View.GONE, reload.getVisibility());

        // Close finishes the viewer directly, rather than stepping back through the page.
        close.performClick();
        assertTrue(viewer.isFinishing());
    }

    /** A link a screen hands to the app's link handler (Edit profile's Not my name, Unbind) opens in the web viewer. */
    @Test
    public void aPageUnderAnotherScreenIsToldToRefreshWhenItComesBack() {
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        MoocActionManager.getInstance().openToolWeb(profile, "Customer service", 2, ApiUrls.customerServiceUrl());
        ActivityController<WebAppViewerActivity> viewer = Robolectric.buildActivity(WebAppViewerActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
        WebView webView = viewer.get().fragment.webView;
        String refresh = "jsBridge.trigger('CLIENT_REFRESH_EVENT', {\"type\":1})";
        // The viewer is paused before the notify, so the refresh has to be held and not evaluated
        // at once.
        viewer.pause();
        WebViewerUtil.getInstance().notifyRefreshMode(1); // another page's CLIENT_REFRESH_STATUS, a subscription made
        // While the viewer is paused, the trigger call has not been evaluated.
        assertFalse(refresh.equals(shadowOf(webView).getLastEvaluatedJavascript()));
        viewer.resume();
        // On resume the held refresh is evaluated as a CLIENT_REFRESH_EVENT trigger carrying the
        // notified type 1.
        assertEquals(refresh, shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void aLinkHandedToTheAppsLinkHandlerOpensInTheViewer() {
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        // The link handler starts the viewer from a plain activity, and the URL the viewer loads
        // is the link's URL unchanged.
        WebBridgeManager.getInstance().getHandler().open(profile, new WebLink().setUrl(MyInfoEditFragment.UNBIND_URL));
        Intent opened = shadowOf(profile).getNextStartedActivity();
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, opened).setup().get();
        assertEquals(MyInfoEditFragment.UNBIND_URL, shadowOf(viewer.fragment.webView).getLastLoadedUrl());
    }
}
