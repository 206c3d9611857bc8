/*
 * Runs the add-friend flow end to end with OneToOneChatJobTest's helpers. It starts the app and
 * signs in two accounts whose names end in a time-based suffix. It opens Add friends and follows
 * the search bar's intent into the person search. There it types the friend's name, waits for a
 * matching row, clicks it, and checks that the profile screen is started.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.AddFriendActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.elnoren.study.mine.PersonalInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Add friends: its search bar opens the person search, which finds a signed-up person by name; the row opens the profile. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendJobTest {

    @Test
    public void theSearchBarFindsAPersonByNameAndOpensTheirProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        // The nanoTime suffix gives a fresh name each run, so the search matches this account.
        String friend = "chat-hal" + System.nanoTime() % 100000;
        OneToOneChatJobTest.signIn(manager, friend);
        // The second sign-in comes after the friend's, so the friend is looked up from another
        // account.
        OneToOneChatJobTest.signIn(manager, "chat-ida" + System.nanoTime() % 100000);

        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        add.findViewById(R.id.search_bar).performClick();
        Intent search = shadowOf(add).getNextStartedActivity();
        assertEquals(AllPersonSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen is built from the intent that was actually started, keeping its
        // extras.
        AllPersonSearchActivity people = Robolectric.buildActivity(AllPersonSearchActivity.class, search).setup().get();
        ((EditText) people.findViewById(R.id.et_keyword)).setText(friend);
        ListView rows = people.findViewById(R.id.listView);
        // Results arrive asynchronously, so the test polls until some row shows the name.
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(rows, friend));
        int row = 0;
        while (row < rows.getChildCount() && !OneToOneChatJobTest.shows(rows.getChildAt(row), friend)) row++;
        int position = rows.getFirstVisiblePosition() + row;
        // Clicks with the row's view, adapter position and id, as a tap on it would.
        rows.performItemClick(rows.getChildAt(row), position, rows.getItemIdAtPosition(position));
        Intent profile = shadowOf(people).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
    }
}
