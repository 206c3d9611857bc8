/*
 * Posts two topics, deletes the newer one over HTTP, and opens TopicRecycleBinTabActivity with
 * choice mode off, using the bundle the topic management page passes. The deleted topic's row is
 * found by its shown text and long-pressed to open its popup menu. Restore is chosen there and
 * confirmed in a dialog. Once the row is gone, the group's page must list both topics again. The
 * find helper matches a shown TextView by its text, searching depth first.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.topic.TopicRecycleBinTabActivity;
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
 * The group's recycle bin (TopicRecycleBinTabActivity, opened by the topic management page's Recycle bin with the
 * group): it lists a deleted topic, and the row's Restore puts it back on the group's page.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicRecycleBinTest {

    @Test
    public void aDeletedTopicIsListedInTheBinAndRestored() throws Exception {
        Group group = GroupPageTest.madeGroup();
        GroupPageTest.post(group, "Reading list");
        GroupPageTest.post(group, "Lab notes");
        ActivityController<TopicListActivity> page = GroupPageTest.open(group);
        TopicSubListFragment list = page.get().fragment;
        // Waits for both topics so that get(0) is the newer post.
        for (long end = System.nanoTime() + 60_000_000_000L; list.topics.size() < 2 && System.nanoTime() < end; ) GroupPageTest.idle();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        HttpHelper.getText("https://group.example/apis/group/deleteTopic?puid=" + puid + "&uuid=" + list.topics.get(0).getUuid()); // Lab notes
        // The page is closed before the bin opens; list.group remains usable after that.
        page.pause().stop().destroy();

        Bundle bundle = new Bundle(); // as the topic management page hands it on
        bundle.putParcelable("group", list.group);
        bundle.putString("topTitleText", "Recycle bin");
        bundle.putInt("recycleType", 1);
        bundle.putBoolean("choiceModel", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicRecycleBinTabActivity.class).putExtras(bundle);
        TopicRecycleBinTabActivity bin = Robolectric.buildActivity(TopicRecycleBinTabActivity.class, intent).setup().visible().get();
        View row = null;
        // The bin loads asynchronously, so the whole window is searched again after each idle, for
        // up to 60 s.
        for (long end = System.nanoTime() + 60_000_000_000L; (row = find(bin.getWindow().getDecorView(), "Lab notes")) == null && System.nanoTime() < end; ) GroupPageTest.idle();
        assertNotNull("the bin lists the deleted topic", row);
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick(); // its menu: Delete, Restore
        // The menu is a popup window, looked up through the application's shadow rather than the
        // activity's views.
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Restore").performClick();
        // The dialog's confirm button carries the same label as the menu item, so the dialog's
        // views are searched on their own.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Restore").performClick();
        FollowTest.await(() -> find(bin.getWindow().getDecorView(), "Lab notes") == null);

        page = GroupPageTest.open(group);
        list = page.get().fragment;
        for (long end = System.nanoTime() + 60_000_000_000L; list.topics.size() < 2 && System.nanoTime() < end; ) GroupPageTest.idle();
        // Exactly two topics means the restored topic is back beside the one that was never
        // deleted.
        assertEquals(2, list.topics.size());
        page.pause().stop().destroy();
    }

    private static View find(View v, String text) {
        // Hidden views are skipped, so the wait above passes once the restored row is no longer
        // shown.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
