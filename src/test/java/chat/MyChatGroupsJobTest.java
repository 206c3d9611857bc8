/*
 * Makes a group chat through the chat callback, then reaches it from the notice side. The notice
 * list's right button opens the editor, the editor's receiver picker lists its entries, and the
 * one named My chat groups opens MyChatGroupsActivity. The test waits on the static
 * ContactTabConfig.myChatTitle before opening the picker, then checks that the groups page lists
 * exactly one conversation whose IM group has three members.
 */
package chat;

import static chat.GroupChatJobTest.picked;
import static chat.OneToOneChatJobTest.await;
import static chat.OneToOneChatJobTest.signIn;
import static chat.OneToOneChatJobTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyChatGroupsFragmentNew;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.SelReceiverActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.ContactTabConfig;
import com.gartetor.task.TaskListener;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.callback2.CallBackHub;

/**
 * My chat groups through a notice's receiver picker: the unit's picker settings (getPickConfig's chatAuth) give the
 * picker its Chat groups entry, which opens MyChatGroupsActivity listing the group chat the sender made.
 */
@RunWith(RobolectricTestRunner.class)
public class MyChatGroupsJobTest {

    @Test
    public void theNoticePickersChatGroupsEntryListsTheGroupChatIMade() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AppLifecycleManager is set up with the application before startApp runs and before any
        // activity is built.
        AppLifecycleManager.initInstance(app);
        AccountManager manager = startApp(app);
        // Fixed account names are used here; chat-myz signs in last and is left out of the
        // selection, so the group has it plus the two picked people.
        String ann = signIn(manager, "chat-mya");
        String ben = signIn(manager, "chat-myb");
        signIn(manager, "chat-myz");
        FragmentActivity starter = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelPersonInfo selection = new SelPersonInfo();
        selection.list_person.add(picked(ann, "chat-mya"));
        selection.list_person.add(picked(ben, "chat-myb"));
        // A one-element array lets the anonymous listener set a flag that the await lambda can
        // read, since captured locals must be effectively final.
        boolean[] made = {false};
        CallBackHub.getChatCallBack().createGroupChat(starter, selection, null, false, new TaskListener() {
            @Override
            public void onPostExecute(Object result) {
                made[0] = true;
            }
        });
        await(() -> made[0]);

        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        list.findViewById(R.id.btnRight).performClick();
        CreateNoticeEditorActivity editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Opening the picker before this title is set would build the picker's entries without the
        // Chat groups entry the loop looks for.
        await(() -> "My chat groups".equals(ContactTabConfig.myChatTitle)); // the unit's picker settings, as the editor loads them
        // The receiver picker is opened by calling the editor directly, not through a button.
        editor.openReceiverPicker();
        SelReceiverActivity picker = Robolectric.buildActivity(SelReceiverActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        LinearLayout entries = picker.header.receiverContainer;
        boolean tapped = false;
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView name = entries.getChildAt(i).findViewById(R.id.tvName);
            // tapped keeps what performClick returned, true only when the entry has a click
            // listener; if no entry has that name it stays false.
            if ("My chat groups".equals(name.getText().toString())) tapped = entries.getChildAt(i).performClick();
        }
        assertTrue(tapped);
        Intent opened = shadowOf(picker).getNextStartedActivity();
        assertEquals(MyChatGroupsActivity.class.getName(), opened.getComponent().getClassName());
        MyChatGroupsActivity groups = Robolectric.buildActivity(MyChatGroupsActivity.class, opened).setup().get();
        // The activity's first fragment is taken as the groups page.
        MyChatGroupsFragmentNew page = (MyChatGroupsFragmentNew) groups.getSupportFragmentManager().getFragments().get(0);
        // One conversation: the group made above.
        await(() -> page.conversationList.size() == 1);
        assertEquals(1, page.conversationList.size());
        // The test expects type 2 for this row.
        assertEquals(2, page.conversationList.get(0).getType());
        // Three members: the maker plus the two picked accounts.
        assertEquals(3, EMClient.getInstance().groupManager().getGroup(page.conversationList.get(0).getId()).getMemberCount());
    }
}
