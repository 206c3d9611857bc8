/*
 * Logs in through the real login screen, opens the page's editor through the bridge, then presses
 * the editor's OK action twice, first with an empty title and then with one. Each press makes the
 * editor load a javaJs.onResult call into its WebView that names an HH function and a uuid. answer
 * reads that call from the last loaded URL, checks which function was asked for, and replies
 * through the editor's result bridge with the same uuid, attachments first and content second. The
 * second save waits for the screen to finish, then checks the success toast and RESULT_OK.
 */
package webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.libhtmleditor.ui.HtmlEditorBridge;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.EditorForHtmlFragment;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import study.FollowTest;

/**
 * The rich-text editor a page opens (CLIENT_RICHEIDTOR_CREATE), past its opening: OK with no title is refused with the
 * app's "标题不能为空"; with a title, the editor asks its page for the attachments and the content (the host runs no page
 * script, so the test answers as the page does, javaJs.onResult), posts the card, and on the server's answer shows
 * "保存成功" and closes with OK, which the page's viewer takes to load the page again.
 */
@RunWith(RobolectricTestRunner.class)
public class RichEditorSaveTest {

    /**
     * Matches loads such as javaJs.onResult('<uuid>',HH.getContent()); group 1 is the uuid that
     * ties the reply to its request and group 2 is the function name.
     */
    private static final Pattern ASKED = Pattern.compile("javaJs\\.onResult\\('([^']+)',HH\\.(\\w+)\\(\\)\\)");

    @Test
    public void okSavesTheCardWithItsTitleAndTheEditorsContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clearing the singleton before createInstanceWith stops an instance from an earlier test
        // being reused along with its account.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("webapp-writer");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Login completes asynchronously, so the test waits until the manager leaves guest mode.
        await(() -> !manager.isGuest());

        Intent intent = new Intent(app, WebAppViewerActivity.class)
                .putExtra("url", "https://apps.example/chapters").putExtra("title", "Chapters");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        bridge.postNotification("CLIENT_RICHEIDTOR_CREATE", "{\"title\":\"Chapter 1\",\"params\":\"{\\\"courseid\\\":\\\"7\\\"}\"}");
        Intent opened = shadowOf(viewer).getNextStartedActivityForResult().intent;
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditorForHtmlFragment editor = (EditorForHtmlFragment) screen.fragment;
        HtmlEditorBridge.JsResultBridge page = (HtmlEditorBridge.JsResultBridge)
                shadowOf(editor.webView).getJavascriptInterface(HtmlEditorBridge.JS_INTERFACE_NAME);

        // With an empty title the editor still asks for attachments and content before refusing,
        // so both answers must be given before the toast shows.
        editor.rightAction.performClick(); // no title
        answer(editor, page, "getAttachments", "[]");
        answer(editor, page, "getContent", "<p>Hello</p>");
        assertTrue(ShadowToast.showedCustomToast("标题不能为空", R.id.cx_widget_toast_text_view));
        // A refused save leaves the editor screen open.
        assertFalse(screen.isFinishing());

        editor.titleEdit.setText("Week one");
        editor.rightAction.performClick();
        answer(editor, page, "getAttachments", "[]");
        answer(editor, page, "getContent", "<p>Photosynthesis</p>");
        // The screen finishes only after the server's answer to the post, so the test waits on
        // isFinishing instead of checking at once.
        await(screen::isFinishing);
        assertTrue(ShadowToast.showedCustomToast("保存成功", R.id.cx_widget_toast_text_view));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The editor page answers the app's last call, which must be the one named, as javaJs.onResult(uuid, value). */
    private static void answer(EditorForHtmlFragment editor, HtmlEditorBridge.JsResultBridge page, String call, String value) throws Exception {
        // Idling first runs the posted work that loads the script call, so the last loaded URL is
        // the newest request.
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a null URL into "null", so a missing call fails the assertion
        // instead of throwing in the matcher.
        Matcher asked = ASKED.matcher(String.valueOf(shadowOf(editor.webView).getLastLoadedUrl()));
        assertTrue(shadowOf(editor.webView).getLastLoadedUrl(), asked.find() && asked.group(2).equals(call));
        page.onResult(asked.group(1), value);
        // Advancing the clock 20 ms lets delayed main-thread work after the reply run before the
        // next step.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    private static void await(BooleanSupplier done) throws Exception {
        // The condition is checked once more after the wait, so the test fails if the wait ended
        // while it still did not hold.
        FollowTest.await(done);
        assertTrue(done.getAsBoolean());
    }
}
