package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.robot.RobotActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.jsbridge.AiAssistantProtocol;
import app.speech.SpeechSynthesizerHelper;

/**
 * The robot's spoken question: its speech button listens (the speech SDK's stand-in records the microphone and hands
 * it to pocketsphinx), and the words heard are asked as the question; with nothing heard it says so. Its words are read
 * aloud (SpeechSynthesizerHelper).
 */
@RunWith(RobolectricTestRunner.class)
public class RobotSpokenQuestionTest {

    @Test
    public void theWordsHeardAreAsked() throws Exception {
        File sound = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hello-world.wav");
        sound.getParentFile().mkdirs();
        try (InputStream in = RobotSpokenQuestionTest.class.getResourceAsStream("/start/hello-world.wav")) {
            Files.copy(in, sound.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        RobotActivity robot = open();
        robot.findViewById(R.id.speech).performClick();
        VoiceInputJobTest.whileTimeRuns(() -> robot.lastQuery.equals("hello world"));
        assertEquals("hello world", robot.lastQuery);
    }

    @Test
    public void withNothingHeardItSaysSo() throws Exception {
        RobotActivity robot = open();
        robot.findViewById(R.id.speech).performClick();
        VoiceInputJobTest.whileTimeRuns(() -> OneToOneChatJobTest.shows(robot.getWindow().getDecorView(), "I didn't hear anything."));
        assertTrue(OneToOneChatJobTest.shows(robot.getWindow().getDecorView(), "I didn't hear anything."));
        assertEquals("", robot.lastQuery);
    }

    @Test
    public void itsWelcomeIsReadAloud() throws Exception {
        SpeechSynthesizerHelper.release(); // the process's one synthesizer (an earlier test's) is made again on this device
        RobotActivity robot = open();
        // spoken by the speech SDK's stand-in (espeak-ng) into a sound played nowhere, as long as the sound lasts
        File spoken = new File(robot.getCacheDir(), "speech/spoken.wav");
        VoiceInputJobTest.whileTimeRuns(() -> spoken.length() > 44);
        assertTrue(spoken.length() > 44);
        VoiceInputJobTest.whileTimeRuns(() -> !SpeechSynthesizerHelper.synthesizer.isSpeaking());
        assertFalse(SpeechSynthesizerHelper.synthesizer.isSpeaking());
    }

    /** The robot as a web page's call opens it, the microphone allowed. */
    private static RobotActivity open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new AiAssistantProtocol(page, null).execute("");
        return Robolectric.buildActivity(RobotActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }
}
