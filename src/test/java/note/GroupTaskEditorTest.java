/*
 * Drives a web search screen through the group task protocol and checks that Back closes the task
 * editor it opens once the page's script answers that it holds nothing. Robolectric launches no
 * activity by itself, so each screen is built from the intent the one before it recorded: a bare
 * home, the search screen, then the swipe-back container that holds the editor fragment. After
 * Back, the test reads the callback key from the script loaded into the editor's WebView and
 * answers through the page's javaJs interface with "false".
 */
package note;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.editor.EditorForGroupTaskFragment;
import com.elnoren.mobile.study.home.mainpage2.MainWebSearchActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page's group task editor (CLIENT_CLASS_GROUP_TASK): Back leaves it once its page answers that it holds nothing. */
@RunWith(RobolectricTestRunner.class)
public class GroupTaskEditorTest {

    /**
     * Group 1 takes the single-quoted callback key, so a loaded script such as
     * javaJs.onResult('cb7',HH.hasContents()) gives "cb7", which the test sends back with its
     * answer.
     */
    private static final Pattern QUESTION = Pattern.compile("javaJs\\.onResult\\('([^']+)',HH\\.hasContents\\(\\)\\)");

    @Test
    public void backLeavesAnEmptyTask() throws Exception {
        SignIn.as("task-back");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MainWebSearchActivity.openSearch(home, "Search", "https://m.portal.example/mobile/searchbox");
        MainWebSearchActivity screen = Robolectric.buildActivity(MainWebSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The assertion needs the fragment to report the protocol as handled; the editor's intent
        // is then taken from the search screen's shadow.
        assertTrue(screen.fragment.dispatchProtocol("CLIENT_CLASS_GROUP_TASK", "{\"key\":\"k1\"}"));
        Intent open = shadowOf(screen).getNextStartedActivity();
        SwipeBackFragmentContainerActivity task = Robolectric.buildActivity(SwipeBackFragmentContainerActivity.class, open).setup().visible().get();
        WebView page = ((EditorForGroupTaskFragment) task.contentFragment).editorBridge.webView;

        task.onBackPressed();
        // A one-element array, because the lambda cannot assign a local variable of the test.
        String[] asked = new String[1];
        EditNoteJobTest.await(() -> {
            // String.valueOf turns a missing last URL into "null", which never matches, so the
            // wait goes on instead of throwing.
            Matcher m = QUESTION.matcher(String.valueOf(shadowOf(page).getLastLoadedUrl()));
            // The [^']+ group always holds at least one character after a match, so the stored key
            // is never null and the condition depends on find alone.
            return m.find() && (asked[0] = m.group(1)) != null;
        });
        Object calls = shadowOf(page).getJavascriptInterface("javaJs"); // the page's answer: no contents
        // The interface object's class is not known when the test is compiled, so onResult(key,
        // "false") is called by reflection.
        calls.getClass().getMethod("onResult", String.class, String.class).invoke(calls, asked[0], "false");
        EditNoteJobTest.await(task::isFinishing);
    }
}
