/*
 * Drives the viewer's JavaScript bridge as a page would and follows the editor request to its end.
 * The bridge starts a FragmentContainerActivity for result, naming EditorForHtmlFragment, with
 * WebViewerParams in the "extras" bundle carrying the page's title and an editor URL that holds
 * the page's params URL-encoded. The test builds that activity from the same intent to check the
 * toolbar title and the title box. It then hands the editor's result back to the viewer fragment
 * and counts reloads.
 */
package webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.mobile.editor.EditorForHtmlFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.note.RichEditorCreateProtocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A page asks for the app's rich-text editor as pages do, androidjsbridge.postNotification("CLIENT_RICHEIDTOR_CREATE",
 * json): the app's editor (EditorForHtmlFragment) opens on the editor page under the page's title, with its title box,
 * and once it closes the page loads again to show what was written.
 */
@RunWith(RobolectricTestRunner.class)
public class RichEditorProtocolTest {

    @Test
    public void thePagesEditorIsStartedAndThePageReloadsWhenItCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // The account is put on the manager directly, with no login screen.
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("54000001");
        account.setPuid("54000001");
        account.setName("webapp-eve");
        AccountManager.getInstance().account = account;
        Intent intent = new Intent(app, WebAppViewerActivity.class)
                .putExtra("url", "https://apps.example/chapters").putExtra("title", "Chapters");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        // The bridge is fetched from the shadow WebView under the name the fragment registers it
        // with, so calls reach the same object a page's script would.
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);

        // params is a JSON string inside the JSON, hence the double escaping; the editor URL
        // carries it percent-encoded, which is why the URL check looks for %7B%22courseid%22.
        bridge.postNotification("CLIENT_RICHEIDTOR_CREATE", "{\"title\":\"Chapter 1\",\"params\":\"{\\\"courseid\\\":\\\"7\\\"}\"}");
        // This returns the intent recorded by startActivityForResult; nothing is actually started,
        // so the test builds the screen itself.
        ShadowActivity.IntentForResult editor = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(FragmentContainerActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(EditorForHtmlFragment.class, editor.intent.getSerializableExtra("fragment"));

        WebViewerParams params = editor.intent.getBundleExtra("extras").getParcelable("webViewerParams");
        assertEquals("Chapter 1", params.getTitle());
        // The URL is passed as the assertion message so that it is printed when the check fails.
        assertTrue(params.getUrl(), params.getUrl().contains("ananas/editor-inner.html?conf=")
                && params.getUrl().contains("params=%7B%22courseid%22"));

        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, editor.intent).setup().get();
        // Idling the main looper runs the posted fragment work, so the toolbar and title box exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        EditorForHtmlFragment page = (EditorForHtmlFragment) screen.fragment;
        assertEquals("Chapter 1", page.toolbar.getTitleView().getText().toString());
        assertTrue(page.titleEdit.isShown());

        // The count is taken first so that the check is relative to any reloads made during setup.
        int loads = shadowOf(viewer.fragment.webView).getReloadInvocations();
        // The editor's request code with RESULT_OK is answered by exactly one reload, and the null
        // data shows that no extras are needed for it.
        viewer.fragment.onActivityResult(RichEditorCreateProtocol.REQUEST_CODE_EDITOR, Activity.RESULT_OK, null);
        assertEquals(loads + 1, shadowOf(viewer.fragment.webView).getReloadInvocations());
    }
}
