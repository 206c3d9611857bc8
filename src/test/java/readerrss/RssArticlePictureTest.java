/*
 * Drives the app from the content centre down to an article that holds a picture, then taps that
 * picture. The test creates an account, a catalogue, a channel, an uploaded picture and an article
 * on the backend. It then walks the UI: catalogue row, channel row, channel activity, article
 * fragment. Next it waits for the picture's file to appear in the image cache. Finally it feeds
 * the page client an "imgclick:" URL, starts the activity that call launches, and waits for its
 * view to show a decoded bitmap.
 */
package readerrss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.contentcenter.ui.ContentCenterMainActivity;
import com.elnoren.mobile.rss.ui.NewRssArticleFragment;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.mobile.rss.ui.RssImageActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A picture in an RSS article: the article page's imgclick: call (the page's own script, handed in as the page makes it)
 * opens the picture screen, which fetches the picture from the paper's server and shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RssArticlePictureTest {

    /**
     * Polls for up to 60 seconds of wall time. Each round advances the main looper by 100 ms of
     * Robolectric time, so posted UI work runs, and sleeps 20 ms so background threads can
     * progress; it then fails with "timed out" if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Calls the backend with a GET, or with a POST when a body is given, because setting doOutput
     * makes HttpURLConnection send a POST.
     */
    private static String backend(String pathAndQuery, byte[] post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://backend.local/" + pathAndQuery).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(post);
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void anArticlePictureTappedIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        // A random uid between 68000000 and 68099999 gives this run catalogue and channel names of
        // its own on the shared backend.
        String uid = String.valueOf(68000000 + (int) (Math.random() * 100000));
        account.setUid(uid);
        account.setPuid(uid);
        account.setFid("1000");
        AccountManager.getInstance().account = account;
        // Creates a catalogue named "Pictures <uid>" and keeps the cataid value, which the regex
        // cuts out of the JSON reply.
        String cata = backend("contentCatalogue?resourceType=5&cataName=Pictures+" + uid, null).replaceAll(".*\"cataid\":\"([^\"]+)\".*", "$1");
        backend("contentChannel?cataId=" + cata + "&channel=Sky+Watch&uuid=sky" + uid, null);
        // Uploads the test PNG and keeps the picture's URL from the reply; the article body below
        // embeds that exact URL in an img tag.
        String picture = backend("news/picture", Files.readAllBytes(Paths.get("src/test/resources/start/photo.png")))
                .replaceAll(".*\"url\":\"([^\"]+)\".*", "$1");
        backend("news/publish?dxid=sky" + uid + "&newsname=Sky+Watch&title=A+clear+night&description=Stars&body="
                + URLEncoder.encode("The sky tonight: <img src=\"" + picture + "\"/>", "UTF-8"), null);

        ContentCenterMainActivity centre = Robolectric.buildActivity(ContentCenterMainActivity.class).setup().get();
        await(() -> centre.cataList.stream().anyMatch(c -> c.getCataName().equals("Pictures " + uid)));
        // Finds the list position of this run's catalogue, because other catalogues may already be
        // listed before it.
        int row = centre.cataList.indexOf(centre.cataList.stream().filter(c -> c.getCataName().equals("Pictures " + uid)).findFirst().get());
        centre.contentList.performItemClick(centre.contentList.getAdapter().getView(row, null, centre.contentList), row, row);
        await(() -> centre.channelList.size() == 1);
        android.widget.ListView channels = centre.getTopPage().listView;
        channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
        // The channel screen is built from the intent that the centre started when the channel row
        // was tapped.
        RssChannelContentActivity channel = Robolectric.buildActivity(RssChannelContentActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        await(() -> channel.channelItems.size() == 1);
        channel.adapter.getView(0, null, channel.listView).findViewById(com.elnoren.mobile.R.id.llcontent).performClick();
        // Waits until a NewRssArticleFragment has loaded its detail, since the fragment may exist
        // before its article arrives.
        await(() -> channel.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NewRssArticleFragment
                && ((NewRssArticleFragment) f).newsDetail != null));
        NewRssArticleFragment article = (NewRssArticleFragment) channel.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NewRssArticleFragment && ((NewRssArticleFragment) f).newsDetail != null).findFirst().get();
        assertTrue(article.newsDetail.getArticle().contains(picture));

        // the page's pictures are kept as it shows; then its script reports the tapped one, as the page does
        await(() -> new java.io.File(resource.cache.CacheFileUtil.getImagePath(picture)).exists());
        // The client returns true for an "imgclick:" URL, meaning it handles the URL itself by
        // starting the picture screen instead of loading a page.
        assertTrue(shadowOf(article.webView).getWebViewClient().shouldOverrideUrlLoading(article.webView, "imgclick:" + picture));
        Intent opened = shadowOf(channel).getNextStartedActivity();
        assertEquals(RssImageActivity.class.getName(), opened.getComponent().getClassName());
        RssImageActivity shown = Robolectric.buildActivity(RssImageActivity.class, opened).setup().get();
        // The picture is fetched asynchronously, so the test waits until the view holds a bitmap
        // drawable before measuring it.
        await(() -> shown.photoView.getDrawable() instanceof BitmapDrawable);
        assertEquals(48, ((BitmapDrawable) shown.photoView.getDrawable()).getBitmap().getWidth()); // photo.png, 48 x 48
    }
}
