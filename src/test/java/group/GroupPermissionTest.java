/*
 * Each test makes a group, reads the group's record from the circle call, and maps its "data"
 * object with Gson into the Group passed to GroupPermissionActivity. It then clicks the cbAdminBan
 * box, waits for page.dataChanged and reads the record again to check lock_add. One click should
 * store 1. Two clicks, with dataChanged reset between them, should store 0.
 */
package group;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupPermissionActivity;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sso.HttpHelper;

/** The group's permissions (GroupPermissionActivity, as the group's manage page opens it): its maker turns on "only managers post". */
@RunWith(RobolectricTestRunner.class)
public class GroupPermissionTest {

    @Test
    public void onlyManagersPostIsKeptByTheServer() throws Exception {
        String id = GroupPageTest.madeGroup().getId();
        String circle = "https://group.example/apis/group/circle?id=" + id + "&puid=" + AccountManager.getInstance().getAccount().getPuid();
        // Unlike the Group that madeGroup returns, which carries only id, bbsid and name, this one
        // holds every field of the server's record that Gson can map onto Group.
        Group group = new Gson().fromJson(new JSONObject(HttpHelper.getText(circle)).getJSONObject("data").toString(), Group.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupPermissionActivity.class).putExtra("group", group);
        GroupPermissionActivity page = Robolectric.buildActivity(GroupPermissionActivity.class, intent).setup().get();
        // For the group's maker the "only managers post" row is shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlAdminBan).getVisibility());
        page.findViewById(R.id.cbAdminBan).performClick();
        study.FollowTest.await(() -> page.dataChanged); // the page took the server's answer
        // The value is read from the server again, not from the page. optInt gives 0 when the key
        // is missing, so 1 here means the flag was stored.
        assertEquals(1, new JSONObject(HttpHelper.getText(circle)).getJSONObject("data").optInt("lock_add"));
    }

    @Test
    public void onlyManagersPostTurnedOffAgainIsKeptByTheServer() throws Exception {
        String id = GroupPageTest.madeGroup().getId();
        String circle = "https://group.example/apis/group/circle?id=" + id + "&puid=" + AccountManager.getInstance().getAccount().getPuid();
        Group group = new Gson().fromJson(new JSONObject(HttpHelper.getText(circle)).getJSONObject("data").toString(), Group.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupPermissionActivity.class).putExtra("group", group);
        GroupPermissionActivity page = Robolectric.buildActivity(GroupPermissionActivity.class, intent).setup().get();
        page.findViewById(R.id.cbAdminBan).performClick(); // on
        study.FollowTest.await(() -> page.dataChanged);
        // Without this reset the next await would pass at once on the first click's flag, and the
        // read below could run before the second request's answer.
        page.dataChanged = false;
        page.findViewById(R.id.cbAdminBan).performClick(); // off again
        study.FollowTest.await(() -> page.dataChanged);
        // After on and then off, the stored flag is expected back at 0.
        assertEquals(0, new JSONObject(HttpHelper.getText(circle)).getJSONObject("data").optInt("lock_add"));
    }
}
