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

import com.elnoren.core.widget.CustomerDialog;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.live.LiveStatusStore;
import com.elnoren.mobile.live.voicelive.FloatingVoiceLive;
import com.elnoren.mobile.live.voicelive.VoiceActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** A classroom page's voice live call (CLIENT_CONTROL_VOICE_LIVE) starts the floating voice live; its ball opens the voice screen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceLiveTest {

    @Test
    public void thePagesVoiceLiveStartsTheBallWhichOpensTheVoiceScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent page = new Intent(app, WebAppViewerActivity.class).putExtra("url", "https://apps.example/classroom").putExtra("title", "Classroom");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, page).setup().get();
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        forgetInstance(); // an earlier test's sign-out made it (AccountEventHandler), with that test's application
        FloatingVoiceLive live = FloatingVoiceLive.getInstance(app);
        try {
            bridge.postNotification("CLIENT_CONTROL_VOICE_LIVE", "{\"audioLiveType\":1,\"status\":\"1\",\"liveId\":\"8001\","
                    + "\"streamName\":\"voice8001\",\"vdoid\":\"vdo8001\",\"pushUrl\":\"rtmp://stream.example/live/voice8001\"}");
            java.lang.reflect.Field field = FloatingVoiceLive.class.getDeclaredField("floatView");
            field.setAccessible(true);
            for (int i = 0; i < 50 && field.get(live) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View ball = (View) field.get(live);
            assertNotNull(ball);
            assertEquals("8001", live.getLiveId());
            long now = SystemClock.uptimeMillis();
            ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(VoiceActivity.class.getName(), opened.getComponent().getClassName());
            VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class, opened).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, ball.getVisibility());
            CustomerDialog end = (CustomerDialog) ShadowDialog.getLatestDialog();
            assertEquals("Exit", end.okButton.getText().toString());
            end.okButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(ball.getParent());
            CustomerDialog save = (CustomerDialog) ShadowDialog.getLatestDialog();
            assertTrue(save != end && save.isShowing());
            save.cancelButton.performClick();
            assertTrue(voice.isFinishing());
        } finally {
            live.close();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            LiveStatusStore.setStatusValue(false);
            forgetInstance(); // the singleton keeps this test's application
        }
    }

    private static void forgetInstance() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = FloatingVoiceLive.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
