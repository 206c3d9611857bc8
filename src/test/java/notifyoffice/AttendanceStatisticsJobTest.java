package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.WiFiPunchMainActivity;
import com.elnoren.mobile.office.attendance.statistics.AttendanceStatisticsActivity;
import com.elnoren.mobile.office.attendance.statistics.DailyPunchRecordFragment;
import com.elnoren.mobile.office.attendance.statistics.LateEarlyListActivity;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.attendance.AttendanceApi;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Wi-Fi punch page's menu opens Attendance statistics, whose daily page shows the day's header and, under On duty
 * punched, the day's on-duty punch of the unit; its Late opens the day's late list.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceStatisticsJobTest {

    @Test
    public void thePunchMenuOpensTheDailyStatistics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        String puid = signIn(manager, "notify-stella");
        PunchRecord record = new PunchRecord();
        record.setDeptId("0");
        record.setUid(puid);
        record.setDuty(1);
        record.setWifiName("stella-net");
        boolean[] sent = new boolean[1];
        AttendanceApi.getInstance().submitPunchRecord(record).observeForever(r -> sent[0] |= r != null && r.isSuccess());
        idleUntil(() -> sent[0]);
        ActivityController<WiFiPunchMainActivity> page = Robolectric.buildActivity(WiFiPunchMainActivity.class).setup();
        WiFiPunchMainActivity punch = page.get();
        idleUntil(() -> punch.getSupportFragmentManager().findFragmentById(R.id.frame_content) != null);
        punch.findViewById(R.id.ivRight).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.entry_attendance).performClick();
        Intent opened = shadowOf(punch).getNextStartedActivity();
        assertEquals(AttendanceStatisticsActivity.class.getName(), opened.getComponent().getClassName());
        AttendanceStatisticsActivity statistics = Robolectric.buildActivity(AttendanceStatisticsActivity.class, opened).setup().get();
        idleUntil(() -> statistics.findViewById(R.id.ds_header_view) != null);
        assertNotNull(statistics.findViewById(R.id.ds_header_view));
        idleUntil(() -> punched(statistics.getSupportFragmentManager()) != null
                && !punched(statistics.getSupportFragmentManager()).punchRecords.isEmpty());
        assertTrue(punched(statistics.getSupportFragmentManager()).punchRecords.stream().anyMatch(p -> "stella-net".equals(p.getWifiName())));

        // Late opens the day's late list: no one, as the unit has no work times to be late for.
        View lateCount = NoticeTrashJobTest.withText(statistics.getWindow().getDecorView(), "Late");
        while (!lateCount.hasOnClickListeners()) lateCount = (View) lateCount.getParent();
        lateCount.performClick();
        Intent late = shadowOf(statistics).getNextStartedActivity();
        LateEarlyListActivity lateList = Robolectric.buildActivity(LateEarlyListActivity.class, late).setup().get();
        idleUntil(() -> lateList.loadSucceeded);
        assertTrue(lateList.loadSucceeded);
        page.pause().stop().destroy(); // its clock's timer thread ends with the page (WifiPunchJobTest)
    }

    /** A finger drawn over the daily lists and let go leaves pull-to-refresh on once the pages come to rest. */
    @Test
    public void pullToRefreshWorksAfterADragOnTheDailyPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        signIn(AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null), "notify-stella");
        ActivityController<WiFiPunchMainActivity> page = Robolectric.buildActivity(WiFiPunchMainActivity.class).setup();
        WiFiPunchMainActivity punch = page.get();
        idleUntil(() -> punch.getSupportFragmentManager().findFragmentById(R.id.frame_content) != null);
        punch.findViewById(R.id.ivRight).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.entry_attendance).performClick();
        AttendanceStatisticsActivity statistics = Robolectric.buildActivity(AttendanceStatisticsActivity.class,
                shadowOf(punch).getNextStartedActivity()).setup().get();
        idleUntil(() -> punched(statistics.getSupportFragmentManager()) != null);
        View daily = punched(statistics.getSupportFragmentManager()).getParentFragment().getView();
        SwipeRefreshLayout refresh = daily.findViewById(R.id.refreshLayout);
        ViewPager pages = daily.findViewById(R.id.view_pager);
        idleUntil(refresh::isEnabled);
        pages.beginFakeDrag(); // a finger drawn slowly over a quarter of the page and let go: the page stays
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pages.fakeDragBy(-pages.getWidth() / 40f);
        }
        pages.endFakeDrag();
        for (int i = 0; i < 100; i++) { // the host draws no frames, so the pager's scroll is stepped by hand
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pages.computeScroll();
        }
        assertEquals(0, pages.getCurrentItem());
        assertTrue(refresh.isEnabled());
        page.pause().stop().destroy(); // its clock's timer thread ends with the page (WifiPunchJobTest)
    }

    /** The first punched list (On duty punched) among the pages. */
    static DailyPunchRecordFragment punched(FragmentManager fragments) {
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof DailyPunchRecordFragment) return (DailyPunchRecordFragment) f;
            DailyPunchRecordFragment inner = f.isAdded() ? punched(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }
}
