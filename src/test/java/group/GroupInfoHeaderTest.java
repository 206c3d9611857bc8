package group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupInfoActivity;
import com.elnoren.mobile.group.ui.GroupManageActivity;
import com.elnoren.mobile.group.ui.GroupNameEditActivity;
import com.elnoren.mobile.group.ui.GroupProfileFragment;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.ViewTopicListHead;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import study.FollowTest;

/** The group info's header (HeaderGroupProfile): for its maker, the group's name leads to renaming it and the settings row to its manage page. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoHeaderTest {

    @Test
    public void theGroupInfoHeaderLeadsToRenamingAndSettings() throws Exception {
        Group group = GroupPageTest.madeGroup();
        GroupPageTest.post(group, "Reading list"); // an empty page stops on the colour the code hides
        ActivityController<TopicListActivity> page = GroupPageTest.open(group);
        ViewTopicListHead header = page.get().fragment.headerView;
        FollowTest.await(() -> header.getVisibility() == View.VISIBLE);
        header.memberText.performClick(); // the group info, with the group as the page loaded it
        Intent intent = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        GroupInfoActivity activity = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
        GroupProfileFragment info = activity.profileFragment;
        FollowTest.await(() -> info.headerProfile.rlGroupSetting.getVisibility() == View.VISIBLE);
        assertEquals("Readers", info.headerProfile.tvName.getText().toString());
        info.headerProfile.rlName.performClick();
        assertEquals(GroupNameEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        info.headerProfile.rlGroupSetting.performClick();
        assertEquals(GroupManageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        page.pause().stop().destroy();
    }
}
