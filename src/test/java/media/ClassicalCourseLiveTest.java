/*
 * A single Robolectric test. It first seeds the backend through `RkChapterDownloadTest.backend`,
 * creating a course and then registering a live session in room9 for it. With a fresh account, it
 * posts CLIENT_OPEN_CLASSICAL_COURSE through the web viewer's bridge and builds the live play
 * screen from the intent that started. It then waits until the `LivePlayer2` singleton is playing
 * and checks its data source. `waitFor` advances the main looper's clock while background work
 * runs in real time.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.live.LivePlayer2;
import com.elnoren.mobile.rklive.Rk46LivePlayActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A page's CLIENT_OPEN_CLASSICAL_COURSE is authorized for the room its course's teacher is live in, and the live player opens and plays the room's stream. */
@RunWith(RobolectricTestRunner.class)
public class ClassicalCourseLiveTest {

    /**
     * Each round advances the main looper's clock by 100 ms, then sleeps 50 ms of real time. The
     * loop stops when the condition holds or after 60 seconds; the final assertion fails with
     * "timed out" if it never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void theRoomsLiveOpensInThePlayer() throws Exception {
        // The backend's reply is a JSON object whose `id` is the new course's id, used in every
        // later call.
        String course = new JSONObject(RkChapterDownloadTest.backend("rkcourse?courseName=Optics&expiryTime=2099-01-01%2000:00:00", null)).getString("id");
        // Registers the live session for this course in room9, the room the page asks for below.
        RkChapterDownloadTest.backend("rkcourse/live?courseId=" + course + "&roomId=room9&teacher=Ann", null);

        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        // Keeps at most the last eight digits of the clock, so each run gets a different uid; for
        // example, 123456789012345 gives 89012345.
        String puid = String.valueOf(System.nanoTime() % 100000000);
        account.setUid(puid);
        account.setPuid(puid);
        AccountManager.getInstance().account = account;
        Intent page = new Intent(app, WebAppViewerActivity.class).putExtra("url", "https://apps.example/course").putExtra("title", "Course");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, page).setup().get();
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        // `courseId` and `roomId` match the registered session, so the request is authorized for
        // that room.
        bridge.postNotification("CLIENT_OPEN_CLASSICAL_COURSE", "{\"courseId\":\"" + course + "\",\"playType\":0,\"roomId\":\"room9\"}");
        // The play screen starts asynchronously; `peek` leaves it queued for the next line.
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);

        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Rk46LivePlayActivity.class.getName(), play.getComponent().getClassName());
        // The controller is kept so the screen can be ended after the check.
        ActivityController<Rk46LivePlayActivity> player = Robolectric.buildActivity(Rk46LivePlayActivity.class, play).setup();
        waitFor(() -> LivePlayer2.getInstance().isPlaying());
        // The stream address joins the course id and the room id; for example, course 42 gives
        // rk42_room9.
        assertEquals("rtmp://stream.example/live/rk" + course + "_room9", LivePlayer2.getInstance().getMediaPlayer().getDataSource());
        // Ends the play screen's lifecycle as a device does when the screen is closed.
        player.pause().stop().destroy();
    }
}
