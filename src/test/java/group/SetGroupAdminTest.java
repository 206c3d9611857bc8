package group;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.ui.SetGroupAdminActivity;
import com.elnoren.mobile.group.ui.SetGroupAdminFragment;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.sso.HttpHelper;

/** The group's admins page (SetGroupAdminActivity, as the group info's admins row opens it): its maker over its admins, one taken off by its Delete swipe button. */
@RunWith(RobolectricTestRunner.class)
public class SetGroupAdminTest {

    @Test
    public void theMakerListsItsAdminsAndUnsetsOne() throws Exception {
        Group group = GroupPageTest.madeGroup();
        String maker = AccountManager.getInstance().getAccount().getPuid(), ann = String.valueOf(Long.parseLong(maker) + 1);
        HttpHelper.getText(ApiUrls.joinCircleUrl(ann, group.getId(), group.getBbsid()));
        HttpHelper.getText(ApiUrls.setManagerUrl(group.getId(), maker, ann, 1)); // as the member page's Appoint does
        group.setCreaterId(maker);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetGroupAdminActivity.class).putExtra("args", args);
        SetGroupAdminFragment page = (SetGroupAdminFragment) Robolectric.buildActivity(SetGroupAdminActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.fl_container);
        for (int i = 0; i < 300 && page.members.size() < 2; i++) GroupPageTest.idle();
        assertEquals(List.of("User " + maker + "/5", "User " + ann + "/1"), shown(page.members));

        page.memberAdapter.getView(1, null, page.listView).findViewById(R.id.tvDelete).performClick();
        for (int i = 0; i < 300 && page.members.size() > 1; i++) GroupPageTest.idle();
        assertEquals(List.of("User " + maker + "/5"), shown(page.members));
        JSONObject kept = new JSONObject(HttpHelper.getText(ApiUrls.buildCircleManagersUrl(group.getId(), maker, 1, 40)));
        assertEquals(1, kept.getJSONObject("data").getJSONArray("list").length());
    }

    static List<String> shown(List<GroupMember> members) {
        List<String> shown = new ArrayList<>();
        for (GroupMember m : members) shown.add(m.getName() + "/" + m.getManager());
        return shown;
    }
}
