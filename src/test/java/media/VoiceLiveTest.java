/*
 * Drives the floating voice live from a classroom page's JavaScript bridge. In the first test, a
 * control call shows the floating ball; tapping it opens the voice screen, whose exit dialogs end
 * the live. In the second, after a real login and a live seeded on the backend, a check call asks
 * whether to continue, and confirming starts the ball with the stored stream. FloatingVoiceLive
 * keeps a static instance, so forgetInstance clears it before each test creates its own and again
 * in finally. Finally also closes the live and resets LiveStatusStore, so no live carries over to
 * the next test.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.elnoren.core.widget.CustomerDialog;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveStatusStore;
import com.elnoren.mobile.live.voicelive.FloatingVoiceLive;
import com.elnoren.mobile.live.voicelive.VoiceActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;

import study.FollowTest;

/** A classroom page's voice live call (CLIENT_CONTROL_VOICE_LIVE) starts the floating voice live; its ball opens the voice screen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceLiveTest {

    @Test
    public void thePagesVoiceLiveStartsTheBallWhichOpensTheVoiceScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Grants drawing over other apps and recording audio up front, so no permission prompt
        // interrupts the flow.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent page = new Intent(app, WebAppViewerActivity.class).putExtra("url", "https://apps.example/classroom").putExtra("title", "Classroom");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, page).setup().get();
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        forgetInstance(); // an earlier test's sign-out made it (AccountEventHandler), with that test's application
        // Created after the static instance was cleared, so it is bound to this test's
        // application.
        FloatingVoiceLive live = FloatingVoiceLive.getInstance(app);
        try {
            // The status is sent as the string "1"; the liveId "8001" is read back from the live
            // below.
            bridge.postNotification("CLIENT_CONTROL_VOICE_LIVE", "{\"audioLiveType\":1,\"status\":\"1\",\"liveId\":\"8001\","
                    + "\"streamName\":\"voice8001\",\"vdoid\":\"vdo8001\",\"pushUrl\":\"rtmp://stream.example/live/voice8001\"}");
            java.lang.reflect.Field field = FloatingVoiceLive.class.getDeclaredField("floatView");
            field.setAccessible(true);
            // The ball field is private and set asynchronously, so it is polled for up to 50
            // rounds of 100 ms of looper time.
            for (int i = 0; i < 50 && field.get(live) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View ball = (View) field.get(live);
            assertNotNull(ball);
            assertEquals("8001", live.getLiveId());
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point 50 ms apart make a tap rather than a drag.
            ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            // The voice screen is started from the application context, so its intent is read from
            // the application's shadow.
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(VoiceActivity.class.getName(), opened.getComponent().getClassName());
            VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class, opened).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Once the voice screen is up, the ball is hidden but stays attached.
            assertEquals(View.GONE, ball.getVisibility());
            // The voice screen raises its exit dialog on its own; its confirm button reads "Exit".
            CustomerDialog end = (CustomerDialog) ShadowDialog.getLatestDialog();
            assertEquals("Exit", end.okButton.getText().toString());
            end.okButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // After the exit and a second of looper time, the ball has been removed from its
            // parent view.
            assertNull(ball.getParent());
            CustomerDialog save = (CustomerDialog) ShadowDialog.getLatestDialog();
            // Exiting raises a second, different dialog; cancelling it finishes the voice screen.
            assertTrue(save != end && save.isShowing());
            save.cancelButton.performClick();
            assertTrue(voice.isFinishing());
        } finally {
            // Runs even when an assertion failed, so the live is closed and the status reset
            // before the next test.
            live.close();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            LiveStatusStore.setStatusValue(false);
            forgetInstance(); // the singleton keeps this test's application
        }
    }

    /** A speed class's voice live the classroom still holds for the signed-in person: the page's check asks to continue, and 确定 opens it. */
    @Test
    public void theSpeedClassesUnfinishedLiveContinues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clearing the static instance lets createInstanceWith build a fresh manager with the
        // study certification delegate.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app,
                new StudyCertificationDelegate(app), null);
        // Signs in through the real login screen against the backend; the wait ends once the
        // manager's account has the typed name.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("vic");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        FollowTest.await(() -> "vic".equals(manager.getAccount().getUname()));
        // Seeds, through the shared backend helper, a live that classroom s9 still holds for this
        // person's puid, with live 8009 and its stream details.
        RkChapterDownloadTest.backend("speedClass/live?puid=" + manager.getAccount().getPuid()
                + "&synClassroomId=s9&liveId=8009&streamName=voice8009&vdoid=vdo8009&pushUrl=rtmp://stream.example/live/voice8009", null);
        Intent page = new Intent(app, WebAppViewerActivity.class).putExtra("url", "https://apps.example/classroom").putExtra("title", "Classroom");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, page).setup().get();
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        forgetInstance();
        FloatingVoiceLive live = FloatingVoiceLive.getInstance(app);
        try {
            // The check call sends only the live and classroom ids, which match the seeded record.
            bridge.postNotification("CLIENT_VOICE_LIVE_CHECK", "{\"liveId\":\"8009\",\"synClassroomId\":\"s9\"}");
            shadowOf(Looper.getMainLooper()).idle();
            CustomerDialog ask = (CustomerDialog) ShadowDialog.getLatestDialog();
            // The question dialog's confirm label is checked as it stands, then clicked to
            // continue the live.
            assertEquals("确定", ask.okButton.getText().toString());
            ask.okButton.performClick();
            Field ball = FloatingVoiceLive.class.getDeclaredField("floatView");
            ball.setAccessible(true);
            // Polls for the ball with a 60 s wall-clock cap, each round giving 100 ms of looper
            // time and 20 ms of real sleep.
            for (long end = System.nanoTime() + 60_000_000_000L; ball.get(live) == null && System.nanoTime() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertNotNull(ball.get(live));
            // The check call carried no stream name, so "voice8009" can only have come from the
            // seeded backend record.
            assertEquals("voice8009", live.getParams().getStreamName());
        } finally {
            live.close();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            LiveStatusStore.setStatusValue(false);
            forgetInstance();
        }
    }

    /**
     * Clears the private static sInstance through reflection, so the next getInstance call builds
     * a new instance with the caller's application.
     */
    private static void forgetInstance() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = FloatingVoiceLive.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
