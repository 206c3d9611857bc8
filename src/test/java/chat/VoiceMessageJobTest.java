package chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoicePlayHelper;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.PersonalInfoActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/** A voice message: the chat's voice button, then Hold to talk held two seconds and let go sends the recording, which the other account plays. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageJobTest {

    @Test
    public void aHeldRecordButtonSendsTheRecordingWhenLetGo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        String kimName = "chat-vkim" + System.nanoTime() % 100000;
        String kim = OneToOneChatJobTest.signIn(manager, kimName);
        String lou = OneToOneChatJobTest.signIn(manager, "chat-vlou" + System.nanoTime() % 100000);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class, ProfileIntents.createIntentWithUid(app, kim, kim)).setup().get();
        OneToOneChatJobTest.sendMessage(profile);
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        chat.findViewById(R.id.btn_voice).performClick();
        View hold = chat.findViewById(R.id.btn_voice_record);
        OneToOneChatJobTest.await(() -> hold.isShown() && hold.getWidth() > 0);

        // held two seconds (the recorder counts the time as it passes), then let go
        touch(hold, MotionEvent.ACTION_DOWN);
        for (long end = System.nanoTime() + 2_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        touch(hold, MotionEvent.ACTION_UP);
        OneToOneChatJobTest.await(() -> EMClient.getInstance().chatManager().getConversation(kim).getLastMessage() != null);

        EMMessage sent = EMClient.getInstance().chatManager().getConversation(kim).getLastMessage();
        assertEquals(EMMessage.Type.VOICE, sent.getType());
        EMVoiceMessageBody body = (EMVoiceMessageBody) sent.getBody();
        assertTrue(body.getLength() >= 2);
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(chat.getWindow().getDecorView(), body.getLength() + "\""));
        assertTrue(OneToOneChatJobTest.shows(chat.getWindow().getDecorView(), body.getLength() + "\""));
        try (InputStream in = new FileInputStream(body.getLocalUrl())) {
            assertArrayEquals("#!AMR\n".getBytes(), in.readNBytes(6));
        }

        // the other account opens the chat and taps the voice: the device's player plays it for its length
        chat.finish();
        OneToOneChatJobTest.signIn(manager, kimName);
        PersonalInfoActivity sender = Robolectric.buildActivity(PersonalInfoActivity.class, ProfileIntents.createIntentWithUid(app, lou, lou)).setup().get();
        OneToOneChatJobTest.sendMessage(sender);
        Intent toChat = shadowOf(sender).getNextStartedActivity();
        // the sign-in's own screens were started before it
        while (!ChattingActivity.class.getName().equals(toChat.getComponent().getClassName())) toChat = shadowOf(sender).getNextStartedActivity();
        ChattingActivity heard = Robolectric.buildActivity(ChattingActivity.class, toChat).setup().get();
        OneToOneChatJobTest.await(() -> heard.findViewById(R.id.vg_voice_message) != null && heard.findViewById(R.id.vg_voice_message).isShown());
        heard.findViewById(R.id.vg_voice_message).performClick();
        for (long end = System.nanoTime() + 60_000_000_000L; (VoicePlayHelper.getPlayer() == null || !VoicePlayHelper.getPlayer().isPlaying()) && System.nanoTime() < end; ) idle();
        assertTrue(VoicePlayHelper.getPlayer().isPlaying());
        // the shown seconds, to the recording's last 20 ms frame (a recording stopped just past a whole second ends a frame before it)
        assertTrue(VoicePlayHelper.getPlayer().getDuration() >= body.getLength() * 1000 - 20);
        for (long end = System.nanoTime() + 60_000_000_000L; VoicePlayHelper.isPlaying() && System.nanoTime() < end; ) idle();
        assertFalse(VoicePlayHelper.isPlaying());
        EMMessage received = EMClient.getInstance().chatManager().getConversation(lou).getLastMessage();
        assertTrue(received.isListened());
    }

    /** The app's clock runs on 20 ms, as the user waits. */
    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    /** A finger on the view's middle, handed in through the window as the screen does. */
    private static void touch(View view, int action) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }
}
