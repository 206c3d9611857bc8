/*
 * Records a voice clip from the note editor through the overlay-permission detour. The test sets
 * up an account with uid and puid 7561, grants RECORD_AUDIO and starts a CreateNoteActivity built
 * from the intent NoteLauncher produces. The first press of the voice button brings up a dialog
 * whose positive button opens the system's overlay settings for a result, and no recording path
 * exists yet. After overlays are allowed and the result comes back, the test waits for the
 * recorder's state and path. It checks the file's location, waits for data to be written, stops
 * and releases the recorder, then checks the AMR header.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import study.FollowTest;

/** The note editor's voice button records: after the floating window is allowed in the system's settings, the recorder runs and writes its AMR file. */
@RunWith(RobolectricTestRunner.class)
public class NoteVoiceRecordingTest {

    @Test
    public void theVoiceButtonRecordsIntoAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("7561");
        account.setPuid("7561");
        AccountManager.getInstance().account = account;
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Bundle bundle = new Bundle();
        bundle.putBoolean("useNewEditor", true);
        // NoteLauncher starts the editor from the application, so the intent is taken from the
        // application's shadow, not from an activity.
        NoteLauncher.launchEditorActivity(app, null, bundle, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // visible() attaches the window, so clicks on views such as the voice button can show
        // dialogs.
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.rlBtnOperaPanel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // no floating window allowed yet: the recorder asks for it first, and Go to settings opens the system's page
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // peekInstance may return null before any recording; the ternary lets both "no recorder"
        // and "recorder without a path" pass.
        assertNull(AudioRecordManager.peekInstance() == null ? null : AudioRecordManager.peekInstance().getLocalPathValue());
        // the user switches it on there and comes back
        ShadowSettings.setCanDrawOverlays(true);
        // The result comes back as RESULT_CANCELED, as when leaving the settings page by going
        // back; only the overlay setting has changed.
        shadowOf(editor).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Recording starts asynchronously after the result, so the test waits for state 1 and a
        // local path together.
        FollowTest.await(() -> AudioRecordManager.peekInstance().getState() == 1 && AudioRecordManager.peekInstance().getLocalPathValue() != null);
        AudioRecordManager recorder = AudioRecordManager.peekInstance();
        try {
            assertEquals(1, recorder.getState());
            File file = new File(recorder.getLocalPathValue());
            // The path must end in .amr and lie under a folder named after the account's uid,
            // 7561, then voice.
            assertTrue(file.getPath().endsWith(".amr") && file.getPath().contains("/7561/voice/"));
            // Polls every 20 ms for up to 60 s (60_000_000_000 ns) until the file holds at least
            // 38 bytes, the 6-byte header plus one 32-byte frame.
            for (long end = System.nanoTime() + 60_000_000_000L; file.length() < 6 + 32 && System.nanoTime() < end; ) Thread.sleep(20);
        } finally {
            // Stops and releases the recorder in finally, so a failed assertion does not leave a
            // running singleton for later tests.
            recorder.stopRecording();
            AudioRecordManager.releaseInstance();
        }
        // what the microphone heard is encoded into AMR-NB frames (mode 12.2 kbit/s: a header byte 0x3C and 31 bytes)
        byte[] amr = Files.readAllBytes(new File(recorder.getLocalPathValue()).toPath());
        assertEquals("#!AMR\n", new String(amr, 0, 6, StandardCharsets.US_ASCII));
        assertTrue(amr.length > 6);
        assertEquals(0x3C, amr[6]);
    }
}
