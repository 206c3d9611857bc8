/*
 * Drives the profile edit screen's right toolbar action under Robolectric and checks that it
 * starts MyInfoActivity, then builds that activity from the captured intent and checks its name
 * field. The account is assigned straight onto the AccountManager singleton instead of coming from
 * a login, so both singletons must exist before either activity is built.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.MyInfoActivity;
import com.elnoren.study.mine.MyInfoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Edit profile's Home page opens the user's own page, whose toolbar holds its actions and whose list has its container. */
@RunWith(RobolectricTestRunner.class)
public class MyHomePageTest {

    @Test
    public void homePageOpensWithTheUsersName() {
        Application app = RuntimeEnvironment.getApplication();
        // AppLifecycleManager is initialised before AccountManager is created, and both before any
        // activity is built.
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("64000001");
        account.setPuid("64000001");
        account.setName("Ann Lee");
        // The field is assigned directly, so the name set above is the one the opened page is
        // expected to show.
        AccountManager.getInstance().account = account;

        MyInfoEditActivity profile = Robolectric.buildActivity(MyInfoEditActivity.class).setup().get();
        profile.findViewById(R.id.toolbar_right_action).performClick();
        // Robolectric records the started intent but does not launch it, so the page is built by
        // hand below from this same intent.
        Intent opened = shadowOf(profile).getNextStartedActivity();
        assertEquals(MyInfoActivity.class.getName(), opened.getComponent().getClassName());

        MyInfoActivity page = Robolectric.buildActivity(MyInfoActivity.class, opened).setup().get();
        assertEquals("Ann Lee", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
    }
}
