/*
 * Drives group creation through the chat callback's createGroupChat with a hand-built
 * SelPersonInfo, then follows the intent it starts. The first test signs in three accounts and has
 * a group made of ann and ben, sends a text from its chat, then signs in as ann again and reads
 * her conversation list. The second test sends a mute command into a new group and watches a
 * member's input lose focusability. The third calls markMessageRead directly. The helpers
 * startApp, signIn, await and shows come from OneToOneChatJobTest, and picked is also used by
 * MyChatGroupsJobTest.
 */
package chat;

import static chat.OneToOneChatJobTest.await;
import static chat.OneToOneChatJobTest.shows;
import static chat.OneToOneChatJobTest.signIn;
import static chat.OneToOneChatJobTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ChatCmdManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationListFragment;
import com.elnoren.mobile.chat.util.ReadUsersCache;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.task.TaskListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import app.callback2.CallBackHub;

/**
 * A group chat made of two people picked in the contact picker (its confirm hands them to the chat callback as
 * AllContactNewFragment2.joinChatGroup does): the app's server makes the group, the IM holds it, its chat opens;
 * a text sent there reaches a member, who finds the group's row unread, named by its members.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobTest {

    /**
     * Builds the small contact entry createGroupChat takes from a picker: uid and puid both set to
     * the same account id, plus a display name, with every other field left at its default.
     */
    static ContactPersonInfo picked(String uid, String name) {
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(uid);
        person.setPuid(uid);
        person.setName(name);
        return person;
    }

    @Test
    public void aGroupMadeOfTwoPickedPeopleCarriesATextToAMember() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = startApp(app);
        // Random suffixes give each run new account names; the returned ids are what picked later
        // stores as uid and puid.
        String ann = signIn(manager, "ann" + ThreadLocalRandom.current().nextInt(100000));
        // getUname is read right after each signIn, so each name belongs to the account just
        // signed in; the expected group title is built from these three names.
        String annName = manager.getAccount().getUname();
        String ben = signIn(manager, "ben" + ThreadLocalRandom.current().nextInt(100000));
        String benName = manager.getAccount().getUname();
        // zoe is signed in last and is left out of the selection, yet the title below puts her
        // first, so the test expects her to be the group's maker.
        signIn(manager, "zoe" + ThreadLocalRandom.current().nextInt(100000));
        String zoeName = manager.getAccount().getUname();

        // A bare FragmentActivity hosts the call: createGroupChat gets an activity to start the
        // chat from, and its shadow records that start for the intent check.
        FragmentActivity picker = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelPersonInfo selection = new SelPersonInfo();
        selection.list_person.add(picked(ann, annName));
        selection.list_person.add(picked(ben, benName));
        // The listener's result is collected in a list and polled with await rather than read
        // right after the call returns.
        List<Object> results = new ArrayList<>();
        CallBackHub.getChatCallBack().createGroupChat(picker, selection, null, false, new TaskListener() {
            @Override
            public void onPostExecute(Object result) {
                results.add(result);
            }
        });
        await(() -> !results.isEmpty());
        // The test expects exactly the result 1 once the group is made.
        assertEquals(1, results.get(0));
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        // The recorded intent is replayed into a real ChattingActivity so its input and send
        // button can be driven.
        ChattingActivity chatting = Robolectric.buildActivity(ChattingActivity.class, chat).setup().get();
        ((EditText) chatting.findViewById(R.id.et_message)).setText("Meet at five");
        chatting.findViewById(R.id.chatting_send_btn).performClick();
        // The text showing in the sender's chat window is the test's sign that it was sent before
        // the account changes.
        await(() -> shows(chatting.getWindow().getDecorView(), "Meet at five"));

        // Signing in again with ann's name makes her the current account, so the list built below
        // is hers.
        signIn(manager, annName);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationListFragment list = ConversationListFragment.newInstance(null);
        // commitNow attaches the fragment at once, so displayList exists before the polling
        // starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // The expected title joins the maker, then the picked people in pick order, with the 、
        // separator.
        String title = zoeName + "、" + annName + "、" + benName;
        // Polls until the top row carries the full title; an empty list or a different top row
        // keeps it waiting.
        await(() -> !list.displayList.isEmpty() && title.equals(list.displayList.get(0).getTitle()));
        ConversationInfo row = list.displayList.get(0);
        assertEquals(title, row.getTitle());
        // One unread message: the single text sent after the group was made.
        assertEquals(1, row.getUnReadCount());
        // openConversation starts a chat from the host; that intent is replayed so the text can be
        // looked for in ann's own view.
        list.openConversation(row);
        ChattingActivity read = Robolectric.buildActivity(ChattingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        await(() -> shows(read.getWindow().getDecorView(), "Meet at five"));
        assertTrue(shows(read.getWindow().getDecorView(), "Meet at five"));
    }

    /** The owner mutes everyone: a member's open chat greys its send button and takes no more typing. */
    @Test
    public void aMemberOfAMutedGroupCanNoLongerType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = startApp(app);
        String ann = signIn(manager, "ann" + ThreadLocalRandom.current().nextInt(100000));
        String annName = manager.getAccount().getUname();
        String ben = signIn(manager, "ben" + ThreadLocalRandom.current().nextInt(100000));
        // zoe's id is kept here because the mute command below is marked as coming from her.
        String zoe = signIn(manager, "zoe" + ThreadLocalRandom.current().nextInt(100000));
        FragmentActivity picker = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelPersonInfo selection = new SelPersonInfo();
        selection.list_person.add(picked(ann, annName));
        selection.list_person.add(picked(ben, "ben"));
        List<Object> results = new ArrayList<>();
        CallBackHub.getChatCallBack().createGroupChat(picker, selection, null, false, new TaskListener() {
            @Override
            public void onPostExecute(Object result) {
                results.add(result);
            }
        });
        await(() -> !results.isEmpty());
        Intent chat = shadowOf(picker).getNextStartedActivity();
        // The chat intent from the group's creation is opened under ann's account, so the chat
        // seen is a plain member's.
        signIn(manager, annName);
        ChattingActivity chatting = Robolectric.buildActivity(ChattingActivity.class, chat).setup().get();
        // A second of main-looper time lets the chat finish its start-up posts before focusability
        // is first checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditText input = chatting.findViewById(R.id.et_message);
        // The input takes typing before the mute, which is what makes the later assertFalse
        // meaningful.
        assertTrue(input.isFocusable());

        // The group command is built by hand: a CMD body silentTalk, addressed to the group's IM
        // id from the chat intent, as a GroupChat from zoe, with silent set to 1.
        EMMessage mute = EMMessage.createSendMessage(EMMessage.Type.CMD);
        mute.addBody(new EMCmdMessageBody("silentTalk"));
        mute.setFrom(zoe);
        mute.setTo(chat.getStringExtra("imGroupName"));
        mute.setChatType(EMMessage.ChatType.GroupChat);
        mute.setAttribute("silent", 1);
        EMClient.getInstance().chatManager().sendMessage(mute);
        // Another second of looper time lets the command reach the open chat before the input is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(input.isFocusable());
    }

    /** A read receipt from someone not among a group message's readers marks none of them as read. */
    @Test
    public void aReceiptFromSomeoneNotListedMarksNoReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startApp(app);
        EMMessage text = EMMessage.createTxtSendMessage("Meet at five", "g1");
        // The message's readers are kept as JSON in msgReadUserInfoList; here the only entry is u1
        // at time 0.
        text.setAttribute("msgReadUserInfoList", "[{\"fromUid\":\"u1\",\"time\":0}]");
        // The receipt comes from u2, who is not in that list, at time 1000 for the group g1.
        ChatCmdManager.getInstance(app).markMessageRead(text, text.getMsgId(), "u2", 1000L, "g1");
        // A count of 0 means u2's receipt counted nobody as a reader, the listed u1 included.
        assertEquals(0, ReadUsersCache.getInstance().loadReadUsers(text.getMsgId(), text).getReadUserCount());
    }
}
