/*
 * Robolectric tests of the header over a group's topic list. The first test signs a new user in
 * through LoginActivity, makes a group with group chat ticked, posts one topic and opens the
 * group's page through GroupPageTest. It taps the header's Members and Group chat buttons and
 * follows the intents they start: the chat-making page first, then, on a reopened page, the chat
 * itself, and from the chat's footer back to the group. The second test gives a header on a bare
 * activity a hand-built group and checks which buttons show. withText searches a view tree
 * depth-first for a shown label.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ui.CreateNewGroupCompleteActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupSettingActivity;
import com.elnoren.mobile.group.ui.GroupInfoActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.mobile.group.ui.ViewTopicListHead;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import study.FollowTest;

/**
 * The header over a group's topics (ViewTopicListHead): its Members button opens the group info, and with Group chat
 * switched on as the group was made, its Group chat button makes the group's chat, which the page opens from then on;
 * the chat offers a way back to its group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupHeaderTest {

    @Test
    public void theHeaderOpensTheGroupInfoAndTheGroupChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clearing the static instance makes createInstanceWith build a fresh manager on
        // AppLoginFlow, so an account left by an earlier test cannot satisfy the wait below.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("group-hal");
        ((EditText) login.findViewById(R.id.et_password)).setText("pw-group-hal");
        login.findViewById(R.id.btn_login).performClick();
        // Waits until the signed-in account carries the typed name, so the group is made under
        // this user.
        FollowTest.await(() -> "group-hal".equals(manager.getAccount().getUname()));
        CreateNewGroupSettingActivity.Params params = new CreateNewGroupSettingActivity.Params();
        params.groupName = "Chatters";
        Intent intent = new Intent(app, CreateNewGroupSettingActivity.class).putExtra("params", params);
        CreateNewGroupSettingActivity settings = Robolectric.buildActivity(CreateNewGroupSettingActivity.class, intent).setup().get();
        // Ticks the group-chat box; the check below that the header's chat button is visible
        // relies on the group being made with it.
        settings.findViewById(R.id.cbCheckTopic_groupchat).performClick();
        Thread.sleep(600); // the OK takes no second tap within half a second
        // The title bar's OK is pressed by calling its listener directly, not by clicking a view.
        settings.toolbarActionListener.onActionClick(settings.titleBar, settings.titleBar.getRightAction());
        FollowTest.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        // The made group is read from the params the settings page passes to
        // CreateNewGroupCompleteActivity.
        Group group = ((CreateNewGroupCompleteActivity.Params) shadowOf(settings).getNextStartedActivity().getParcelableExtra("params")).group;
        GroupPageTest.post(group, "Reading list"); // an empty page stops on the colour the code hides

        ActivityController<TopicListActivity> controller = GroupPageTest.open(group);
        TopicSubListFragment page = controller.get().fragment;
        // Idles the main looper until the header shows, for at most 60 seconds (60_000_000_000
        // ns); on timeout the loop just ends and the assertions below fail.
        for (long end = System.nanoTime() + 60_000_000_000L; page.headerView.getVisibility() != View.VISIBLE && System.nanoTime() < end; ) GroupPageTest.idle();
        assertEquals(View.VISIBLE, page.headerView.memberText.getVisibility());
        assertEquals(View.VISIBLE, page.headerView.chatText.getVisibility());
        page.headerView.memberText.performClick();
        // getNextStartedActivity removes the queued start, so the chat button's start is not mixed
        // up with this one.
        assertEquals(GroupInfoActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        page.headerView.chatText.performClick(); // no chat yet: it is made of the group's members
        // The chat-making page is started for a result, so it is read from the for-result queue.
        Intent create = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(CreateChatOrAddMemberActivity.class.getName(), create.getComponent().getClassName());
        // Running that page with the same intent makes the chat; the test only waits for it to
        // close and checks the outcome by reopening the group page.
        CreateChatOrAddMemberActivity making = Robolectric.buildActivity(CreateChatOrAddMemberActivity.class, create).setup().get();
        FollowTest.await(() -> making.isFinishing());
        // The first page is torn down so the next open loads the group again.
        controller.pause().stop().destroy();

        controller = GroupPageTest.open(group); // the page opened again reads the group's chat
        page = controller.get().fragment;
        // Idles for up to 60 seconds until the reloaded group has a non-empty chat id; with it the
        // button opens the chat instead of making one.
        for (long end = System.nanoTime() + 60_000_000_000L; (page.group.getGroupChatId() == null || page.group.getGroupChatId().isEmpty()) && System.nanoTime() < end; ) GroupPageTest.idle();
        page.headerView.chatText.performClick();
        Intent chat = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with a non-empty group name.
        assertFalse(chat.getStringExtra("imGroupName").isEmpty());
        controller.pause().stop().destroy();
        ChattingActivity chatting = Robolectric.buildActivity(ChattingActivity.class, chat).setup().get();
        View toGroup = null; // the chat knows its group (circlesByGroupChat): its footer offers a way there
        // Searches the chat's whole window for a shown "Group chat" label, idling for up to 60
        // seconds while the footer loads.
        for (long end = System.nanoTime() + 60_000_000_000L; (toGroup = withText(chatting.getWindow().getDecorView(), "Group chat")) == null && System.nanoTime() < end; ) GroupPageTest.idle();
        while (shadowOf(chatting).getNextStartedActivity() != null) ; // the starts before it (one queue for all)
        ((View) toGroup.getParent()).performClick(); // the button around its label
        Intent back = shadowOf(chatting).getNextStartedActivity();
        // The way back starts the branch package's TopicListActivity, not the ui one, with the
        // group's id under groupId.
        assertEquals(com.elnoren.mobile.group.branch.TopicListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(group.getId(), back.getStringExtra("groupId"));
    }

    /** A joined group whose rights show only its notices: the header's row stands, with the Notices button. */
    @Test
    public void aGroupShowingOnlyItsNoticesKeepsTheNoticesButton() throws Exception {
        // A header on a plain activity, with no page or server behind it, so setGroupData alone
        // decides which buttons show.
        ViewTopicListHead header = new ViewTopicListHead(Robolectric.buildActivity(Activity.class).setup().get());
        Group group = new Group();
        // A joined status of 1 and an auth whose only set right is showNotice.
        group.setStatus_join(1);
        GroupAuth auth = new GroupAuth();
        auth.setShowNotice(1);
        group.setGroupAuth(auth);
        header.setGroupData(group);
        assertEquals(View.VISIBLE, header.buttonsLayout.getVisibility());
        assertEquals(View.VISIBLE, header.noticeText.getVisibility());
    }

    static View withText(View view, String text) {
        // Returns this view if it is a shown TextView whose text equals text exactly; isShown
        // passes over hidden copies of a label, and contentEquals compares the text as a
        // CharSequence, so styled text matches too.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        // Otherwise tries each child in order and returns the first match, giving null when none
        // is found or the view has no children.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
