/*
 * Drives the named group chat end to end under Robolectric, reusing OneToOneChatJobTest's helpers
 * for app start, sign-in, polling and searching for shown text. The name is typed on the create
 * screen, and its right-hand button hands off to the group's detail screen. That screen must show
 * the name as its title, an eight-digit invite code, and the signed-in maker as the Owner. The
 * same name must then head the first row of a conversation list hosted in a bare FragmentActivity,
 * and the chat that row opens. The helpers require startApp to run before signIn.
 */
package chat;

import static chat.OneToOneChatJobTest.await;
import static chat.OneToOneChatJobTest.shows;
import static chat.OneToOneChatJobTest.signIn;
import static chat.OneToOneChatJobTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationListFragment;
import com.elnoren.mobile.chat.ui.ConversationNewGroupChatDetailActivity;
import com.elnoren.mobile.chat.ui.CreateChatGroupActivity;
import com.elnoren.study.account.AccountManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A named group chat: New group chat's name and Save have the server make the group, whose Chat info opens titled by
 * the name with the group's invite code and its members; the Messages tab's row and the chat carry the name.
 */
@RunWith(RobolectricTestRunner.class)
public class NamedGroupChatJobTest {

    /**
     * The account name is fixed, so the member row awaited later must show exactly the string
     * passed to signIn.
     */
    @Test
    public void aGroupChatMadeWithANameShowsItOnItsInfoRowAndChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = startApp(app);
        signIn(manager, "chat-ngz");
        // setup() runs the activity through create, start and resume, so its views exist before
        // text is typed into them.
        CreateChatGroupActivity create = Robolectric.buildActivity(CreateChatGroupActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.editName)).setText("Study circle");
        create.findViewById(R.id.btnRight).performClick();
        Intent[] opened = {null};
        // The button's work may finish later, so each poll stores the next started intent in a
        // one-element array, the only way a lambda can hand a value out.
        await(() -> (opened[0] = shadowOf(create).getNextStartedActivity()) != null);
        assertEquals(ConversationNewGroupChatDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        // The create screen finishes itself once it has started the detail screen.
        assertTrue(create.isFinishing());

        // Building from the captured intent gives the detail screen whatever extras the create
        // screen put in it.
        ConversationNewGroupChatDetailActivity info = Robolectric.buildActivity(ConversationNewGroupChatDetailActivity.class, opened[0]).setup().get();
        assertEquals("Study circle", ((TextView) info.findViewById(R.id.tvTitle)).getText().toString());
        TextView code = info.findViewById(R.id.tvInviteCode);
        // The code arrives after the screen opens, so the poll requires it to be both visible and
        // exactly eight digits.
        await(() -> code.isShown() && code.getText().toString().matches("\\d{8}"));
        assertTrue(code.getText().toString().matches("\\d{8}"));
        await(() -> { // its members: the maker alone, the Owner, named once her details are loaded (a 300 ms batch)
            // The main looper is paused in Robolectric, so each poll moves its clock 300 ms to let
            // the delayed member batch run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return shows(info.getWindow().getDecorView(), "chat-ngz");
        });
        // The Owner label is checked only after the maker's name has appeared in the member list.
        assertTrue(shows(info.getWindow().getDecorView(), "Owner"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationListFragment list = ConversationListFragment.newInstance(null);
        // commitNow attaches the fragment synchronously, so its list starts loading before the
        // poll below reads displayList.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // The poll waits for row 0's title to match, not just for the list to be non-empty, so a
        // row whose name has not loaded yet does not pass.
        await(() -> !list.displayList.isEmpty() && "Study circle".equals(list.displayList.get(0).getTitle()));
        ConversationInfo row = list.displayList.get(0);
        assertEquals("Study circle", row.getTitle());
        // openConversation starts the chat from the host activity, whose shadow records the intent
        // used on the next line.
        list.openConversation(row);
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        await(() -> shows(chat.getWindow().getDecorView(), "Study circle"));
        assertTrue(shows(chat.getWindow().getDecorView(), "Study circle"));
    }
}
