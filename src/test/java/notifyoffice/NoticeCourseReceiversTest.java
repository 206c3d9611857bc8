/*
 * Checks that the receiver picker offers a My courses entry that opens SelMyCoursesActivity. The
 * test signs in, starts the notice editor from the list's New button, and waits until the picker
 * settings are loaded into ContactTabConfig's static fields. Only then does it open the picker,
 * scan the header entries for the one titled My courses, click it, and check which activity the
 * click started.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.SelMyCoursesActivity;
import com.elnoren.mobile.notify.ui.SelReceiverActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.bean.ContactTabConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The receiver picker offers the courses as the picker settings' course entry (courseAuth of getPickConfig) allows:
 * My courses opens the sender's courses (SelMyCoursesActivity), whose class rows list the students to pick.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeCourseReceiversTest {

    @Test
    public void myCoursesOpensTheCoursesToPickFrom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        signIn(manager, "notify-cora");

        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        list.findViewById(R.id.btnRight).performClick();
        // Robolectric only records the started Intent, so the editor is built from that Intent by
        // hand.
        CreateNoticeEditorActivity editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The picker reads these settings from shared static state. Opening it before they load
        // could build the header without the course entry.
        idleUntil(() -> "My courses".equals(ContactTabConfig.managedCourseTitle)); // the unit's picker settings, as the editor loads them
        editor.openReceiverPicker();
        SelReceiverActivity picker = Robolectric.buildActivity(SelReceiverActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        LinearLayout entries = picker.header.receiverContainer;
        // tapped stays false if no entry carries the title, and performClick returns false when
        // the view has no click listener. In either case the assertTrue below fails.
        boolean tapped = false;
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView name = entries.getChildAt(i).findViewById(R.id.tvName);
            if ("My courses".equals(name.getText().toString())) tapped = entries.getChildAt(i).performClick();
        }
        assertTrue(tapped);
        Intent opened = shadowOf(picker).getNextStartedActivity();
        assertEquals(SelMyCoursesActivity.class.getName(), opened.getComponent().getClassName());
    }
}
