/*
 * Drives the RSS subscription flow through its real screens. It installs a fresh account, then
 * creates one catalogue and two channels on the backend through SettingsJobsTest.backend. Then it
 * opens MyRss through ResourceOpener, goes from the market's catalogue row to its channel list,
 * subscribes the second channel through the folder chooser, and rebuilds MyRss to check what it
 * lists. Each screen is built from the intent the previous screen started, so the steps must
 * follow the navigation order. Asynchronous loads are waited on with SettingsJobsTest.await, which
 * fails with "timed out" when its condition never holds.
 */
package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static mobilecore.SettingsJobsTest.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.main.home.ui.MyRss;
import com.elnoren.mobile.main.subscribemarket.ui.ContentCenterResourceFragment;
import com.elnoren.mobile.main.subscribemarket.ui.RssContentCenterResourceActivity;
import com.elnoren.mobile.main.subscribemarket.ui.RssSubscribeMarketActivity;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * My web reading (MyRss, the RSS subscriptions app): its add button opens the RSS market, whose catalogue lists the
 * channels the unit published; a channel's add button subscribes it into a collections folder and MyRss lists it;
 * a second tap cancels the subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class RssSubscriptionJobTest {

    @Test
    public void aChannelOfTheMarketIsSubscribedListedAndCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        // The uid is 68000000 plus a random 0 to 99999; a draw of 0.5 gives 68050000. The
        // catalogue name and channel uuids embed it, and the catalogue row is later found by that
        // name, so a name shared with another catalogue on the same backend could match the wrong
        // row.
        String uid = String.valueOf(68000000 + (int) (Math.random() * 100000));
        account.setUid(uid);
        account.setPuid(uid);
        account.setFid("1000");
        AccountManager.getInstance().account = account;
        // The greedy regex keeps the value of the last "cataid" field in a one-line reply. If the
        // reply has no such field, replaceAll leaves it unchanged and the whole reply becomes the
        // catalogue id.
        String cata = backend("contentCatalogue?resourceType=5&cataName=Blogs+" + uid).replaceAll(".*\"cataid\":\"([^\"]+)\".*", "$1");
        // The uuid suffixes a and b keep the two channels distinct, and creating them in this
        // order matches the list expected below.
        backend("contentChannel?cataId=" + cata + "&channel=Campus+Blog&uuid=blog" + uid + "a");
        backend("contentChannel?cataId=" + cata + "&channel=Maths+Corner&uuid=blog" + uid + "b");

        AppInfo rssApp = new AppInfo();
        rssApp.setAppId(app.getString(R.string.site_id_rss));
        // Only the app id is set, and opening it must resolve to MyRss, as the next assertion
        // checks.
        new ResourceOpener().openApp(app, rssApp);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MyRss.class.getName(), opened.getComponent().getClassName());
        MyRss mine = Robolectric.buildActivity(MyRss.class, opened).setup().get();

        mine.addButton.performClick();
        RssSubscribeMarketActivity market = Robolectric.buildActivity(RssSubscribeMarketActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        ContentCenterResourceFragment catalogues = (ContentCenterResourceFragment) market.getSupportFragmentManager().getFragments().get(0);
        // The catalogue list fills asynchronously. Once this wait passes, the row exists, so the
        // scan below can't run past the end of the list.
        await(() -> catalogues.resourceList.stream().anyMatch(c -> ("Blogs " + uid).equals(((RssCataInfo) c).getCataName())));
        int row = 0;
        while (!("Blogs " + uid).equals(((RssCataInfo) catalogues.resourceList.get(row)).getCataName())) row++;
        // The adapter inflates a fresh view for the row, and the click passes the row index as
        // both position and id.
        catalogues.listView.performItemClick(catalogues.adapter.getView(row, null, catalogues.listView), row, row);
        RssContentCenterResourceActivity channels = Robolectric.buildActivity(RssContentCenterResourceActivity.class,
                shadowOf(market).getNextStartedActivity()).setup().get();
        // The wait needs exactly two channels, so an extra channel in this catalogue would make
        // the wait time out.
        await(() -> channels.resources.size() == 2);
        assertEquals("Blogs " + uid, channels.titleView.getText().toString());
        assertEquals(List.of("Campus Blog", "Maths Corner"),
                channels.resources.stream().map(c -> ((RssChannelInfo) c).getChannel()).collect(Collectors.toList()));

        // the second channel's add button: the folder chooser opens at the collections root, whose own row is picked
        android.view.View rowView = channels.adapter.getView(1, null, channels.contentListView);
        // Row 1 is the second channel, so only that channel is subscribed.
        rowView.findViewById(R.id.ibtnAdd).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView folders = chooser.findViewById(R.id.listView);
        await(() -> folders.getAdapter() != null && folders.getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        folders.getAdapter().getView(0, null, folders).performClick();
        // The wait needs both the chooser closed and the second channel's add state reading 2.
        await(() -> !chooser.isShowing() && ((RssChannelInfo) channels.resources.get(1)).getAddState() == 2);

        // A MyRss built without an intent loads the subscriptions afresh. A size of 1 shows that
        // the unsubscribed first channel is not listed.
        MyRss again = Robolectric.buildActivity(MyRss.class).setup().get();
        await(() -> again.items.stream().anyMatch(i -> i instanceof RssChannelInfo && "Maths Corner".equals(((RssChannelInfo) i).getChannel())));
        assertEquals(1, again.items.size());

        // a second tap cancels it, and MyRss lists nothing
        channels.adapter.getView(1, null, channels.contentListView).findViewById(R.id.ibtnAdd).performClick();
        MyRss emptied = Robolectric.buildActivity(MyRss.class).setup().get();
        // Waiting for the load task to exist and finish stops an empty list from passing before
        // anything was loaded.
        await(() -> emptied.loadTask != null && emptied.loadTask.isFinished());
        assertTrue(emptied.items.isEmpty());
    }
}
