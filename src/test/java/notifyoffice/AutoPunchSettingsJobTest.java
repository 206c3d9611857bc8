/*
 * Checks the at-work auto-punch setting under Robolectric. Switching it on shows the punch
 * window's start and end times, 6:00 and 18:00. A second screen built afterwards finds the switch
 * still on, and switching it off hides the times again. The second test opens the start-time
 * picker and sets each wheel through turn, which mimics a wheel coming to rest after a drag. It
 * then confirms the picker and reads the start label.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.contrarywind.view.WheelView;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.AutoPunchSettingActivity;
import com.elnoren.mobile.office.widget.PunchTimeSettingLayout;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Auto punch at work: its switch shows the punch window (6:00 to 18:00), kept for the next visit, and hides it again. */
@RunWith(RobolectricTestRunner.class)
public class AutoPunchSettingsJobTest {

    @Test
    public void theSwitchShowsTheWindowAndIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clearing the singleton lets createInstanceWith build an account manager bound to this
        // test's application.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        signIn(manager, "notify-abe");
        AutoPunchSettingActivity settings = Robolectric.buildActivity(AutoPunchSettingActivity.class).setup().visible().get();
        PunchTimeSettingLayout atWork = settings.findViewById(R.id.punchCardLayout);
        // A freshly signed-in account starts with the switch off, so the time fields are hidden.
        assertFalse(atWork.startTimeTv.isShown());
        atWork.switchBtn.performClick();
        assertTrue(atWork.startTimeTv.isShown());
        assertEquals("6:00", atWork.startTimeTv.getText().toString());
        assertEquals("18:00", atWork.endTimeTv.getText().toString());

        // A new activity has fresh views, so a checked switch here can only come from the stored
        // setting.
        AutoPunchSettingActivity again = Robolectric.buildActivity(AutoPunchSettingActivity.class).setup().visible().get();
        PunchTimeSettingLayout keptAtWork = again.findViewById(R.id.punchCardLayout);
        assertTrue(keptAtWork.switchBtn.isChecked());
        assertTrue(keptAtWork.startTimeTv.isShown());
        keptAtWork.switchBtn.performClick();
        assertFalse(keptAtWork.startTimeTv.isShown());
    }

    /** The wheel comes to rest on a row, as after a finger turned it. */
    private static void turn(WheelView wheel, int row) {
        // setCurrentItem moves the wheel without its selection callback; the MSG_ITEM_SELECTED
        // message runs that callback, and idle() delivers it on the main looper.
        wheel.setCurrentItem(row);
        wheel.getHandler().sendEmptyMessage(WheelView.MSG_ITEM_SELECTED);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTimeTurnedOnBothWheelsIsKeptAsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        signIn(manager, "notify-abe");
        AutoPunchSettingActivity settings = Robolectric.buildActivity(AutoPunchSettingActivity.class).setup().visible().get();
        PunchTimeSettingLayout atWork = settings.findViewById(R.id.punchCardLayout);
        atWork.switchBtn.performClick();
        // Tapping the start-time row opens the picker dialog that atWork.dialog holds.
        atWork.timeStartLayout.performClick();
        // the minute turned to 30 first, then the hour to 7: the wheels show 7:30
        turn(atWork.dialog.findViewById(R.id.min), 30);
        turn(atWork.dialog.findViewById(R.id.hour), 7);
        // Confirming writes the wheels' time to the label without a leading zero on the hour,
        // matching the 6:00 format.
        atWork.dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals("7:30", atWork.startTimeTv.getText().toString());
    }
}
