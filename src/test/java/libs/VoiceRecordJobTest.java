/*
 * One end-to-end Robolectric test. It calls the web viewer's JavaScript bridge as page script
 * would, builds the recorder from the intent that call started, and holds the record button for
 * three seconds of both host time and looper time. It then releases the button, checks the file
 * with mp4parser, and feeds the recorder's result back into the viewer fragment by hand. The
 * page's answer is read from the JavaScript last evaluated on the shadow WebView. A WAV from the
 * test classpath is first copied into public Downloads.
 */
package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.graphicwork.RecorderActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import host.ShadowWorkerSleep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SampleDescriptionBox;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import study.FollowTest;

/**
 * A page asks for a voice recording (CLIENT_VOICE_RECORD): the recorder (RecorderActivity) records while its button is
 * held, counting the seconds, and on release hands the recording back, which goes to the page with its name, length
 * and data: an MPEG-4 file of the sound put on the device, AMR-NB frames as long as the button was held.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWorkerSleep.class)
public class VoiceRecordJobTest {

    @Test
    public void aRecordingHeldForThreeSecondsGoesBackToThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Downloads directory may not exist yet, so it is created on the next line;
        // `Files.copy` fails when the target's parent directory is missing.
        File sound = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hello-world.wav");
        sound.getParentFile().mkdirs();
        // An absolute classpath name; the stream is closed by try-with-resources after the copy.
        try (InputStream in = VoiceRecordJobTest.class.getResourceAsStream("/start/hello-world.wav")) {
            Files.copy(in, sound.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The account must be in place before the viewer is set up.
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("54000071");
        account.setPuid("54000071");
        account.setName("libs-vera");
        AccountManager.getInstance().account = account;
        Intent intent = new Intent(app, WebAppViewerActivity.class)
                .putExtra("url", "https://apps.example/page").putExtra("title", "Apps");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        // Takes the object registered on the shadow WebView under `JS_BRIDGE_NAME`, so the test
        // calls the bridge methods directly.
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);

        // Sent with empty parameters "{}"; the idle that follows runs whatever the call posted to
        // the main thread.
        bridge.postNotification("CLIENT_VOICE_RECORD", "{}");
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult asked = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(RecorderActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The controller is kept so the recorder's lifecycle can be ended after release.
        ActivityController<RecorderActivity> controller = Robolectric.buildActivity(RecorderActivity.class, asked.intent).setup();
        RecorderActivity recorder = controller.get();
        View button = recorder.findViewById(R.id.btnStartSpeech);
        // The start time is taken before the long click, so the measured hold covers the whole
        // press and later gives an upper bound for the recording's length.
        long held = System.nanoTime();
        button.performLongClick(); // the finger held on the button
        // Each pass sleeps one real second, because recording runs in host time, and advances the
        // looper one second for the counter; after three passes the counter reads "00:03".
        for (int i = 0; i < 3; i++) {
            Thread.sleep(1000); // the microphone records in the host's time
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals("00:03", ((TextView) recorder.findViewById(R.id.time_count)).getText().toString());
        long t = SystemClock.uptimeMillis();
        // A single ACTION_UP at (10, 10), with down time and event time both set to now, stands
        // for the finger leaving; it ends the recording and finishes the recorder.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        held = System.nanoTime() - held;
        assertTrue(recorder.isFinishing());
        controller.pause().stop().destroy(); // as a device ends a finished screen: its pulse threads end
        // an MPEG-4 file with one AMR-NB sound track, as long as the button was held (3 seconds and what the taps took)
        File recording = recorder.audioFile;
        try (IsoFile iso = new IsoFile(recording)) {
            MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
            // Converts the movie duration from timescale units to milliseconds, multiplying before
            // dividing to keep integer precision; for example, 24000 units at timescale 8000 gives
            // 24000 × 1000 / 8000 = 3000 ms.
            long ms = header.getDuration() * 1000 / header.getTimescale();
            // The length must be at least the three seconds held and no more than the measured
            // hold in milliseconds.
            assertTrue(ms + " ms of " + held / 1_000_000, ms >= 3000 && ms <= held / 1_000_000);
            SampleDescriptionBox entries = iso.getMovieBox().getBoxes(SampleDescriptionBox.class, true).get(0);
            // "samr" is the MP4 sample entry type for AMR narrowband audio; the first
            // `SampleDescriptionBox` found by the recursive search is checked.
            assertEquals("samr", entries.getSampleEntry().getType());
        }

        // Robolectric does not route activity results, so the recorder's result code and intent
        // are handed to the fragment by hand with request code 100.
        viewer.fragment.onActivityResult(100, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        // `String.valueOf` turns a null last script into "null", so the wait does not throw before
        // any script has run.
        FollowTest.await(() -> String.valueOf(shadowOf(viewer.fragment.webView).getLastEvaluatedJavascript()).contains("CLIENT_VOICE_RECORD"));
        String answer = shadowOf(viewer.fragment.webView).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("jsBridge.trigger('CLIENT_VOICE_RECORD', {"));
        // The answer's fields are matched as quoted JSON strings: type, time in whole seconds, and
        // size equal to the file's byte length.
        assertTrue(answer, answer.contains("\"type\":\"mp3\""));
        assertTrue(answer, answer.contains("\"time\":\"3\""));
        assertTrue(answer, answer.contains("\"size\":\"" + recording.length() + "\"") && answer.contains("\"data\":\""));
    }
}
