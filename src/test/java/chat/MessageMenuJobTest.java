/*
 * Follows a sent text from its long-press menu through Forward. The chat sends a text, its row
 * content is found by id and text and long-pressed, the fragment's popupWindow must show Forward,
 * and the message must carry its whole text as the selected-text attribute. Forward then leads
 * through ForwardActivity, a picker whose class is read from the started intent, and
 * ShareToChatActivity, whose result is passed back by hand; kim's conversation must end with two
 * messages. The view helpers search the view tree depth first; all but shown are package-visible.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ChattingFragment;
import com.elnoren.mobile.chat.widget.ChatMessageMenuPopupWindow;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.PersonalInfoActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message's menu: a long press on a text sent in a chat selects all of it and opens its menu, whose Forward forwards it. */
@RunWith(RobolectricTestRunner.class)
public class MessageMenuJobTest {

    @Test
    public void aLongPressOnATextOpensItsMenuWithAllOfItSelected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        // kim is the receiver; the account signed in next stays current and is the sender.
        String kim = OneToOneChatJobTest.signIn(manager, "chat-mkim" + System.nanoTime() % 100000);
        OneToOneChatJobTest.signIn(manager, "chat-mlou" + System.nanoTime() % 100000);

        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class, ProfileIntents.createIntentWithUid(app, kim, kim)).setup().get();
        OneToOneChatJobTest.sendMessage(profile);
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) chat.findViewById(R.id.et_message)).setText("Bring the slides");
        chat.findViewById(R.id.chatting_send_btn).performClick();
        // Waits until the sent text's row content is in the view tree, so the long press below has
        // a view to act on.
        OneToOneChatJobTest.await(() -> shown(chat.getWindow().getDecorView()) != null);

        ChattingFragment fragment = (ChattingFragment) chat.getSupportFragmentManager().getFragments().get(0);
        shown(chat.getWindow().getDecorView()).performLongClick();
        OneToOneChatJobTest.await(() -> fragment.popupWindow != null && fragment.popupWindow.isShowing());
        assertTrue(fragment.popupWindow != null && fragment.popupWindow.isShowing());
        assertTrue(OneToOneChatJobTest.shows(fragment.popupWindow.getContentView(), "Forward"));
        // The last message in kim's conversation is the text just sent.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(kim).getLastMessage();
        // After the long press, the message's selected-text attribute holds the whole text, not
        // part of it.
        assertEquals("Bring the slides", sent.getStringAttribute(ChatMessageMenuPopupWindow.ATTR_TEXT_SELECTED, ""));

        // Forward, Chat, the conversation's row, then the send page's OK: the text arrives in the conversation again
        tap(withText(fragment.popupWindow.getContentView(), "Forward"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the menu hands the message on 100 ms later
        // This intent is only there once the looper has run past the menu's delay above.
        Intent toForward = shadowOf(chat).getNextStartedActivity();
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, toForward).setup().get();
        OneToOneChatJobTest.await(() -> withText(forward.getWindow().getDecorView(), "Chat") != null);
        tap(withText(forward.getWindow().getDecorView(), "Chat"));
        // Chat starts the picker for a result; its class is loaded by name from the intent, so the
        // test never names it.
        Intent toPicker = shadowOf(forward).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(Class.forName(toPicker.getComponent().getClassName()).asSubclass(Activity.class), toPicker).setup().get();
        // row returns -1 until the picker's list shows kim's conversation, which keeps await
        // polling.
        OneToOneChatJobTest.await(() -> row(picker.getWindow().getDecorView(), kim) >= 0);
        ListView list = listOf(picker.getWindow().getDecorView());
        // The click passes a null view and id 0; only the position from row picks the
        // conversation.
        list.performItemClick(null, row(list, kim), 0);
        Intent toShare = shadowOf(picker).getNextStartedActivityForResult().intent;
        ShareToChatActivity share = Robolectric.buildActivity(ShareToChatActivity.class, toShare).setup().get();
        share.findViewById(R.id.btnOk).performClick();
        // The share page's result goes back to the picker with its own request intent.
        shadowOf(picker).receiveResult(toShare, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        // Two messages means the original and the forwarded copy; the picker finishing shows it
        // acted on the OK result.
        OneToOneChatJobTest.await(() -> EMClient.getInstance().chatManager().getConversation(kim).getAllMsgCount() == 2 && picker.isFinishing());
        EMMessage forwarded = EMClient.getInstance().chatManager().getConversation(kim).getLastMessage();
        assertEquals("Bring the slides", ((EMTextMessageBody) forwarded.getBody()).getMessage());
        assertTrue(picker.isFinishing());
    }

    /**
     * Depth-first search for the first shown TextView whose text has the same characters as text;
     * a view with matching text that is not shown is passed over, and null comes back when nothing
     * matches.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** a click on the view or the nearest of its parents that takes clicks */
    static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // The click goes to the first view up the chain that has a listener, so tapping a label
        // reaches the row around it.
        view.performClick();
    }

    /**
     * Returns the first ListView in a depth-first walk, counting the root itself, or null;
     * visibility is not checked.
     */
    static ListView listOf(View root) {
        if (root instanceof ListView) return (ListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = listOf(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** the list's position of the conversation with the id, -1 while it isn't listed */
    static int row(View root, String id) {
        // A null list means the picker has no list yet; the loop then does not run and -1 is
        // returned.
        ListView list = listOf(root);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only ConversationInfo items are matched, so headers and other item types are passed
            // over.
            if (item instanceof ConversationInfo && id.equals(((ConversationInfo) item).getId())) return i;
        }
        return -1;
    }

    /** the message row's content around the text shown */
    private static View shown(View root) {
        // The match needs both the content id and the sent text, so other rows' content views and
        // other views with the text are skipped.
        if (root.getId() == R.id.chat_record_content && OneToOneChatJobTest.shows(root, "Bring the slides")) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = shown(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
