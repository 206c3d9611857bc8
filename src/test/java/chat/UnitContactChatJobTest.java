/*
 * Walks the contact picker reached from the conversation list's new-chat page, through the unit
 * and its root department to one person's profile. It then checks that the profile's Send message
 * opens a chat showing that person's name. Each step goes through tapOpens, which polls for a
 * shown text, taps it the way its row takes taps, and builds the started activity with open.
 * shownText does the search and can return the last match instead of the first.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationListFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.PersonalInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat opened from the unit's contacts: New chat, Organization, the unit, its people, a person's profile, Send a message. */
@RunWith(RobolectricTestRunner.class)
public class UnitContactChatJobTest {

    @Test
    public void aPersonOfTheUnitOpensTheirProfileWhoseSendAMessageOpensTheChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        String bobName = "aa-chat-bob" + System.nanoTime() % 100000; // first in the unit's A to Z list
        String bob = OneToOneChatJobTest.signIn(manager, bobName);
        // The second sign-in leaves this other account current, so the picker and chat are seen
        // from its side with bob as the person reached.
        OneToOneChatJobTest.signIn(manager, "chat-uzoe" + System.nanoTime() % 100000);

        // Messages' + menu, New chat
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationListFragment list = ConversationListFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // The new-chat page is started from the host activity, whose shadow records the intent
        // that open builds.
        list.openNewChatPage();
        Activity picker = open(shadowOf(host).getNextStartedActivity());

        // Organization's unit, its root department's row (after the page's title), then the person's row
        Activity unit = tapOpens(picker, "Study Unit", false);
        // last is true because the page title and the department row share the text; the row comes
        // later in tree order, so the last match is the row.
        Activity people = tapOpens(unit, "Study Unit", true);
        Activity profile = tapOpens(people, bobName, false);
        assertEquals(PersonalInfoActivity.class, profile.getClass());
        // The profile must be the one for bob, whose uid travels in the intent's uid extra.
        assertEquals(bob, profile.getIntent().getStringExtra("uid"));

        OneToOneChatJobTest.sendMessage(profile);
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        ChattingActivity chatting = Robolectric.buildActivity(ChattingActivity.class, chat).setup().get();
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(chatting.getWindow().getDecorView(), bobName));
        assertTrue(OneToOneChatJobTest.shows(chatting.getWindow().getDecorView(), bobName));
    }

    /** A user's tap on the first (or last) shown text of the page, as its row takes it; the screen it opens. */
    private static Activity tapOpens(Activity page, String text, boolean last) throws Exception {
        // The decor view is read once; the poll searches that tree again on each try.
        View root = page.getWindow().getDecorView();
        View[] found = new View[1];
        OneToOneChatJobTest.await(() -> (found[0] = shownText(root, text, last)) != null);
        assertNotNull(text, found[0]);
        Thread.sleep(600); // a user's pause: the app takes no second tap within half a second
        View v = found[0];
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // For example, a text inside a non-clickable ListView row climbs to the row layout, whose
        // parent is the list. The list is then given an item click with that row's position and
        // id.
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> rows = (AdapterView<?>) v.getParent();
            int pos = rows.getPositionForView(v);
            rows.performItemClick(v, pos, rows.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        // open asserts that the tap started something and builds that screen.
        return open(shadowOf(page).getNextStartedActivity());
    }

    /**
     * Depth-first search for a shown TextView with exactly this text; a match returns itself
     * without looking inside it. With last false, the first match in child order wins at once.
     * With last true, the loop keeps overwriting result, so the final match in tree order is
     * returned; null when nothing matches.
     */
    private static View shownText(View v, String text, boolean last) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        View result = null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shownText(((ViewGroup) v).getChildAt(i), text, last);
            if (found != null && !last) return found;
            if (found != null) result = found;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        assertNotNull(intent);
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }
}
