/*
 * One test opens the punch page, follows its records link to the user's record screen, and checks
 * the empty state. It then submits a punch through AttendanceApi and builds a second record screen
 * from the same Intent, so the list is loaded again after the submit. The punch page is torn down
 * at the end.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.UserPunchRecordActivity;
import com.elnoren.mobile.office.WiFiPunchMainActivity;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import app.attendance.AttendanceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Punch records on the punch page opens the user's records of the day: none, then the punch the server recorded. */
@RunWith(RobolectricTestRunner.class)
public class PunchRecordsJobTest {

    @Test
    public void punchRecordsListsTheDaysPunches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        String puid = signIn(manager, "notify-petra");
        ActivityController<WiFiPunchMainActivity> page = Robolectric.buildActivity(WiFiPunchMainActivity.class).setup();
        WiFiPunchMainActivity punch = page.get();
        punch.userInfoLayout.getRightTextView().performClick();
        // The started Intent is read from the application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UserPunchRecordActivity.class.getName(), opened.getComponent().getClassName());

        UserPunchRecordActivity records = Robolectric.buildActivity(UserPunchRecordActivity.class, opened).setup().get();
        View empty = records.emptyView.findViewById(R.id.emptyTextView);
        // The empty text becomes visible only once loading ends with no records, so the wait also
        // covers the load.
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No records", records.emptyView.emptyTextView.getText().toString());

        PunchRecord record = new PunchRecord();
        record.setDeptId("0");
        // The uid is the signed-in user's puid, so the record counts as this user's.
        record.setUid(puid);
        record.setWifiName("office-net");
        // A one-element array, because a lambda can only capture an effectively final local. The
        // |= keeps it true once any successful response arrives.
        boolean[] sent = new boolean[1];
        // observeForever needs no lifecycle owner, and the observer is never removed.
        AttendanceApi.getInstance().submitPunchRecord(record).observeForever(r -> sent[0] |= r != null && r.isSuccess());
        idleUntil(() -> sent[0]);
        records = Robolectric.buildActivity(UserPunchRecordActivity.class, opened).setup().get();
        // records is reassigned above, so the lambdas use this effectively final copy.
        UserPunchRecordActivity shown = records;
        idleUntil(() -> shown.adapter.getItemCount() > 0);
        // Exactly one, so a punch stored twice fails here.
        assertEquals(1, shown.adapter.getItemCount());
        assertEquals("office-net", shown.punchRecords.get(0).getWifiName());
        assertEquals(View.GONE, shown.emptyView.emptyTextView.getVisibility());
        page.pause().stop().destroy(); // its clock's timer thread ends with the page (WifiPunchJobTest)
    }
}
