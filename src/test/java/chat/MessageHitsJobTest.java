/*
 * Sends two texts that both contain "exam" to one account, then searches for them through the
 * conversation search. Its Chat history entry opens a second ConversationSearchActivity, the typed
 * keyword should give one row summed up as two related messages, and a tap on that row opens
 * MsgRecordSearchResultActivity showing both texts. OneToOneChatJobTest supplies startApp, signIn,
 * await and shows.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.mobile.chat.ui.MsgRecordSearchResultActivity;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Messages search's Chat history: a chat holding several hits is one row, which opens the page of its hits. */
@RunWith(RobolectricTestRunner.class)
public class MessageHitsJobTest {

    @Test
    public void aChatWithSeveralHitsOpensThePageListingThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        String mia = OneToOneChatJobTest.signIn(manager, "chat-hits" + System.nanoTime() % 100000);
        OneToOneChatJobTest.signIn(manager, "chat-hitter" + System.nanoTime() % 100000);
        // Both texts go to mia from the current account, so they sit in one conversation, which is
        // why they make a single row.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("The exam is on Monday", mia));
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("The exam room is 12", mia));

        ConversationSearchActivity search = Robolectric.buildActivity(ConversationSearchActivity.class,
                new Intent(app, ConversationSearchActivity.class)).setup().get();
        // The entry may not exist or be shown at first, so both its presence and isShown are
        // polled.
        OneToOneChatJobTest.await(() -> search.findViewById(R.id.search_chat_history) != null
                && search.findViewById(R.id.search_chat_history).isShown());
        search.findViewById(R.id.search_chat_history).performClick();
        // The entry starts another ConversationSearchActivity, replayed from the recorded intent;
        // that second instance is the history search.
        ConversationSearchActivity history = Robolectric.buildActivity(ConversationSearchActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        View window = history.getWindow().getDecorView();
        ((EditText) history.findViewById(R.id.et_keyword)).setText("exam");
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(window, "2 related messages"));
        assertTrue(OneToOneChatJobTest.shows(window, "2 related messages"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the list drops taps within a second
        ListView list = history.findViewById(R.id.lvMessage);
        // The first data row follows any header views, so its position equals the header count;
        // getView builds that row's view to pass to the click.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(MsgRecordSearchResultActivity.class.getName(), opened.getComponent().getClassName());

        MsgRecordSearchResultActivity hits = Robolectric.buildActivity(MsgRecordSearchResultActivity.class, opened)
                .setup().get();
        View page = hits.getWindow().getDecorView();
        // Polls for both texts, since either may be drawn first.
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(page, "The exam room is 12")
                && OneToOneChatJobTest.shows(page, "The exam is on Monday"));
        assertTrue(OneToOneChatJobTest.shows(page, "The exam is on Monday"));
    }
}
