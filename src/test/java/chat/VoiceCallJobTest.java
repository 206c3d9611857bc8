/*
 * Tests voice calls placed from a one-to-one chat, driving the paused main looper by hand so
 * delayed work runs. The first test expects the caller's screen to show the callee's name and
 * Calling…, with no call time yet. After hanging up, the screen must finish, the call manager must
 * be released, a Cancelled text must sit in the conversation, and the callee must later find an
 * invite flagged as a voice call. The second test follows the shrink button through the
 * overlay-settings round trip and expects the call to carry on as a float. Both tests reach the
 * call screen through ring and read conversations through lastMessage.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ChattingFragment;
import com.elnoren.mobile.chat.ui.VoiceCallActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.PersonalInfoActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.time.Duration;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** A voice call from a one-to-one chat: the + menu's Voice call rings the other account, and hanging up cancels it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallJobTest {

    /**
     * kim is signed in first and lou last, so lou calls kim.
     */
    @Test
    public void voiceCallRingsTheOtherAccountAndHangingUpCancelsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        // Granting on the application's shadow makes any microphone permission check in the call
        // screen find it held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String kimName = "chat-ckim" + ThreadLocalRandom.current().nextInt(100000);
        String kim = OneToOneChatJobTest.signIn(manager, kimName);
        String lou = "chat-clou" + ThreadLocalRandom.current().nextInt(100000);
        // louUid is kept because, on the callee's side, the conversation is keyed by the caller's
        // uid.
        String louUid = OneToOneChatJobTest.signIn(manager, lou);

        // ring returns the controller with setup already run; get() yields the activity itself.
        VoiceCallActivity call = ring(app, kim).get();
        // the callee's client and the channel's token come from the server; the caller rings the callee
        View screen = call.getWindow().getDecorView();
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(screen, kimName) && OneToOneChatJobTest.shows(screen, "Calling…"));
        // The latest toast text is put in the failure message, so whatever the app toasted shows
        // when this assertion fails.
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), OneToOneChatJobTest.shows(screen, "Calling…"));
        assertTrue(OneToOneChatJobTest.shows(screen, kimName));
        // callTimeText stays hidden because nobody answers the call in this test.
        assertFalse("no call time before the call is answered", call.callTimeText.isShown());

        // a second on (the screen takes no tap within a second of the last one), then hang up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The hang-up control is reached directly through the activity's field rather than by a
        // view lookup.
        call.hangupButton.performClick();
        // the call is torn down and its manager let go a second later
        OneToOneChatJobTest.await(() -> lastMessage(kim) != null);
        OneToOneChatJobTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the clock goes on however late the hang-up's work ends
            // Both must hold together: the screen is finishing and the manager's single instance
            // has been released.
            return call.isFinishing() && !VoiceCallManager.hasInstance();
        });
        assertTrue(call.isFinishing());
        assertFalse(VoiceCallManager.hasInstance());
        // The body is cast to EMTextMessageBody, so this record must be a text message.
        assertEquals("Cancelled", ((EMTextMessageBody) lastMessage(kim).getBody()).getMessage());

        // the callee, signed in after, has the invite
        OneToOneChatJobTest.signIn(manager, kimName);
        // Once kim is current, the invite sits in the conversation keyed by lou's uid.
        OneToOneChatJobTest.await(() -> lastMessage(louUid) != null);
        EMMessage invite = lastMessage(louUid);
        // getBooleanAttribute defaults to false, so an invite without the flag fails the assertion
        // rather than throwing.
        assertTrue(invite.getBooleanAttribute("is_voice_call", false));
        // The expected text embeds lou, the caller's account name exactly as passed to signIn.
        assertEquals("来自" + lou + "的语音聊天邀请", ((EMTextMessageBody) invite.getBody()).getMessage());
    }

    @Test
    public void comingBackFromTheSettingsWithTheFloatAllowedShowsTheCallAsAFloat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String kim = OneToOneChatJobTest.signIn(manager, "chat-fkim" + ThreadLocalRandom.current().nextInt(100000));
        OneToOneChatJobTest.signIn(manager, "chat-flou" + ThreadLocalRandom.current().nextInt(100000));
        // The controller is kept so the test can drive the activity's lifecycle by hand, as
        // leaving for settings and coming back would.
        ActivityController<VoiceCallActivity> controller = ring(app, kim);
        VoiceCallActivity call = controller.get();
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(call.getWindow().getDecorView(), "Calling…"));

        // the shrink button asks for display over other apps; Go to settings, where the user switches it on and comes back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The shrink control is reached through the activity's field; the second before it lets
        // the screen accept the tap.
        call.shrinkButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running queued main-thread work lets the dialog's button start the settings screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings;
        // Intents are skipped until the overlay-permission one. If the queue runs out first,
        // getNextStartedActivity returns null and reading its action throws.
        do settings = shadowOf(call).getNextStartedActivity(); while (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(settings.getAction()));
        controller.pause().stop();
        // Overlay permission is switched on while the activity is stopped, as if the user allowed
        // it in settings.
        ShadowSettings.setCanDrawOverlays(true);
        controller.restart();
        // The result is RESULT_CANCELED, yet the float is expected, so the outcome must come from
        // the overlay permission itself rather than from the result code.
        shadowOf(call).receiveResult(settings, Activity.RESULT_CANCELED, null);
        controller.resume();
        // Half a second on the main looper lets delayed work after resume run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The call screen finishes and the call carries on in the manager's float view.
        assertTrue(call.isFinishing());
        assertNotNull("the call floats over the app", VoiceCallManager.getInstance(app).floatView);

        // The call is ended through the manager, and the poll waits until its instance is gone, so
        // no call manager is left for later tests.
        VoiceCallManager.getInstance(app).hangupCall();
        OneToOneChatJobTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !VoiceCallManager.hasInstance();
        });
    }

    /** The + menu's Voice call in the chat with the account uid: the call screen it opens, set up. */
    private static ActivityController<VoiceCallActivity> ring(Application app, String uid) throws Exception {
        // The chat opens the same way as from a person's profile, with uid as both arguments of
        // the profile intent.
        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class, ProfileIntents.createIntentWithUid(app, uid, uid)).setup().get();
        OneToOneChatJobTest.sendMessage(profile);
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ChattingFragment fragment = (ChattingFragment) chat.getSupportFragmentManager().getFragments().get(0);
        // the + menu's Voice call
        fragment.onPageSelected(R.string.attach_voice_call);

        // On each poll, every start recorded on the application's shadow is drained. The last
        // intent whose component names VoiceCallActivity is kept; others, and any without a
        // component, are skipped.
        Intent[] started = new Intent[1];
        OneToOneChatJobTest.await(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(VoiceCallActivity.class.getName())) started[0] = next;
            }
            return started[0] != null;
        });
        assertNotNull("the call screen opens", started[0]);
        // The controller is returned after setup, so callers can go on driving the lifecycle.
        return Robolectric.buildActivity(VoiceCallActivity.class, started[0]).setup();
    }

    /**
     * Returns null while no conversation with that id exists yet, so callers can poll until one
     * appears.
     */
    private static EMMessage lastMessage(String with) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(with);
        return conversation == null ? null : conversation.getLastMessage();
    }
}
