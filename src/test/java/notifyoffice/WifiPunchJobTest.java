package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.PunchFragment;
import com.elnoren.mobile.office.WiFiLocationMapActivity;
import com.elnoren.mobile.office.WiFiPunchMainActivity;
import com.elnoren.mobile.office.widget.PunchStateLayout;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Wi-Fi punch page asks the attendance server for the day's rules and, answered, shows the punch panel. */
@RunWith(RobolectricTestRunner.class)
public class WifiPunchJobTest {
    private static ActivityController<WiFiPunchMainActivity> page;

    /**
     * The page leaves as a user leaving it does: the punch panel's clock ticks on a timer thread until the page
     * ends (PunchFragment.onDestroy), and left running it posted its time to later tests' main thread, where a
     * next test's setup ran it before that test's application was there (NullPointerException in a text layout).
     */
    @After
    public void leaveThePage() {
        if (page != null) page.pause().stop().destroy();
        page = null;
    }

    @Test
    public void thePunchPageShowsThePunchPanelOnceTheRulesAreLoaded() throws Exception {
        WiFiPunchMainActivity punch = openPunchPage("notify-wanda");
        assertTrue(punch.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof PunchFragment);
    }

    /**
     * At a position the located address (its coordinates, no map data) lets the page punch, outside the unit's
     * attendance places (the server's range check: 4, the unit has none); the map's OK hands back the place.
     */
    @Test
    public void aPunchIsMadeAtThePlaceTheDeviceIsAt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WiFiPunchMainActivity punch = openPunchPage("notify-wpos");
        PunchFragment page = (PunchFragment) punch.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        idleUntil(() -> page.stateLayout.hasLocation() && page.stateLayout.isPunchRecordListLoaded());
        idleUntil(() -> page.viewModel.getCommonResult().getValue() != null);
        assertEquals(4, page.viewModel.getCommonResult().getValue().getData().getResult());
        assertEquals(PunchStateLayout.PunchNetWorkStatus.NON_MOBILE_PUNCH.ordinal(), page.stateLayout.punchStatus);
        page.operationPanel.getPunchLayout().performClick();
        idleUntil(() -> !page.punchRecords.isEmpty());
        assertEquals("39.9000, 116.4000", page.punchRecords.get(0).getClockinAddress());

        WiFiLocationMapActivity map = Robolectric.buildActivity(WiFiLocationMapActivity.class).setup().get();
        idleUntil(() -> !map.poiList.isEmpty());
        map.rightButton.performClick();
        PoiInfo chosen = shadowOf(map).getResultIntent().getParcelableExtra("poiInfo");
        assertEquals("39.9000, 116.4000", chosen.name);
    }

    private static WiFiPunchMainActivity openPunchPage(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        signIn(manager, name);
        page = Robolectric.buildActivity(WiFiPunchMainActivity.class).setup();
        WiFiPunchMainActivity punch = page.get();
        idleUntil(() -> punch.getSupportFragmentManager().findFragmentById(R.id.frame_content) != null);
        return punch;
    }
}
