/*
 * Collects small behaviour checks for shared utilities under Robolectric. These cover query-string
 * building and parsing, per-key fast-click detection against the shadow clock, and date-format
 * lengths. They also cover a capped contact selection that empties once taken, a key-scoped
 * LiveData event bus, and a permission requester that answers at once for a held permission. The
 * rest cover a notification-history database upgraded from version 1 and file paths for cached
 * remote images. Each test sets up its own state, and both cache tests initialise AppStorage
 * first.
 */
package basetop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import app.livedata.EventBus2;
import resource.cache.AppStorage;
import resource.cache.CacheFileUtil;
import com.gartetor.util.DocumentNameUtils;
import notice.db.NotifyDbContract;
import notice.db.NotifyHistoryDbHelper;
import permission.PermissionRequester;
import selection.ContactSelectionCache;
import url.UrlBuilder;

@RunWith(RobolectricTestRunner.class)
public class BaseTopRulesTest {

    @Test
    public void queryStringRoundTripsThroughParse() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "a b&c");
        params.put("rw", "120");
        // Spaces encode as + and & as %26, and the LinkedHashMap keeps q before rw, so the
        // expected string is exact.
        String query = UrlBuilder.toQueryString(params);
        assertEquals("q=a+b%26c&rw=120", query);
        // The #top fragment is appended to check that it does not leak into the last value;
        // parsing back gives the same map.
        Map<String, String> back = UrlBuilder.parseParams("https://x.example/p?" + query + "#top");
        assertEquals(params, back);
        assertEquals("120", UrlBuilder.getParam("https://x.example/p?" + query, "rw", ""));
        // With no query string at all, the supplied default is returned.
        assertEquals("none", UrlBuilder.getParameter("https://x.example/p", "rh", "none"));
    }

    @Test
    public void fastClickIsCountedPerKeyWithinTheInterval() {
        // The first click on a key is not fast. A second click on the same key within 500 ms is,
        // while a different key keeps its own timestamp.
        assertFalse(CommonUtils.isFastClick("a", 500));
        assertTrue(CommonUtils.isFastClick("a", 500));
        assertFalse(CommonUtils.isFastClick("b", 500));
        // Advancing the shadow clock by 600 ms, past the 500 ms interval, makes the next click on
        // a count as not fast again.
        ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(600));
        assertFalse(CommonUtils.isFastClick("a", 500));
    }

    @Test
    public void dateAndTextRules() {
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        assertFalse(DateUtils.isThisTime(lastYear.getTime(), "yyyy"));
        assertTrue(DateUtils.isThisTime(new java.util.Date(), "yyyy-MM-dd"));
        // A date in a past year formats to 16 characters and today's date to 11, so the format
        // chosen depends on the date.
        assertEquals(16, DateUtils.getTimedSendTime(lastYear.getTime()).length());
        assertEquals(11, DateUtils.getTimedSendTime(new java.util.Date()).length());
    }

    @Test
    public void selectionIsTakenOnceAndCapped() {
        // Three persons with a limit of 2 keep only the first two, in order.
        ContactSelectionCache.setPersonsWithLimit(Arrays.asList("a", "b", "c"), 2);
        List<String> kept = ContactSelectionCache.getSelectedPersons();
        assertEquals(Arrays.asList("a", "b"), kept);
        // takeCached hands the list over and leaves the cache empty, as get(true) shows next.
        ArrayList<String> taken = ContactSelectionCache.takeCached(true);
        assertEquals(2, taken.size());
        assertTrue(ContactSelectionCache.get(true).isEmpty());
    }

    @Test
    public void busDeliversToTheSameKeyOnly() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Object> seen = new ArrayList<>();
        // getLiveDataFor and getLiveDataByKey reach the same LiveData for one key; a value posted
        // under "other" never reaches this observer.
        EventBus2.getLiveDataFor("create_course_success", String.class).observe(activity, seen::add);
        EventBus2.getLiveDataByKey("create_course_success").postValue("done");
        EventBus2.getLiveDataByKey("other").postValue("x");
        // postValue delivers only after the main looper runs, so the looper is idled before
        // checking.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("done"), seen);
    }

    @Test
    public void heldPermissionIsAnsweredAtOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionRequester requester = new PermissionRequester(activity);
        assertTrue(requester.isGranted(Manifest.permission.CAMERA));
        // blockingFirst waits for the first emission, which for a permission already held is TRUE
        // straight away.
        assertEquals(Boolean.TRUE, requester.request(Manifest.permission.CAMERA).blockingFirst());
        assertFalse(requester.isGranted(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void historyTableGainsTheNewColumnsOnUpgradeFromVersion1() {
        Context context = ApplicationProvider.getApplicationContext();
        // A version-1 database is written by hand with the old table shape, which lacks use_type
        // and notify_type. Opening it through the helper must therefore run the upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(NotifyDbContract.dbName), null);
        old.execSQL("CREATE TABLE tb_notify_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, target_type INTEGER, id TEXT, json TEXT, update_time INTEGER)");
        old.setVersion(1);
        old.close();
        SQLiteDatabase db = new NotifyHistoryDbHelper(context).getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM tb_notify_history", null);
        List<String> columns = Arrays.asList(c.getColumnNames());
        c.close();
        assertTrue(columns.contains("use_type"));
        assertTrue(columns.contains("notify_type"));
        // After the upgrade, the stored version matches the contract's current version.
        assertEquals(NotifyDbContract.dbVersion, db.getVersion());
    }

    @Test
    public void aRemoteFileIsCachedUnderOneNameForItsUrl() {
        AppStorage.getInstance().init(ApplicationProvider.getApplicationContext());
        // The same URL gives the same path, and a different rw value gives another, so the query
        // is part of the cache key.
        String first = CacheFileUtil.getImagePath("https://img.example/a.png?rw=100");
        assertEquals(first, CacheFileUtil.getImagePath("https://img.example/a.png?rw=100"));
        assertFalse(first.equals(CacheFileUtil.getImagePath("https://img.example/a.png?rw=200")));
        assertTrue(new java.io.File(first).getParentFile().isDirectory());
        // The file name is the MD5 of the whole URL, followed by the extension taken from its
        // path.
        assertTrue(first.endsWith("/" + DocumentNameUtils.md5("https://img.example/a.png?rw=100") + ".png"));
    }

    @Test
    public void aPictureInADottedFolderIsCachedInTheImagesFolder() {
        AppStorage.getInstance().init(ApplicationProvider.getApplicationContext());
        // The dot sits in a folder name, v1.2, yet the extension must still come out as .png and
        // the file must still land in an existing directory.
        String url = "https://img.example/v1.2/a.png";
        java.io.File cached = new java.io.File(CacheFileUtil.getImagePath(url));
        assertTrue(cached.getParentFile().isDirectory());
        assertEquals(DocumentNameUtils.md5(url) + ".png", cached.getName());
    }
}
