/*
 * Records a voice note under Robolectric and checks what the recorder hands back. The test signs
 * in, grants the recording permission and overlay setting, then builds the recorder and drives it
 * by taps. It follows the recorder's reminder text from record to pause and then OK, which uploads
 * the recording. The test waits until the screen finishes, then reads the attachment from its
 * result. The recorder is a process-wide instance, so @After releases it after each test.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.record.manager.AudioRecordManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/** The voice recorder (AudioRecordActivity): a tap records, a second pauses, OK uploads the recording and hands back its attachment. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordJobTest {

    @Test
    public void aPausedRecordingIsUploadedAndHandedBack() throws Exception {
        SignIn.as("note-voice");
        // The permission is granted on the application's shadow before the screen is built, so the
        // first tap records instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Reports overlay drawing as allowed for any code that checks it before recording.
        ShadowSettings.setCanDrawOverlays(true);
        // its openers (the pages' calls) name the recording, so the screen's finish releases the recorder
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AudioRecordActivity.class).putExtra("record_uuid", "note-voice-job");
        AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class, open).setup().get();
        TextView remind = recorder.findViewById(R.id.tvTagRemind);
        // The initial reminder shows the idle state before any tap.
        assertEquals("Tap to record", remind.getText().toString());

        // The same view toggles recording. Each step waits for its reminder text, so a tap is
        // never sent before the recorder has changed state.
        recorder.findViewById(R.id.vPlayProgressView).performClick();
        idleUntil(remind, "Tap to pause");
        recorder.findViewById(R.id.vPlayProgressView).performClick();
        idleUntil(remind, "Tap to continue recording");

        // OK with a paused recording uploads it. The loop below waits up to 60 s for the screen to
        // finish.
        recorder.findViewById(R.id.btnOk).performClick();
        for (long end = System.nanoTime() + 60_000_000_000L; !recorder.isFinishing() && System.nanoTime() < end; ) {
            idle(1);
        }
        ShadowActivity shadow = shadowOf(recorder);
        assertTrue(recorder.isFinishing());
        // The result must be RESULT_OK and carry the attachment under "attachment".
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Attachment attachment = shadow.getResultIntent().getParcelableExtra("attachment");
        assertEquals(26, attachment.getAttachmentType()); // a voice
        assertTrue(attachment.getAtt_voice().getFileTitle().endsWith(".amr"));
        assertFalse("the cloud disk's id of the uploaded recording", attachment.getAtt_voice().getObjectId2().isEmpty());
    }

    /** The recorder is one per process and its clock posts to the main thread while it records: none outlives the test. */
    @After
    public void releaseRecorder() {
        AudioRecordManager.releaseInstance();
    }

    /**
     * Polls up to 60 s, in 20 ms looper-and-sleep steps, until the view shows exactly this text,
     * then asserts it, so a timeout reports the text actually shown.
     */
    private static void idleUntil(TextView view, String text) throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L; !text.equals(view.getText().toString()) && System.nanoTime() < end; ) {
            idle(1);
        }
        assertEquals(text, view.getText().toString());
    }

    /**
     * Each pass advances the main looper's clock 20 ms and sleeps 20 ms of real time, which lets
     * the recorder's and uploader's threads make progress.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
