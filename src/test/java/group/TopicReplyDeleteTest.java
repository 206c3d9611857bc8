/*
 * Drives a topic's page end to end under Robolectric. A new group gets one topic, and the topic
 * list opens that topic's body screen. The reply editor then posts a reply, and the reply's
 * long-press menu and confirmation dialog delete it. The server's reply list for the topic is read
 * over HTTP after posting and after deleting, so both the page's replies list and the backend's
 * count are checked. Each step that finishes after the click that starts it is followed by a
 * FollowTest.await on the state it should leave.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.sso.HttpHelper;
import study.FollowTest;

/** Deleting a reply on a topic's page: its writer's long press on it, Delete, and the dialog's Delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen: the reply is laid out under the topic without scrolling
public class TopicReplyDeleteTest {

    @Test
    public void aReplyDeletedByItsWriterLeavesTheTopic() throws Exception {
        Group group = GroupPageTest.madeGroup();
        GroupPageTest.post(group, "Reading list");
        // The list page opens only after the topic is posted, so its first load already holds it,
        // and the wait below just lets that load land.
        ActivityController<TopicListActivity> page = GroupPageTest.open(group);
        TopicSubListFragment list = page.get().fragment;
        FollowTest.await(() -> !list.topics.isEmpty());
        // Tapping goes through the list's own click listener. Robolectric records the started
        // activity instead of launching it, so the intent is taken from the shadow and built by
        // hand.
        list.topicClickListener.onTopicClick(list.topics.get(0));
        Intent opened = shadowOf(page.get()).getNextStartedActivity();
        // visible() attaches the window, so the reply rows are laid out and the long press can
        // show its popup.
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class, opened).setup().visible().get();
        // The fragment, then its loaded topic body, are awaited in that order, because the reply
        // bar's view exists only in the fragment.
        FollowTest.await(() -> body.currentFragment != null);
        TopicBodyFragment topic = (TopicBodyFragment) body.currentFragment;
        FollowTest.await(() -> topic.topicBody != null);
        topic.getView().findViewById(R.id.etReplyText).performClick(); // the reply bar opens the editor
        FollowTest.await(() -> topic.replyEditorFragment.getView() != null);
        EditText field = topic.replyEditorFragment.getView().findViewById(R.id.etReplyText);
        field.setText("See you there");
        topic.replyEditorFragment.getView().findViewById(R.id.btnSubmit).performClick();
        // The page's list is awaited before the server is asked, so the count of 1 checks a reply
        // that the page has already shown.
        FollowTest.await(() -> !topic.replies.isEmpty());
        String uuid = list.topics.get(0).getUuid();
        assertEquals(1, replyCount(uuid));

        // idleFor moves the paused main looper on by a second and runs what was posted to it
        // within that time, so the reply row is in the tree before it is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only a TextView with id tvReplyContent reading the reply's text matches, so the topic's
        // own text cannot be long-pressed by mistake.
        View row = withText(topic.topicListView, "See you there", R.id.tvReplyContent);
        row.performLongClick(); // the reply's menu
        // The menu is a PopupWindow, not part of the page's view tree, so it is searched from its
        // own content view with id 0, matching any view that reads Delete.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        withText(menu, "Delete", 0).performClick();
        // The confirmation is the latest dialog shown, and its okButton is the dialog's Delete.
        CustomerDialog confirm = (CustomerDialog) ShadowDialog.getLatestDialog();
        confirm.okButton.performClick(); // Delete
        // Both the page's list and the server's count must fall back to zero, so a reply removed
        // only on screen fails.
        FollowTest.await(() -> topic.replies.isEmpty());
        assertTrue(topic.replies.isEmpty());
        assertEquals(0, replyCount(uuid));
        page.pause().stop().destroy();
    }

    /**
     * Asks for the topic's replies by uuid and counts the data.list array. A body without those
     * keys makes org.json throw, which fails the test rather than counting zero.
     */
    private static int replyCount(String uuid) throws Exception {
        return new JSONObject(HttpHelper.getText("https://group.example/apis/invitation/getReplys2?uuid=" + uuid))
                .getJSONObject("data").getJSONArray("list").length();
    }

    /** The view (of that id, or any with 0) showing the text, under root. */
    private static View withText(View root, String text, int id) {
        // A view matches when it is a TextView whose whole text equals the given text and, unless
        // id is 0, whose id equals the given id. For example, id 0 with text Delete matches the
        // first TextView reading Delete, whatever its id.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && (id == 0 || root.getId() == id)) return root;
        if (root instanceof ViewGroup) {
            // Children are searched depth-first in their order, and the first match is returned,
            // so the earliest match in tree order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text, id);
                if (found != null) return found;
            }
        }
        // null means nothing under root matched; the callers click the result at once, so a
        // missing row ends the test with an exception.
        return null;
    }
}
