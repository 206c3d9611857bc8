/*
 * Exercises the conversation search screen with real sign-ins made through OneToOneChatJobTest's
 * helpers. Each test signs in two new users, and the second sends the first a message, so the
 * current user's conversations hold one chat whose name carries a fresh suffix. The first test
 * types keywords on the main search screen and checks the empty state, the matching row, the chat
 * it opens and the chat-history range. The second opens that range directly with searchType 63 and
 * finds a message by the name it contains.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Searching the conversations: the keyword lists the conversations whose names hold it, and a row opens its chat;
 * a range (Chat history) is searched on its own screen. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSearchJobTest {

    @Test
    public void theKeywordListsTheMatchingConversationsWhichOpenTheirChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // startApp returns the account manager that the sign-ins below go through.
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        // The nanoTime suffix makes the name new on each run, so users from earlier runs do not
        // match too.
        String name = "chat-mia" + System.nanoTime() % 100000;
        String mia = OneToOneChatJobTest.signIn(manager, name);
        // The second sign-in leaves that user as the current one, so the message below goes from
        // it to the first user.
        OneToOneChatJobTest.signIn(manager, "chat-ned" + System.nanoTime() % 100000);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("Hello Mia", mia));

        ConversationSearchActivity search = Robolectric.buildActivity(ConversationSearchActivity.class,
                new Intent(app, ConversationSearchActivity.class)).setup().get();
        // The decor view is passed to shows, so the whole window is searched for the text.
        View window = search.getWindow().getDecorView();
        EditText keyword = search.findViewById(R.id.et_keyword);
        // A keyword that no name holds brings up the empty-state text.
        keyword.setText("nobody");
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(window, "Nothing here yet"));
        assertTrue(OneToOneChatJobTest.shows(window, "Nothing here yet"));

        // This is a prefix of the first user's name but not of the second's, so only one
        // conversation matches, and it shows with its last message.
        keyword.setText("chat-mi");
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(window, name));
        assertTrue(OneToOneChatJobTest.shows(window, "Hello Mia"));
        ListView list = search.findViewById(R.id.conversation_list);
        // The first data row sits after any header views, so its position is the header count.
        int row = list.getHeaderViewsCount();
        // Passing that row's view, position and id runs the list's item-click handler, which
        // starts the chat.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), opened.getComponent().getClassName());
        // The chat must open with the id that signIn returned for the first user, as its
        // imUsername extra.
        assertEquals(mia, opened.getStringExtra("imUsername"));

        keyword.setText(""); // the ranges show again: Chat history searches the messages on its own screen
        OneToOneChatJobTest.await(() -> search.findViewById(R.id.search_chat_history) != null
                && search.findViewById(R.id.search_chat_history).isShown());
        search.findViewById(R.id.search_chat_history).performClick();
        Intent range = shadowOf(search).getNextStartedActivity();
        assertEquals(ConversationSearchActivity.class.getName(), range.getComponent().getClassName());
        // The range opens the same activity again with searchType 63, the value the second test
        // uses to open Chat history directly.
        assertEquals(63, range.getIntExtra("searchType", 0));
    }

    @Test
    public void chatHistoryListsAMessageThatNamesAPersonTheServerFinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        String name = "chat-pia" + System.nanoTime() % 100000;
        String pia = OneToOneChatJobTest.signIn(manager, name);
        OneToOneChatJobTest.signIn(manager, "chat-quin" + System.nanoTime() % 100000);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("Ask " + name, pia));

        ConversationSearchActivity history = Robolectric.buildActivity(ConversationSearchActivity.class,
                new Intent(app, ConversationSearchActivity.class).putExtra("searchType", 63)).setup().get();
        View window = history.getWindow().getDecorView();
        ((EditText) history.findViewById(R.id.et_keyword)).setText(name); // the server's person search finds her too
        // The message text contains the full name, so that message is the hit the test waits for.
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(window, "Ask " + name));
        assertTrue(OneToOneChatJobTest.shows(window, "Ask " + name));
    }
}
