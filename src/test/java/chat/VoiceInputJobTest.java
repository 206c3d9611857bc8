/*
 * Two tests drive the chat screen's voice input from start to finish, and both share one setup.
 * The setup copies a WAV test resource into the device's Downloads folder, starts the app and
 * signs in two fresh accounts through the OneToOneChatJobTest helpers, opens a chat from kim's
 * profile, and picks Voice input from the + panel's grid. The first test pauses with a second tap,
 * checks the heard text, then sends; the second taps Send while recording still runs.
 * whileTimeRuns advances the main looper in step with real time, and find looks up a shown label
 * anywhere under a view.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.PersonalInfoActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Chat's voice input with a sound put on the device (hello-world.wav, espeak-ng saying "hello world"): the + panel's
 * Voice input records, the speech stand-in hands what the microphone heard to pocketsphinx, and a second tap on the
 * record button puts the words heard into the voice input's text box; Send sends the recording with them.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputJobTest {

    @Test
    public void theWordsHeardGoIntoTheTextBoxAndAreSentWithTheRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sound is placed in the public Downloads directory, and mkdirs makes that directory
        // if needed so the copy has somewhere to write; mkdirs only returns false, without
        // throwing, when the directory already exists.
        File sound = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hello-world.wav");
        sound.getParentFile().mkdirs();
        try (InputStream in = VoiceInputJobTest.class.getResourceAsStream("/start/hello-world.wav")) {
            // REPLACE_EXISTING keeps the copy from throwing FileAlreadyExistsException when the
            // other test has already written the same file.
            Files.copy(in, sound.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        // The remainder keeps the suffix between 0 and 99999, so each run signs in new names: a
        // nanoTime ending in 1234567 gives "chat-ikim34567". kim's returned id keys the
        // conversation checked at the end.
        String kim = OneToOneChatJobTest.signIn(manager, "chat-ikim" + System.nanoTime() % 100000);
        OneToOneChatJobTest.signIn(manager, "chat-ilou" + System.nanoTime() % 100000);
        // The permissions are granted before any activity is built, so the chat screen finds them
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);

        // The profile intent carries kim's id twice; sendMessage leaves the started chat intent on
        // the profile's shadow, and the next line builds the chat screen from it.
        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class, ProfileIntents.createIntentWithUid(app, kim, kim)).setup().get();
        OneToOneChatJobTest.sendMessage(profile);
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        chat.findViewById(R.id.btn_operation).performClick();
        // find matches only shown labels, so this waits until the + panel has actually appeared.
        OneToOneChatJobTest.await(() -> find(chat.getWindow().getDecorView(), "Voice input") != null);
        View item = find(chat.getWindow().getDecorView(), "Voice input");
        while (!(item.getParent() instanceof android.widget.AdapterView)) item = (View) item.getParent();
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), grid.getItemIdAtPosition(grid.getPositionForView(item)));
        OneToOneChatJobTest.await(() -> chat.findViewById(R.id.iv_record_btn) != null && chat.findViewById(R.id.iv_record_btn).isShown());

        // a tap records: the microphone hears the sound, whose words show as it is heard; a second tap pauses
        chat.findViewById(R.id.iv_record_btn).performClick();
        TextView text = chat.findViewById(R.id.tv_record_text);
        // startsWith is used because the text grows as the sound is heard and may already hold
        // more than these words.
        whileTimeRuns(() -> text.getText().toString().startsWith("hello world"));
        chat.findViewById(R.id.iv_record_btn).performClick();
        whileTimeRuns(() -> text.getText().toString().equals("hello world."));
        // whileTimeRuns gives up silently after a minute, so the text is asserted again here to
        // fail the test on a timeout.
        assertEquals("hello world.", text.getText().toString());

        chat.findViewById(R.id.tv_send_btn).performClick();
        OneToOneChatJobTest.await(() -> EMClient.getInstance().chatManager().getConversation(kim).getLastMessage() != null);
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(kim).getLastMessage();
        assertEquals(EMMessage.Type.VOICE, sent.getType());
        // The words travel as the message's "voiceToText" attribute; the null default makes a
        // missing attribute fail this check.
        assertEquals("hello world.", sent.getStringAttribute("voiceToText", null));
    }

    @Test
    public void sendWhileRecordingStopsAndSendsTheRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sound = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hello-world.wav");
        sound.getParentFile().mkdirs();
        try (InputStream in = VoiceInputJobTest.class.getResourceAsStream("/start/hello-world.wav")) {
            Files.copy(in, sound.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        String kim = OneToOneChatJobTest.signIn(manager, "chat-skim" + System.nanoTime() % 100000);
        OneToOneChatJobTest.signIn(manager, "chat-slou" + System.nanoTime() % 100000);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class, ProfileIntents.createIntentWithUid(app, kim, kim)).setup().get();
        OneToOneChatJobTest.sendMessage(profile);
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        chat.findViewById(R.id.btn_operation).performClick();
        OneToOneChatJobTest.await(() -> find(chat.getWindow().getDecorView(), "Voice input") != null);
        View item = find(chat.getWindow().getDecorView(), "Voice input");
        while (!(item.getParent() instanceof android.widget.AdapterView)) item = (View) item.getParent();
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), grid.getItemIdAtPosition(grid.getPositionForView(item)));
        OneToOneChatJobTest.await(() -> chat.findViewById(R.id.iv_record_btn) != null && chat.findViewById(R.id.iv_record_btn).isShown());

        // Send taps while the recording still runs: it stops and the recording goes out
        chat.findViewById(R.id.iv_record_btn).performClick();
        TextView text = chat.findViewById(R.id.tv_record_text);
        whileTimeRuns(() -> text.getText().toString().startsWith("hello world"));
        // No second tap comes first: Send is pressed while the record button still records.
        chat.findViewById(R.id.tv_send_btn).performClick();
        // whileTimeRuns keeps the main looper moving while it waits, so any work the stop posts
        // there still gets run.
        whileTimeRuns(() -> EMClient.getInstance().chatManager().getConversation(kim).getLastMessage() != null);
        assertEquals(EMMessage.Type.VOICE, EMClient.getInstance().chatManager().getConversation(kim).getLastMessage().getType());
    }

    /** Waits, at most a minute, until done, the app's clock running with the host's (the text box is drawn in time). */
    static void whileTimeRuns(BooleanSupplier done) throws InterruptedException {
        // Each round checks done before the deadline, then runs 20 ms of app time and sleeps 20 ms
        // of host time, so both clocks move together. 60_000_000_000 ns is one minute; on timeout
        // the loop simply ends.
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The view showing the text, or null. */
    static View find(View view, String text) {
        // A view matches only when it is a shown TextView, and contentEquals compares characters
        // so styled text matches too. The search is depth first in child order, so the first match
        // wins.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
