/*
 * Signs in an account with a fixed uid and puid, set by hand, and makes a group on the server with
 * the add-circle call. It puts the group under "groupInfo" in an "args" bundle and opens
 * GroupQRCodeActivity. The name check runs right after setup. The spinner check waits for the
 * server's answer.
 */
package group;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupQRCodeActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.sso.HttpHelper;
import study.FollowTest;

/** The group QR code screen: it shows the group and asks the group server for it (the code is made from its answer). */
@RunWith(RobolectricTestRunner.class)
public class GroupQrCodeTest {

    @Test
    public void theScreenShowsTheGroupTheServerKnows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("6300001");
        account.setPuid("6300001");
        AccountManager.getInstance().account = account;
        // The answer's data object carries the new group's id and bbsid, which the Group below
        // needs.
        JSONObject made = new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl("6300001", "Choir", 0, 1, "0", "")));
        Group group = new Group();
        group.setId(made.getJSONObject("data").getString("id"));
        group.setBbsid(made.getJSONObject("data").getString("bbsid"));
        group.setName("Choir");

        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        Intent intent = new Intent(app, GroupQRCodeActivity.class).putExtra("args", args);
        ActivityController<GroupQRCodeActivity> controller = Robolectric.buildActivity(GroupQRCodeActivity.class, intent).setup();
        GroupQRCodeActivity activity = controller.get();
        // This is checked before any server answer arrives, so the name comes from the group
        // passed in the bundle.
        assertEquals("Choir", ((TextView) activity.findViewById(R.id.tvGroupName)).getText().toString());
        View progress = activity.findViewById(R.id.pbLoading);
        // The wait ends on any state other than VISIBLE.
        FollowTest.await(() -> progress.getVisibility() != View.VISIBLE);
        // Only GONE passes, so INVISIBLE would fail.
        assertEquals(View.GONE, progress.getVisibility());
    }
}
