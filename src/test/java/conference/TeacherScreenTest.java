/*
 * Checks the teacher screen viewer against a test service that answers whether the teacher
 * computer is sharing and counts how often it was asked. Setup installs the lifecycle manager and
 * a hand-built account, and sets the service to sharing. It then opens WebAppViewerActivity and
 * calls its JavaScript bridge as a page would, with a share-screen attachment. The test follows
 * the started ShareScreenActivity and waits for at least one new query and a player. It then
 * switches the service to not sharing and runs the activity through pause, stop, restart, start
 * and resume, expecting exactly one ended dialog.
 */
package conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroom.ShareScreenActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The teacher's screen on the phone: a page hands the shared-screen attachment (the teacher computer's address and
 * stream) to the attachment opener, which opens the teacher's screen; it asks the teacher's computer (this build's
 * backend address, port 8123) whether it shares: while it does the screen stays open, once it stopped the screen, back
 * again, says the share has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherScreenTest {

    @Test
    public void theTeachersScreenOpensWhileItSharesAndEndsWhenItStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // The account is assigned to the field directly after createInstance, so no sign-in flow
        // runs.
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("54000001");
        account.setPuid("54000001");
        account.setName("conference-tia");
        AccountManager.getInstance().account = account;
        get("http://backend.local/teachercomputer?sharing=1");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, new Intent(app, WebAppViewerActivity.class)
                .putExtra("url", "https://apps.example/chapter").putExtra("title", "Apps")).setup().get();
        // The bridge is the object registered on the fragment's WebView under JS_BRIDGE_NAME, so
        // calling it here matches a call from page script.
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        // The payload's teacherip list and rtsppath are what the opener must pass on; the stream
        // path is asserted as an extra below.
        bridge.postNotification("CLIENT_OPEN_COURSE_CHAPTER", "{\"attachmentType\":46,\"att_shareTeacherScreen\":{\"data\":{\"teacherip\":[\"backend.local\"],"
                + "\"rtsppath\":\"rtsp://backend.local:554/screen\",\"screenShareType\":0}}}");
        // peek leaves the intent queued, so getNextStartedActivity on the next line can still take
        // it.
        idleUntil(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ShareScreenActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("rtsp://backend.local:554/screen", share.getStringExtra(ShareScreenActivity.EXTRA_RTSP_URL));
        // The count is read before the screen is built, so the wait below sees only queries made
        // by this screen.
        int asked = asked();
        ActivityController<ShareScreenActivity> screen = Robolectric.buildActivity(ShareScreenActivity.class, share).setup();
        try {
            idleUntil(() -> asked() > asked);
            // its video view got its surface and the player was made on it
            idleUntil(() -> screen.get().playerClient != null);
            // the teacher stops sharing while the phone is away; back on the screen it asks again
            get("http://backend.local/teachercomputer?sharing=0");
            // The chain drives the same callbacks a return from the background would, while the
            // service now answers not sharing.
            screen.pause().stop().restart().start().resume();
            idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // only the second answer ended it
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            Dialog ended = ShadowDialog.getLatestDialog();
            // The ended dialog is found by its text: texts gathers every TextView's text, each
            // followed by a newline, and the result must contain the ic_finish string.
            assertTrue(texts(ended.getWindow().getDecorView()).contains(app.getString(R.string.ic_finish)));
        } finally {
            // Destroying the screen in finally and idling one second lets its teardown run even
            // when an assertion failed.
            screen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static String texts(android.view.View v) {
        // A TextView ends the walk for its branch, so only TextView text is collected; other views
        // that are not groups add nothing.
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) all.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    private static int asked() {
        try {
            // The plain GET returns JSON whose asked field holds the count; any failure becomes an
            // AssertionError, so lambdas can call this without a checked exception.
            return com.google.gson.JsonParser.parseString(get("http://backend.local/teachercomputer")).getAsJsonObject().get("asked").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String get(String url) throws Exception {
        // try-with-resources closes the stream, and the whole body is read and decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The final check fails the test with the message "timed out" if the condition never held
        // within the minute.
        assertTrue("timed out", done.getAsBoolean());
    }
}
