/*
 * Signs in through LoginActivity with a typed user name and password and waits until
 * AccountManager reports that user. It makes two groups on the server and opens the home groups
 * screen. Through the fragment's groupActionListener it pins the second row and then unpins it.
 * After each step QuitGroupTest.await polls the list's rows until they reach the expected order
 * and top flags.
 */
package group;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.branch.HomeGroupFragment;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.sso.HttpHelper;

/** A group row's Top pins the group over the user's other groups (kept by the server); Unpin puts it back in its place. */
@RunWith(RobolectricTestRunner.class)
public class GroupPinTest {

    @Test
    public void topPinsAGroupFirstAndUnpinPutsItBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // The static instance is cleared first, so the manager built with the certification
        // delegate is not one left by an earlier test in the same process.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("pia");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The puid read next is only the signed-in user's once uname matches the typed name.
        GroupFolderPageTest.idleUntil(() -> "pia".equals(manager.getAccount().getUname()));
        String me = manager.getAccount().getPuid();
        // Readers is made before Poets; with no pins, the first assertion expects Readers in the
        // first row.
        HttpHelper.getText(ApiUrls.buildAddCircleUrl(me, "Readers", 0, 1, "0", ""));
        HttpHelper.getText(ApiUrls.buildAddCircleUrl(me, "Poets", 0, 1, "0", ""));

        ActivityController<HomeGroupContainerActivity> screen = Robolectric.buildActivity(HomeGroupContainerActivity.class).setup();
        HomeGroupFragment list = screen.get().fragment;
        // The rows are returned only after the predicate holds, so the assertion sees the loaded
        // list.
        List<Group> rows = QuitGroupTest.await(list, r -> r.size() == 2);
        assertEquals("Readers", rows.get(0).getName());

        // rows.get(1) is Poets, the row that is not already first.
        list.groupActionListener.onPinGroup(rows.get(1)); // Poets' Top
        // Checking the first row's top flag as well as the count keeps an older two-row list from
        // passing before the pin is applied.
        rows = QuitGroupTest.await(list, r -> r.size() == 2 && r.get(0).getTop() == 1);
        assertEquals("Poets", rows.get(0).getName());

        list.groupActionListener.onUnpinGroup(rows.get(0));
        // Both top flags must be 0, so a list that still shows the pin is not accepted.
        rows = QuitGroupTest.await(list, r -> r.size() == 2 && r.get(0).getTop() == 0 && r.get(1).getTop() == 0);
        assertEquals("Readers", rows.get(0).getName());
        screen.pause().stop().destroy();
    }
}
