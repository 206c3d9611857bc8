/*
 * Makes a folder in a group's resources through the New folder screen and checks that the shelf
 * lists it at once. It then opens the shelf again from the same intent to check that the folder
 * comes back from a fresh load. The result of the folder screen is delivered by hand, because
 * Robolectric routes no activity results between screens.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupResourceActivity;
import com.elnoren.mobile.group.ui.ResourceFolderCreatorActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.ViewTopicListHead;
import com.elnoren.mobile.resource.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import study.FollowTest;

/**
 * The group's resources, opened from the page header's Resources: the menu's New folder makes a folder (its name typed,
 * Save), which the resources list shows, and the server keeps it there.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupResourceFolderTest {

    @Test
    public void aFolderMadeInTheGroupResourcesIsListed() throws Exception {
        Group group = GroupPageTest.madeGroup();
        GroupPageTest.post(group, "Reading list"); // an empty page stops on the colour the code hides
        ActivityController<TopicListActivity> page = GroupPageTest.open(group);
        ViewTopicListHead header = page.get().fragment.headerView;
        FollowTest.await(() -> header.getVisibility() == View.VISIBLE);
        header.resourceText.performClick();
        Intent opened = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        GroupResourceActivity shelf = Robolectric.buildActivity(GroupResourceActivity.class, opened).setup().get();
        FollowTest.await(() -> shelf.emptyTip.getVisibility() == View.VISIBLE);
        // createFolder starts the folder screen for a result; the recorded intent is used to build
        // that screen.
        shelf.createFolder(); // the menu's New folder
        Intent create = shadowOf(shelf).getNextStartedActivityForResult().intent;
        ResourceFolderCreatorActivity creator = Robolectric.buildActivity(ResourceFolderCreatorActivity.class, create).setup().get();
        ((EditText) creator.findViewById(R.id.et_name)).setText("Week 1");
        creator.findViewById(R.id.btnRight).performClick();
        // Save finishes the creator once it is done, so waiting for isFinishing means its result
        // code and intent are set.
        FollowTest.await(() -> creator.isFinishing());
        // Hands the creator's result to the shelf under the same request intent, as the system
        // would do.
        shadowOf(shelf).receiveResult(create, shadowOf(creator).getResultCode(), shadowOf(creator).getResultIntent());
        assertEquals(1, shelf.resources.size());
        assertEquals("Week 1", ResourceHelper.getFolderInfo(shelf.resources.get(0)).getFolderName());
        shelf.finish();

        // A new activity built from the original intent holds no state from the first shelf, so a
        // folder listed here had to be loaded again.
        GroupResourceActivity again = Robolectric.buildActivity(GroupResourceActivity.class, opened).setup().get();
        FollowTest.await(() -> !again.resources.isEmpty());
        assertEquals("Week 1", ResourceHelper.getFolderInfo(again.resources.get(0)).getFolderName());
        page.pause().stop().destroy();
    }
}
