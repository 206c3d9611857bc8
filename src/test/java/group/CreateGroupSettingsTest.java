/*
 * Signs in and opens the new group settings page for a named group. It turns on group chat and
 * presses the toolbar's right action. The test then waits for the completion page to start, takes
 * the created group from its params and opens that group's manage page. The switch states read
 * there must match what was sent when the group was created.
 */
package group;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.CreateNewGroupCompleteActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupSettingActivity;
import com.elnoren.mobile.group.ui.GroupManageActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** A new group's settings page: the switches chosen there go with addCircle, and the group's manage page shows them. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupSettingsTest {

    @Test
    public void theSwitchesChosenWhenMakingTheGroupAreKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clears the static manager so the login page signs into the manager built here with
        // AppLoginFlow.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("group-cara");
        ((EditText) login.findViewById(R.id.et_password)).setText("pw-group-cara");
        login.findViewById(R.id.btn_login).performClick();
        // Sign-in finishes after the click returns, so the test polls for the user name.
        FollowTest.await(() -> "group-cara".equals(manager.getAccount().getUname()));

        // Only the group name is set, and the page receives these params under the "params" extra.
        CreateNewGroupSettingActivity.Params params = new CreateNewGroupSettingActivity.Params();
        params.groupName = "Chatters";
        Intent intent = new Intent(app, CreateNewGroupSettingActivity.class).putExtra("params", params);
        CreateNewGroupSettingActivity page = Robolectric.buildActivity(CreateNewGroupSettingActivity.class, intent).setup().get();
        // Clicks the group chat switch on the settings page before the group is created.
        page.findViewById(R.id.cbCheckTopic_groupchat).performClick();
        Thread.sleep(600); // the OK takes no second tap within half a second
        // Calls the title bar's listener with its right action, the same path a tap on OK takes.
        page.toolbarActionListener.onActionClick(page.titleBar, page.titleBar.getRightAction());
        // The completion page is started only after creation has gone through, so its intent marks
        // the point where the group exists.
        FollowTest.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        // The completion params carry the created group, which is passed to the manage page.
        CreateNewGroupCompleteActivity.Params made = shadowOf(page).getNextStartedActivity().getParcelableExtra("params");

        Intent manage = new Intent(app, GroupManageActivity.class).putExtra("group", made.group);
        GroupManageActivity settings = Robolectric.buildActivity(GroupManageActivity.class, manage).setup().get();
        CompoundButton chat = settings.findViewById(R.id.cbCheckTopic_groupchat);
        // The manage page may fill its switches after setup, so the test waits for group chat to
        // show as checked.
        FollowTest.await(() -> chat.isChecked());
        assertTrue("Group chat", chat.isChecked());
        assertTrue("Group cloud disk", ((CompoundButton) settings.findViewById(R.id.cbCheckTopic_cloudstorage)).isChecked());
        assertFalse("Public group", ((CompoundButton) settings.findViewById(R.id.cbPublicSwitch)).isChecked());
    }
}
