/*
 * Checks that a face-check call from a page opens the face capture screen. It also checks that,
 * when no face is detected, the capture ends on its own and the page gets a negative answer. The
 * bridge call only records a started activity, which the test then builds itself. Time is advanced
 * on the main looper in three-second steps, capped at sixty seconds of real time, until the
 * capture screen finishes; the viewer's WebView then holds the answer.
 */
package webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page's live face check (CLIENT_FACE_RECOGNITION_BLINK, funTag 2: a check with no record kept) opens the app's face
 * capture screen on the front camera (the host's camera stand-in). The face SDK's detector is native code that is not
 * here, so no face is ever found: the capture times out and the page is answered that no live face was seen.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionProtocolTest {

    @Test
    public void thePagesFaceCheckOpensTheCaptureAndItsTimeoutAnswersThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("54000001");
        account.setPuid("54000001");
        account.setName("Ann Lee");
        AccountManager.getInstance().account = account;
        // The permissions the capture screen may check are granted before it is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(app, WebAppViewerActivity.class).putExtra("url", "https://apps.example/exam").putExtra("title", "Exam");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        bridge.postNotification("CLIENT_FACE_RECOGNITION_BLINK", "{\"funTag\":2}");
        Intent opened = shadowOf(viewer).getNextStartedActivity();
        assertEquals(FaceDetectorActivity3.class.getName(), opened.getComponent().getClassName());
        // Building the recorded intent into an activity runs the capture screen's own lifecycle,
        // since the start itself was only recorded.
        FaceDetectorActivity3 face = Robolectric.buildActivity(FaceDetectorActivity3.class, opened).setup().get();
        assertTrue(face.cameraView.isShown());
        // Three seconds of looper time in, the screen must still be open, so failing to find a
        // face does not close it at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(face.isFinishing());
        // Loops until the screen finishes or sixty seconds of wall time pass. Each round advances
        // looper time by three seconds and sleeps 50 ms, giving any background work a moment to
        // post back.
        for (long end = System.nanoTime() + 60_000_000_000L; !face.isFinishing() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(50);
        }
        assertTrue(face.isFinishing());
        // The timeout's answer, LiveDetectionStatus 0, must be the last script the viewer's
        // WebView evaluated.
        assertEquals("jsBridge.trigger('CLIENT_FACE_RECOGNITION_BLINK', {\"LiveDetectionStatus\":0})",
                shadowOf(viewer.fragment.webView).getLastEvaluatedJavascript());
    }
}
