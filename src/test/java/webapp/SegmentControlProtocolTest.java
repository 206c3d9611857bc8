/*
 * Posts a segment-control notification through the viewer's JavaScript bridge, then walks the
 * window's view tree to find the WebTitleTabView that appears. The segments array gives each tab a
 * title and a script option, and defaultIndex picks the tab checked first. A tap on another tab is
 * expected to check it and evaluate that tab's option in the WebView.
 */
package webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.ui.toolbar.WebTitleTabView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page asks for a segmented title (CLIENT_SEGMENT_CONTROL): the viewer's bar shows one tab a segment, the default one
 * checked, and a tap on another tab runs that segment's option in the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentControlProtocolTest {

    @Test
    public void thePagesSegmentsShowInTheBarAndATapRunsItsOption() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // The account is set on the manager directly, with no login screen.
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("54000001");
        account.setPuid("54000001");
        AccountManager.getInstance().account = account;
        Intent intent = new Intent(app, WebAppViewerActivity.class).putExtra("url", "https://apps.example/work").putExtra("title", "Work");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);

        // defaultIndex 0 points at "To do", so tabButton1 starts checked, and tabButton2 maps to
        // "Done" and show('done').
        bridge.postNotification("CLIENT_SEGMENT_CONTROL", "{\"defaultIndex\":0,\"segments\":["
                + "{\"title\":\"To do\",\"option\":\"show('todo')\"},{\"title\":\"Done\",\"option\":\"show('done')\"}]}");
        // The bar changes through posted main-thread work, so the looper is idled before the tabs
        // are looked for.
        shadowOf(Looper.getMainLooper()).idle();
        // Searching from the decor view finds the tab view wherever the bar placed it.
        WebTitleTabView tabs = find(viewer.getWindow().getDecorView());
        assertTrue(tabs != null && tabs.isShown());
        assertEquals("To do", tabs.tabButton1.getText().toString());
        assertEquals("Done", tabs.tabButton2.getText().toString());
        assertTrue(tabs.tabButton1.isChecked());

        tabs.tabButton2.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.tabButton2.isChecked());
        // The evaluated script is exactly the segment's option string, passed on unchanged.
        assertEquals("show('done')", shadowOf(viewer.fragment.webView).getLastEvaluatedJavascript());
    }

    /**
     * Depth-first search that returns the first WebTitleTabView it meets, or null when the tree
     * has none; a leaf that is neither the tab view nor a ViewGroup ends its branch.
     */
    private static WebTitleTabView find(android.view.View view) {
        if (view instanceof WebTitleTabView) return (WebTitleTabView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebTitleTabView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
