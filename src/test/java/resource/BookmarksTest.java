/*
 * Lists the user's chapter bookmarks under Me's Bookmarks and deletes one. The test seeds the
 * backend with two bookmarks for a fresh uid and resets the database singletons. It opens the
 * first system app, which is Bookmarks, and checks that the newest bookmark is the first row.
 * Finally it confirms a delete and checks on the server which bookmark remains.
 */
package resource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.SystemAppActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database.DatabaseManager;
import app.database.DbConfig;
import app.resource.db.ResourceSystemAppDao;
import study.FollowTest;

/**
 * Me's Bookmarks (the system apps' first): the chapter bookmarks the server keeps for the user are listed newest
 * first, and a row's Delete, confirmed, deletes it on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    /**
     * Fetches a URL with a GET and returns the reply as UTF-8 text.
     */
    private static String call(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Waits only and does not assert; each wait is followed by an explicit assertEquals on the
     * same count.
     */
    private static void idle(BooleanSupplier done) throws Exception {
        FollowTest.await(done);
    }

    /**
     * Counts only bookmark rows, because a ListView's adapter also counts header and footer views;
     * e.g. one header and two bookmarks give a count of 3 and 2 rows.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void bookmarksAreListedAndOneIsDeleted() throws Exception {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        // A nanoTime-based uid gives this run its own, empty set of bookmarks on the server.
        String uid = String.valueOf(System.nanoTime());
        account.setUid(uid);
        account.setPuid(uid);
        AccountManager.getInstance().account = account;
        DatabaseManager.instance2 = null; // each test has its own application
        ResourceSystemAppDao.instance = null;
        // The databases are set up again after the two singletons are cleared, so the DAOs bind to
        // this test's application.
        DbConfig.initDatabases(RuntimeEnvironment.getApplication());
        // two chapters' bookmarks, as their web pages leave them on the server
        call("http://backend.local/bookmark/add?uid=" + uid + "&courseName=Optics&chapterName=Lenses&chapterUrl=https://m.example/ch1");
        // "Mirrors" is added after "Lenses", so newest first puts "Mirrors" in the first row.
        call("http://backend.local/bookmark/add?uid=" + uid + "&courseName=Optics&chapterName=Mirrors&chapterUrl=https://m.example/ch2");

        SystemAppActivity apps = Robolectric.buildActivity(SystemAppActivity.class).setup().get();
        idle(() -> !apps.resources.isEmpty());
        apps.onItemClick(null, null, 0, 0); // Bookmarks
        // The started intent is read from the application's shadow and then used to build the
        // page's container activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(com.elnoren.core.FragmentContainerActivity.class, intent).setup().get();
        ListView list = page.findViewById(R.id.lv_bookmark);
        idle(() -> list.getAdapter() != null && rows(list) == 2);
        assertEquals(2, rows(list));
        // The list only creates child views when laid out, so it is measured and laid out at 720
        // by up to 1280 pixels before rows are looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 1280);
        View first = null; // the first bookmark's row, after the list's header
        // The loop stops at the first child that has a title view, which skips the header.
        for (int i = 0; first == null && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_title) != null) first = list.getChildAt(i);
        }
        assertEquals("Mirrors", ((TextView) first.findViewById(R.id.tv_title)).getText().toString()); // newest first
        first.findViewById(R.id.tv_option).performClick(); // Delete
        // Delete first shows a confirmation dialog, and the bookmark is removed only after its OK
        // button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        idle(() -> rows(list) == 1);
        assertEquals(1, rows(list));
        // Reads the user's bookmarks from the server to check that only "Mirrors" was deleted and
        // "Lenses" is still kept.
        String left = call("https://mobilelearn.example/apis/course/chapterBookmarksList?uid=" + uid + "&page=1&page_size=20");
        assertEquals(true, left.contains("Lenses"));
        assertEquals(false, left.contains("Mirrors"));
    }
}
