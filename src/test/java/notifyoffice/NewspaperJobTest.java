/*
 * Seeds three papers across two areas, opens the subscription screen, and checks two things: the
 * area list counts Northtown's two papers, and the cover flow shows Harbour Daily first. Expanding
 * the Northtown group must start NPCommonListFragmentActivity. The test builds that activity from
 * the caught Intent and waits for its fragment to list both Northtown papers in seeding order.
 * Both lists fill asynchronously, so each check is preceded by an idleUntil on the list sizes it
 * needs.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static notifyoffice.SignInJobTest.backend;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity;
import com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity;
import com.elnoren.mobile.contentcenter.newspaper.ui.NPSubscriptionActivity;
import com.elnoren.mobile.coverFlow.NpCoverFlowFragment;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The newspaper screen lists the areas the publisher filled and the newest papers; an area opens its papers. */
@RunWith(RobolectricTestRunner.class)
public class NewspaperJobTest {

    @Test
    public void areasListTheirNewspapers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        signIn(AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null), "notify-nina");
        // These three calls put two papers under Northtown and one under Harbour, which are the
        // counts and names the assertions below rely on.
        backend("newspaper?area=Northtown&npName=Morning%20Post");
        backend("newspaper?area=Northtown&npName=Evening%20News");
        backend("newspaper?area=Harbour&npName=Harbour%20Daily");

        NPSubscriptionActivity screen = Robolectric.buildActivity(NPSubscriptionActivity.class).setup().get();
        NPExpandableListFragmentActivity.NPExpandableListFragment areas = (NPExpandableListFragmentActivity.NPExpandableListFragment)
                screen.getSupportFragmentManager().findFragmentById(R.id.fragmentPro);
        NpCoverFlowFragment covers = (NpCoverFlowFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frangment_npcoverflow);
        // a finger held on the covers stops their auto-scroll, whose timer (never stopped) would go on starting flings
        // that the next tests' main looper runs without end
        covers.onTouch(covers.coverFlow, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The waits use "at least" because areas or covers left by other tests may also be
        // present; only Northtown's own count is checked exactly.
        idleUntil(() -> areas.adapter.getGroupCount() >= 2 && covers.channels.size() >= 3);
        int north = -1;
        // The index is looked up by name because the area order comes from the loaded data. If a
        // name repeats, the last match wins.
        for (int i = 0; i < areas.areaList.size(); i++) if ("Northtown".equals(areas.areaList.get(i).getAreaName())) north = i;
        assertTrue(north >= 0);
        assertEquals(2, areas.areaList.get(north).getPaperSize());
        // Harbour Daily was seeded last, and the cover flow is expected to put it first.
        assertEquals("Harbour Daily", covers.channels.get(0).getChannel());

        ExpandableListView list = areas.getListView();
        // Expanding the group, with no child click, is what has to start the papers page; the
        // started Intent is read straight afterwards.
        list.expandGroup(north);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(NPCommonListFragmentActivity.class.getName(), opened.getComponent().getClassName());
        NPCommonListFragmentActivity papers = Robolectric.buildActivity(NPCommonListFragmentActivity.class, opened).setup().get();
        NPCommonListFragmentActivity.NPCommonListFragment shown = (NPCommonListFragmentActivity.NPCommonListFragment)
                papers.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        idleUntil(() -> shown.channelList.size() >= 2);
        assertEquals(2, shown.channelList.size());
        // Morning Post then Evening News matches the order in which the two Northtown papers were
        // seeded.
        assertEquals("Morning Post", shown.channelList.get(0).getChannel());
        assertEquals("Evening News", shown.channelList.get(1).getChannel());
    }
}
