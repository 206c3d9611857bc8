/*
 * Opens GroupNameEditActivity with a freshly made group under "group" in an "args" bundle. The
 * first test types a new name and introduction, clicks btnRight, and waits for the page to finish.
 * It then reads the group's record from the server and checks the name and introduce fields. The
 * second test clicks the logo row of a group made without a logo and expects a popup window to be
 * showing.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupNameEditActivity;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sso.HttpHelper;
import study.FollowTest;

/** The group's name and introduction (GroupNameEditActivity, as the group profile's name row opens it, GroupProfileFragment.onNameClick): its maker renames it. */
@RunWith(RobolectricTestRunner.class)
public class GroupRenameTest {

    @Test
    public void theMakersNewNameAndIntroductionAreKept() throws Exception {
        Group group = GroupPageTest.madeGroup();
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupNameEditActivity.class).putExtra("args", args);
        GroupNameEditActivity page = Robolectric.buildActivity(GroupNameEditActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.editGroupName)).setText("Night readers");
        ((EditText) page.findViewById(R.id.groupIntroduct)).setText("Chapter a week");
        page.findViewById(R.id.btnRight).performClick(); // Save
        // The page's finishing is the sign that the save has been answered. Only after it is the
        // server read.
        FollowTest.await(() -> page.isFinishing());
        // The check reads the group's record back from the server, not the page's fields, so it
        // proves what was stored.
        JSONObject kept = new JSONObject(HttpHelper.getText("https://group.example/apis/group/circle?id=" + group.getId()
                + "&puid=" + AccountManager.getInstance().getAccount().getPuid())).getJSONObject("data");
        assertEquals("Night readers", kept.getString("name"));
        assertEquals("Chapter a week", kept.getString("introduce"));
    }

    @Test
    public void aGroupWithNoLogoOpensTheLogoMenu() throws Exception {
        Group group = GroupPageTest.madeGroup(); // made without a logo
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupNameEditActivity.class).putExtra("args", args);
        GroupNameEditActivity page = Robolectric.buildActivity(GroupNameEditActivity.class, intent).setup().get();
        // The popup is expected straight after the click, with no wait, so the menu opens without
        // a server call.
        page.findViewById(R.id.rlAvatar).performClick(); // the logo row
        // getLatestPopupWindow returns the last popup the application shadow recorded, and
        // isShowing confirms it is still open.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()); // Take a photo, Choose from album, Cancel
    }
}
