/*
 * Makes a group as a new signed-in user and opens its invite page, whose validity label starts
 * with a default value. Change opens a popup; choosing "Valid for 180 days" changes the label to
 * an end date 180 days after the group's current time. A second page built from the same intent
 * must show the same date, which it can only get from a new load.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.CreateNewGroupCompleteActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupSettingActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** A new group's page: Change and a validity from its menu give the invite code a later end, which the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeExpiryTest {

    @Test
    public void theChosenValidityIsKeptWithTheGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("group-ivy");
        ((EditText) login.findViewById(R.id.et_password)).setText("pw-group-ivy");
        login.findViewById(R.id.btn_login).performClick();
        FollowTest.await(() -> "group-ivy".equals(manager.getAccount().getUname()));

        CreateNewGroupSettingActivity.Params params = new CreateNewGroupSettingActivity.Params();
        params.groupName = "Poets";
        Intent intent = new Intent(app, CreateNewGroupSettingActivity.class).putExtra("params", params);
        CreateNewGroupSettingActivity settings = Robolectric.buildActivity(CreateNewGroupSettingActivity.class, intent).setup().get();
        // Invoking the toolbar listener with its right action stands in for tapping OK.
        settings.toolbarActionListener.onActionClick(settings.titleBar, settings.titleBar.getRightAction());
        FollowTest.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent made = shadowOf(settings).getNextStartedActivity();

        CreateNewGroupCompleteActivity page = Robolectric.buildActivity(CreateNewGroupCompleteActivity.class, made).setup().get();
        TextView valid = page.findViewById(R.id.tv_effectiveTime);
        FollowTest.await(() -> valid.getText().length() != 0);
        // The first label is kept so the wait below can tell when the label changes.
        String weekLabel = valid.getText().toString();
        page.findViewById(R.id.tv_revised_).performClick();
        ArrayList<View> found = new ArrayList<>();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewsWithText(found, "Valid for 180 days", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        FollowTest.await(() -> !weekLabel.equals(valid.getText().toString()));
        // 180 days is 180 × 24 × 3600 × 1000 = 15,552,000,000 ms, which is larger than an int can
        // hold, so the first factor is a long.
        Date end = new Date(page.group.getNowTime() + 180L * 24 * 3600 * 1000);
        // Compares the end date's year with today's; a date in the current year is written without
        // the year.
        boolean thisYear = new SimpleDateFormat("yyyy", Locale.getDefault()).format(end).equals(new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date()));
        // The expected label puts the formatted end date into the same string resource the page
        // uses.
        String label = app.getString(R.string.invitation_code_valid_before,
                new SimpleDateFormat(thisYear ? "MM月dd日" : "yyyy年MM月dd日", Locale.getDefault()).format(end));
        assertEquals(label, valid.getText().toString());

        // the server keeps it: the page opened again shows the same end
        CreateNewGroupCompleteActivity again = Robolectric.buildActivity(CreateNewGroupCompleteActivity.class, made).setup().get();
        TextView validAgain = again.findViewById(R.id.tv_effectiveTime);
        FollowTest.await(() -> validAgain.getText().length() != 0);
        assertEquals(label, validAgain.getText().toString());
    }
}
