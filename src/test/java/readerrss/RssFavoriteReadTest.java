/*
 * Favourites two articles of a channel from their article pages, then reads one of them from My
 * favorites. Helper methods find the shown article fragment by title in either article page type.
 * favourite taps a row, waits until its content is ready, presses the collect button and waits
 * until the favourite store holds the id. The favourites list is checked for newest-first order.
 * Its second row is then opened in the reader, which must start on that row's page.
 */
package readerrss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.contentcenter.ui.ContentCenterMainActivity;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.elnoren.mobile.rss.ui.NewRssArticleFragment;
import com.elnoren.mobile.rss.ui.RssArticleFragment;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.mobile.rss.ui.RssChannelContentReadActivity;
import com.elnoren.mobile.settings.RssFavoriteActivity;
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
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import study.FollowTest;

/**
 * Two articles of a channel are added to the favourites with their 收藏 button; My favorites lists them, newest first,
 * and a tap on the second reads it in the favourites' article pager (RssChannelContentReadActivity), turned to it.
 */
@RunWith(RobolectricTestRunner.class)
public class RssFavoriteReadTest {

    /**
     * Waits through FollowTest and then asserts the condition, so a timeout fails with "timed
     * out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Performs a GET on the test backend and returns the body as UTF-8 text.
     */
    private static String backend(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("http://backend.local/" + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns the NewRssArticleFragment whose loaded detail has the given title, or null when none
     * has loaded yet; fragments without a detail are skipped.
     */
    private static NewRssArticleFragment article(FragmentActivity activity, String title) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewRssArticleFragment && ((NewRssArticleFragment) f).newsDetail != null
                    && title.equals(((NewRssArticleFragment) f).newsDetail.getTitle())) {
                return (NewRssArticleFragment) f;
            }
        }
        return null;
    }

    /**
     * Looks in both the older RssArticleFragment and NewRssArticleFragment, because which page
     * type shows an article depends on the article.
     */
    private static RssNewsDetailInfo shownDetail(FragmentActivity activity, String title) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            RssNewsDetailInfo d = f instanceof RssArticleFragment ? ((RssArticleFragment) f).newsDetail
                    : f instanceof NewRssArticleFragment ? ((NewRssArticleFragment) f).newsDetail : null;
            if (d != null && title.equals(d.getTitle())) {
                return d;
            }
        }
        return null;
    }

    /**
     * Favourites the article in a given row: opens it and waits until it has both loaded and
     * become contentReady. It then presses collect, waits until the detail is marked favourite and
     * the store holds its id, and goes back to the list for the next row.
     */
    private static void favourite(RssChannelContentActivity channel, int row, String title) throws InterruptedException {
        channel.adapter.getView(row, null, channel.listView).findViewById(com.elnoren.mobile.R.id.llcontent).performClick();
        await(() -> article(channel, title) != null && article(channel, title).contentReady);
        NewRssArticleFragment shown = article(channel, title);
        shown.collectButton.performClick();
        // Both checks are needed: the flag on the shown detail and the entry in the store are
        // separate states.
        await(() -> shown.newsDetail.isFavorite() && shown.favoriteStore.exists(shown.newsDetail.getId()));
        channel.onBackPressed();
    }

    @Test
    public void favouritesAreListedAndOneIsRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        // A random uid between 69000000 and 69099999 keeps this run's catalogue "Kept <uid>" and
        // channel "fav<uid>" separate from other runs.
        String uid = String.valueOf(69000000 + (int) (Math.random() * 100000));
        account.setUid(uid);
        account.setPuid(uid);
        account.setFid("1000");
        AccountManager.getInstance().account = account;
        String cata = backend("contentCatalogue?resourceType=5&cataName=Kept+" + uid).replaceAll(".*\"cataid\":\"([^\"]+)\".*", "$1");
        backend("contentChannel?cataId=" + cata + "&channel=Town+Feed&uuid=fav" + uid);
        // "Bridge closed" is published second, so the channel lists it at row 0 and "Market on
        // Sunday" at row 1.
        backend("news/publish?dxid=fav" + uid + "&newsname=Town+Feed&title=Market+on+Sunday&description=Stalls&body=Stalls+open+at+eight");
        backend("news/publish?dxid=fav" + uid + "&newsname=Town+Feed&title=Bridge+closed&description=Works&body=The+old+bridge+is+closed+for+works");

        ContentCenterMainActivity centre = Robolectric.buildActivity(ContentCenterMainActivity.class).setup().get();
        await(() -> centre.cataList.stream().anyMatch(c -> c.getCataName().equals("Kept " + uid)));
        int row = centre.cataList.indexOf(centre.cataList.stream().filter(c -> c.getCataName().equals("Kept " + uid)).findFirst().get());
        centre.contentList.performItemClick(centre.contentList.getAdapter().getView(row, null, centre.contentList), row, row);
        await(() -> centre.channelList.size() == 1);
        android.widget.ListView channels = centre.getTopPage().listView;
        channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
        RssChannelContentActivity channel = Robolectric.buildActivity(RssChannelContentActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        await(() -> channel.channelItems.size() == 2);
        // "Bridge closed" is favourited first and "Market on Sunday" second, so the favourites
        // list, newest first, shows "Market on Sunday" first.
        favourite(channel, 0, "Bridge closed");
        favourite(channel, 1, "Market on Sunday");

        RssFavoriteActivity favourites = Robolectric.buildActivity(RssFavoriteActivity.class).setup().get();
        // Waits for both rows and for loading to end, so that no further load can still change the
        // list order.
        await(() -> favourites.items.size() == 2 && !favourites.loading);
        assertEquals(List.of("Market on Sunday", "Bridge closed"),
                favourites.items.stream().map(i -> i.getTitle()).collect(Collectors.toList()));
        // Row 1 is "Bridge closed"; the tap only records the reader intent, which is checked and
        // then started by hand.
        favourites.adapter.getView(1, null, favourites.contentList).findViewById(com.elnoren.mobile.R.id.llcontent).performClick();
        Intent opened = shadowOf(favourites).getNextStartedActivity();
        assertEquals(RssChannelContentReadActivity.class.getName(), opened.getComponent().getClassName());

        RssChannelContentReadActivity reader = Robolectric.buildActivity(RssChannelContentReadActivity.class, opened).setup().get();
        await(() -> reader.items.size() == 2);
        // The reader holds both favourites and starts turned to page 1, the tapped row's position.
        assertEquals(1, reader.viewPager.getCurrentItem());
        await(() -> shownDetail(reader, "Bridge closed") != null); // a favourite of version 0 is read by the older article page
        assertTrue(shownDetail(reader, "Bridge closed").getArticle().contains("The old bridge is closed for works"));
    }
}
