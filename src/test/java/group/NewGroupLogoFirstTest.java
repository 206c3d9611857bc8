package group;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** New group's logo button tapped before the name is typed: the page has put the keyboard on the name, and hides it for the logo's menu. */
@RunWith(RobolectricTestRunner.class)
public class NewGroupLogoFirstTest {

    @Test
    public void theLogoMenuOpensBeforeTheNameIsTyped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("group-lena");
        ((EditText) login.findViewById(R.id.et_password)).setText("pw-group-lena");
        login.findViewById(R.id.btn_login).performClick();
        FollowTest.await(() -> "group-lena".equals(manager.getAccount().getUname()));

        CreateNewGroupActivity create = Robolectric.buildActivity(CreateNewGroupActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the page puts the keyboard on the name
        assertSame(create.findViewById(R.id.group_name), create.getCurrentFocus());
        create.findViewById(R.id.group_ivater).performClick();
        assertTrue(create.menuPopup.isShowing()); // Take a photo, Choose from album, Cancel
        create.setMenuVisible(false);
        create.actionClickListener.onActionClick(null, create.leftAction); // Back before a name: the page closes
        assertTrue(create.isFinishing());
    }
}
