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
        String friend = "chat-hal" + System.nanoTime() % 100000;
        OneToOneChatJobTest.signIn(manager, friend);
        OneToOneChatJobTest.signIn(manager, "chat-ida" + System.nanoTime() % 100000);

        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        add.findViewById(R.id.search_bar).performClick();
        Intent search = shadowOf(add).getNextStartedActivity();
        assertEquals(AllPersonSearchActivity.class.getName(), search.getComponent().getClassName());
        AllPersonSearchActivity people = Robolectric.buildActivity(AllPersonSearchActivity.class, search).setup().get();
        ((EditText) people.findViewById(R.id.et_keyword)).setText(friend);
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(people.getWindow().getDecorView(), friend)
                && ((ListView) people.findViewById(R.id.listView)).getCount() > 0);
        ListView rows = people.findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        Intent profile = shadowOf(people).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
    }
}
