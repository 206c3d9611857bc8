/*
 * Signs in two accounts and sends two text messages to the first one's uid, then opens Chat info
 * for that person. It follows Search the chat history into ChatRecordSearchActivity. There a
 * keyword no message holds shows "No search result", and "exam" shows only the message containing
 * it.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChatRecordSearchActivity;
import com.elnoren.mobile.chat.ui.ConversationPersonDetailActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search in a chat's history: Chat info's Search the chat history finds the messages holding the keyword. */
@RunWith(RobolectricTestRunner.class)
public class ChatHistorySearchJobTest {

    @Test
    public void theKeywordFindsOnlyTheMessagesHoldingIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        String kim = OneToOneChatJobTest.signIn(manager, "chat-kim" + System.nanoTime() % 100000);
        OneToOneChatJobTest.signIn(manager, "chat-lou" + System.nanoTime() % 100000);
        // Both messages go into the conversation keyed by kim's uid, which the search screen later
        // reads.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("Hello Kim", kim));
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("The exam is on Monday", kim));

        // Only the uid is set; the object travels to Chat info as the "personInfo" extra.
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(kim);
        ConversationPersonDetailActivity info = Robolectric.buildActivity(ConversationPersonDetailActivity.class,
                new Intent(app, ConversationPersonDetailActivity.class).putExtra("personInfo", person)).setup().get();
        info.findViewById(R.id.vgSearchChatRecord).performClick();
        Intent opened = shadowOf(info).getNextStartedActivity();
        assertEquals(ChatRecordSearchActivity.class.getName(), opened.getComponent().getClassName());

        ChatRecordSearchActivity search = Robolectric.buildActivity(ChatRecordSearchActivity.class, opened).setup().get();
        EditText keyword = search.findViewById(R.id.et_keyword);
        keyword.setText("lunch");
        // Stands in for pressing the keyboard's search key after typing.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search finishes asynchronously, so the test polls before asserting.
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(search.getWindow().getDecorView(), "No search result"));
        assertTrue(OneToOneChatJobTest.shows(search.getWindow().getDecorView(), "No search result"));
        // A second search on the same screen. "Hello Kim" being absent shows the results are
        // filtered by keyword, not the whole history.
        keyword.setText("exam");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(search.getWindow().getDecorView(), "The exam is on Monday"));
        assertTrue(OneToOneChatJobTest.shows(search.getWindow().getDecorView(), "The exam is on Monday"));
        assertFalse(OneToOneChatJobTest.shows(search.getWindow().getDecorView(), "Hello Kim"));
    }
}
