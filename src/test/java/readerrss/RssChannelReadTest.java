/*
 * Follows a content-centre channel from its catalogue row to its item list and into one article.
 * It then subscribes to the channel and checks that the user's RSS list shows it. The backend is
 * seeded with a catalogue, a channel and two items published in a known order. The asserted list
 * order shows that the newest item comes first. Every wait goes through await, which fails the
 * test with "timed out" if its condition never holds.
 */
package readerrss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.contentcenter.ui.ContentCenterMainActivity;
import com.elnoren.mobile.rss.ui.NewRssArticleFragment;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import study.FollowTest;

/**
 * A channel of the content centre: its page lists the items published under it, newest first, and a tap on one
 * reads it in the channel's article pager; its 收藏 button subscribes to it in the collections root, and the user's
 * RSS list (MyRss) lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class RssChannelReadTest {

    /**
     * Waits through FollowTest, then asserts the condition, so a wait that gives up fails the test
     * here and not at a later, less clear assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Performs a GET against the test backend and returns the reply body as UTF-8 text.
     */
    private static String backend(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("http://backend.local/" + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aChannelListsItsItemsAndOneIsRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        // A random uid between 67000000 and 67099999 keeps this run's catalogue "Feeds <uid>" and
        // channel uuid "rss<uid>" apart from other runs.
        String uid = String.valueOf(67000000 + (int) (Math.random() * 100000));
        account.setUid(uid);
        account.setPuid(uid);
        account.setFid("1000");
        AccountManager.getInstance().account = account;
        // The regex reduces the catalogue reply to its cataid, which the channel request needs.
        String cata = backend("contentCatalogue?resourceType=5&cataName=Feeds+" + uid).replaceAll(".*\"cataid\":\"([^\"]+)\".*", "$1");
        backend("contentChannel?cataId=" + cata + "&channel=Campus+Feed&uuid=rss" + uid);
        // "Library opens late" is published before "Rain tomorrow", so the newest-first list must
        // show "Rain tomorrow" at row 0.
        backend("news/publish?dxid=rss" + uid + "&newsname=Campus+Feed&title=Library+opens+late&description=Until+ten&body=The+library+stays+open+until+ten");
        backend("news/publish?dxid=rss" + uid + "&newsname=Campus+Feed&title=Rain+tomorrow&description=Weather&body=Bring+an+umbrella");

        ContentCenterMainActivity centre = Robolectric.buildActivity(ContentCenterMainActivity.class).setup().get();
        await(() -> centre.cataList.stream().anyMatch(c -> c.getCataName().equals("Feeds " + uid)));
        int row = centre.cataList.indexOf(centre.cataList.stream().filter(c -> c.getCataName().equals("Feeds " + uid)).findFirst().get());
        centre.contentList.performItemClick(centre.contentList.getAdapter().getView(row, null, centre.contentList), row, row);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the page slides in, then loads
            return centre.channelList.size() == 1;
        });
        android.widget.ListView channels = centre.getTopPage().listView;
        channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
        // Tapping the channel row only records the started intent under Robolectric, so the test
        // checks its target and builds that activity itself.
        Intent opened = shadowOf(centre).getNextStartedActivity();
        assertEquals(RssChannelContentActivity.class.getName(), opened.getComponent().getClassName());

        RssChannelContentActivity channel = Robolectric.buildActivity(RssChannelContentActivity.class, opened).setup().get();
        // The items load in the background; both published items must arrive before the order can
        // be checked.
        await(() -> channel.channelItems.size() == 2);
        assertEquals("Campus Feed", channel.titleView.getText().toString());
        // Confirms the newest-first order: the second item published is listed first.
        assertEquals(List.of("Rain tomorrow", "Library opens late"),
                channel.channelItems.stream().map(i -> i.getTitle()).collect(Collectors.toList()));

        // The row's view comes from the adapter, and the click goes to its llcontent child, which
        // opens the article.
        View first = channel.adapter.getView(0, null, channel.listView);
        first.findViewById(com.elnoren.mobile.R.id.llcontent).performClick();
        await(() -> channel.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NewRssArticleFragment
                && ((NewRssArticleFragment) f).newsDetail != null));
        NewRssArticleFragment article = (NewRssArticleFragment) channel.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NewRssArticleFragment && ((NewRssArticleFragment) f).newsDetail != null).findFirst().get();
        assertEquals("Rain tomorrow", article.newsDetail.getTitle());
        assertTrue(article.newsDetail.getArticle().contains("Bring an umbrella"));

        // 收藏 subscribes: the cloud folder chooser opens at the collections root, whose own row is picked
        channel.onBackPressed();
        channel.addButton.performClick();
        // The chooser is taken as the most recently shown dialog, which is the one the add button
        // just opened.
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView folders = chooser.findViewById(com.elnoren.mobile.R.id.listView);
        // Waits for more than one row, so the folder rows have loaded in addition to the root's
        // own row at position 0.
        await(() -> folders.getAdapter() != null && folders.getAdapter().getCount() > 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second tap, not a double tap
        folders.getAdapter().getView(0, null, folders).performClick();
        // The subscription is complete when the chooser has closed and the channel's addState has
        // become 2; the add button is then hidden.
        await(() -> !chooser.isShowing() && channel.channelInfo.getAddState() == 2);
        assertEquals(View.GONE, channel.addButton.getVisibility());

        // A fresh MyRss screen loads the user's list, which must include a RssChannelInfo whose
        // channel is "Campus Feed".
        com.elnoren.mobile.main.home.ui.MyRss mine = Robolectric.buildActivity(com.elnoren.mobile.main.home.ui.MyRss.class).setup().get();
        await(() -> mine.items.stream().anyMatch(i -> i instanceof com.elnoren.mobile.rss.RssChannelInfo
                && "Campus Feed".equals(((com.elnoren.mobile.rss.RssChannelInfo) i).getChannel())));
    }
}
