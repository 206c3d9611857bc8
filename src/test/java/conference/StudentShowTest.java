/*
 * Walks the student show flow through its activities under Robolectric. The screen list takes a
 * typed address and opens the mode chooser, and choosing group screen leads to
 * StudentShowActivity, which asks for screen capture consent through startActivityForResult. The
 * test answers with RESULT_OK, polls until ScreenSocketClient.sharing is set, then checks that the
 * floating window is showing and pushes to the resolved address. idleUntil advances the main
 * looper in 50 ms steps, with short real sleeps, for up to a minute. It does not fail on timeout
 * and leaves that to the assertions that follow.
 */
package conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroom.FloatWindowManager;
import com.elnoren.mobile.intelligentclassroom.GroupScreenActivity;
import com.elnoren.mobile.intelligentclassroom.ScreenSocketClient;
import com.elnoren.mobile.intelligentclassroom.SelectScreenModeActivity;
import com.elnoren.mobile.intelligentclassroom.StudentShowActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Student show (mirror the phone screen) on a classroom screen: the typed address's mode choice opens the student show,
 * which after the camera, microphone and screen capture consents pushes the phone's screen and hands its stream to the
 * classroom screen on this machine (this build's backend address, port 7003), which answers that it plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentShowTest {

    @Test
    public void theMirroredScreenPlaysOnTheClassroomScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        OnlineLessonTest.signIn(manager, "shira");
        GroupScreenActivity screens = Robolectric.buildActivity(GroupScreenActivity.class).setup().get();
        ((EditText) screens.findViewById(R.id.input_ip)).setText(InetAddress.getByName("backend.local").getHostAddress());
        screens.findViewById(R.id.screen_action).performClick();
        // The mode chooser is built from the intent the screen list started after the action
        // click.
        SelectScreenModeActivity mode = Robolectric.buildActivity(SelectScreenModeActivity.class, shadowOf(screens).getNextStartedActivity()).setup().get();
        // the user has allowed display over other apps, the camera and the microphone
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        mode.findViewById(R.id.layout_group_screen).performClick();
        Intent[] show = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the one-slot array keeps
        // the intent the lambda pulled for the lines below.
        idleUntil(() -> (show[0] = shadowOf(mode).getNextStartedActivity()) != null);
        assertEquals(StudentShowActivity.class.getName(), show[0].getComponent().getClassName());
        StudentShowActivity student = Robolectric.buildActivity(StudentShowActivity.class, show[0]).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(student).getNextStartedActivityForResult();
        // The first activity started for result must be the capture consent, identified by its
        // request code.
        assertEquals(StudentShowActivity.REQUEST_SCREEN_CAPTURE, consent.requestCode);
        try {
            // the system's screen capture consent: Start now
            shadowOf(student).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
            // sharing is a static flag read from the test thread; idling while polling lets the
            // work posted after the consent run.
            idleUntil(() -> ScreenSocketClient.sharing.get());
            assertTrue(FloatWindowManager.getInstance(app).isFloatViewShowing());
            assertEquals(InetAddress.getByName("backend.local").getHostAddress(), FloatWindowManager.getInstance(app).getPushParams().getIp());
        } finally {
            // Closing the float view in finally and idling one more second lets its teardown run
            // even when an assertion failed, so the static window manager is not left showing.
            FloatWindowManager.getInstance(app).closeFloatView();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The nanoTime deadline does not move with wall-clock changes; 60_000_000_000 ns is 60
        // seconds.
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
