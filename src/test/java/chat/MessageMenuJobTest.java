package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ChattingFragment;
import com.elnoren.mobile.chat.widget.ChatMessageMenuPopupWindow;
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

/** A message's menu: a long press on a text sent in a chat selects all of it and opens its menu, whose Forward forwards it. */
@RunWith(RobolectricTestRunner.class)
public class MessageMenuJobTest {

    @Test
    public void aLongPressOnATextOpensItsMenuWithAllOfItSelected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        String kim = OneToOneChatJobTest.signIn(manager, "chat-mkim" + System.nanoTime() % 100000);
        OneToOneChatJobTest.signIn(manager, "chat-mlou" + System.nanoTime() % 100000);

        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class, ProfileIntents.createIntentWithUid(app, kim, kim)).setup().get();
        View send = profile.findViewById(R.id.btn_send_message);
        OneToOneChatJobTest.await(send::isShown);
        send.performClick();
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) chat.findViewById(R.id.et_message)).setText("Bring the slides");
        chat.findViewById(R.id.chatting_send_btn).performClick();
        OneToOneChatJobTest.await(() -> shown(chat.getWindow().getDecorView()) != null);

        ChattingFragment fragment = (ChattingFragment) chat.getSupportFragmentManager().getFragments().get(0);
        shown(chat.getWindow().getDecorView()).performLongClick();
        OneToOneChatJobTest.await(() -> fragment.popupWindow != null && fragment.popupWindow.isShowing());
        assertTrue(fragment.popupWindow != null && fragment.popupWindow.isShowing());
        assertTrue(OneToOneChatJobTest.shows(fragment.popupWindow.getContentView(), "Forward"));
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(kim).getLastMessage();
        assertEquals("Bring the slides", sent.getStringAttribute(ChatMessageMenuPopupWindow.ATTR_TEXT_SELECTED, ""));
    }

    /** the message row's content around the text shown */
    private static View shown(View root) {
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
