/*
 * Posts three topics and deletes two of them over HTTP so that they land in the group's recycle
 * bin. It then opens TopicRecycleBinActivity in choice mode, using the bundle keys the bin's menu
 * passes. One ticked row is restored and another is deleted for good, each through the bottom
 * toolbar and a confirming dialog, and after each the test waits for that row to disappear.
 * Finally the server's bin count must be zero and the group's page must list two topics. The
 * helpers locate views by their shown text: find searches depth first, click taps a match, and
 * tick waits for a row and taps its clickable ancestor.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.topic.TopicRecycleBinActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.sso.HttpHelper;
import study.FollowTest;

/**
 * The recycle bin's batch edit (TopicRecycleBinActivity, opened by the bin's menu with choiceModel): a ticked topic's
 * Restore puts it back on the group's page, a ticked topic's Delete takes it out of the bin for good.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicRecycleBinBatchTest {

    @Test
    public void ticked_topics_are_restored_or_deleted_for_good() throws Exception {
        Group group = GroupPageTest.madeGroup();
        GroupPageTest.post(group, "Reading list");
        GroupPageTest.post(group, "Lab notes");
        GroupPageTest.post(group, "Maps");
        ActivityController<TopicListActivity> page = GroupPageTest.open(group);
        TopicSubListFragment list = page.get().fragment;
        // Waits for all three topics, because indexes 0 and 1 are used below.
        for (long end = System.nanoTime() + 60_000_000_000L; list.topics.size() < 3 && System.nanoTime() < end; ) GroupPageTest.idle();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        for (int k = 0; k < 2; k++) { // Maps, Lab notes
            // Deleting by uuid moves the topic into the bin, and the bin then lists it.
            HttpHelper.getText("https://group.example/apis/group/deleteTopic?puid=" + puid + "&uuid=" + list.topics.get(k).getUuid());
        }
        // The first page is closed before the bin opens; list.group remains usable after that.
        page.pause().stop().destroy();

        Bundle bundle = new Bundle(); // as the bin's menu hands it on
        bundle.putParcelable("group", list.group);
        bundle.putString("topTitleText", "Edit");
        bundle.putInt("recycleType", 1);
        bundle.putBoolean("choiceModel", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicRecycleBinActivity.class).putExtras(bundle);
        TopicRecycleBinActivity bin = Robolectric.buildActivity(TopicRecycleBinActivity.class, intent).setup().visible().get();
        View root = bin.getWindow().getDecorView();
        tick(root, "Lab notes");
        click(bin.findViewById(R.id.operation_toolbar), "Restore");
        // The dialog's confirm button has the same label as the toolbar's button, so the search is
        // limited to the dialog's own views.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Restore");
        // The row disappears only after the server has answered, so this also waits for the
        // restore to finish.
        FollowTest.await(() -> find(root, "Lab notes") == null);
        tick(root, "Maps");
        click(bin.findViewById(R.id.operation_toolbar), "Delete");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        FollowTest.await(() -> find(root, "Maps") == null);

        String left = HttpHelper.getText("https://group.example/apis/recycle/getRecycleDataList?puid=" + puid + "&bbsid=" + group.getBbsid());
        // The response body serves as the failure message; "allCount":0 means neither topic is
        // left in the bin.
        assertTrue(left, left.contains("\"allCount\":0"));
        page = GroupPageTest.open(group);
        list = page.get().fragment;
        // Polls for up to 60 s for two topics; the assertion then fails on any other count.
        for (long end = System.nanoTime() + 60_000_000_000L; list.topics.size() < 2 && System.nanoTime() < end; ) GroupPageTest.idle();
        assertEquals(2, list.topics.size()); // Reading list and Lab notes
        page.pause().stop().destroy();
    }

    private static void tick(View root, String title) throws InterruptedException {
        View row = null;
        for (long end = System.nanoTime() + 60_000_000_000L; (row = find(root, title)) == null && System.nanoTime() < end; ) GroupPageTest.idle();
        assertNotNull("the bin lists " + title, row);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // Idles so the tick takes effect before the toolbar is tapped.
        GroupPageTest.idle();
    }

    private static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        v.performClick();
    }

    private static View find(View v, String text) {
        // isShown skips hidden views, so the waits for a row to disappear pass once it is no
        // longer visible; contentEquals compares the text whatever CharSequence type holds it.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                // Returns the first match in depth-first order, searching children before later
                // siblings.
                if (found != null) return found;
            }
        }
        return null;
    }
}
