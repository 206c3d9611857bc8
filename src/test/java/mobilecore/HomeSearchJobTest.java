/*
 * Drives the Home tab's search flow under Robolectric. openSearch is called from a plain Activity,
 * and the intent it records builds MainWebSearchActivity on the portal's search address. The test
 * then hands the page's CLIENT_OPEN_SEARCH_UNIVERSAL call to the viewer fragment and finds the
 * native HomeSearchView by walking the window's view tree. The first test checks that the box
 * takes the page's placeholder and sends a searched keyword back through a jsBridge.trigger
 * script. The second seeds one history record of type 42 in a fresh database and checks that
 * tapping that word raises its stored count from 1 to 2. Both tests run pending fragment
 * transactions by hand before looking up views.
 */
package mobilecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.study.home.mainpage2.MainWebSearchActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.ui.HomeSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.widget.TextView;

import com.elnoren.mobile.app.SearchHistoryFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.List;

import app.database.DatabaseManager;
import chat.listener2.SearchParams;
import search.SearchHistoryDao;
import search.SearchHistoryTable;
import study.FollowTest;

/**
 * The Home tab's search box: it opens the portal's search page, which asks the app for its search box
 * (CLIENT_OPEN_SEARCH_UNIVERSAL, handed in here as the page's script does: the host draws no page); the keyword
 * searched in that box goes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchJobTest {

    /**
     * Depth-first search for the first HomeSearchView: the view itself is checked before its
     * children, and the children are visited in index order; returns null when the tree holds
     * none.
     */
    private static HomeSearchView box(View v) {
        if (v instanceof HomeSearchView) return (HomeSearchView) v;
        // The instanceof test in the loop condition ends the loop at once for a leaf view, so only
        // a ViewGroup is ever cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            HomeSearchView found = box(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theKeywordSearchedInTheAppsBoxGoesToThePage() {
        // The lifecycle manager is initialised on this test's application before any screen is
        // built.
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // the Home tab's search box with no search address configured (MainPageFragment.searchClickListener)
        MainWebSearchActivity.openSearch(home, "Search", "https://m.portal.example/mobile/searchbox");
        // Robolectric records started activities instead of launching them, so the recorded intent
        // builds the search screen with exactly the extras openSearch put in.
        Intent opened = shadowOf(home).getNextStartedActivity();
        MainWebSearchActivity screen = Robolectric.buildActivity(MainWebSearchActivity.class, opened).setup().get();
        WebAppViewerFragment page = screen.fragment;
        // The host renders nothing, so the URL the shadow WebView last recorded is what shows that
        // the address reached the viewer.
        assertEquals("https://m.portal.example/mobile/searchbox", shadowOf(page.webClient.getWebView()).getLastLoadedUrl());

        // dispatchProtocol returns true when the fragment handles the protocol name; the JSON's
        // searchPlaceholderWord is what the hint assertion below expects to see.
        assertTrue(page.dispatchProtocol("CLIENT_OPEN_SEARCH_UNIVERSAL", "{\"searchPlaceholderWord\":\"Books, courses, people\"}"));
        page.getChildFragmentManager().executePendingTransactions(); // the words panel, as the looper adds it
        // Each panel's own child fragments are committed as well, so the views they add are in the
        // tree before the box is searched for.
        for (androidx.fragment.app.Fragment panel : page.getChildFragmentManager().getFragments())
            panel.getChildFragmentManager().executePendingTransactions();
        // Searching from the decor view finds the box at whatever depth the panels placed it.
        HomeSearchView box = box(screen.getWindow().getDecorView());
        assertEquals("Books, courses, people", box.searchEdit.getHint().toString());
        box.searchEdit.setText("algebra");
        // The IME search action is what a keyboard's Search key sends to submit the box.
        box.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword comes back as a trigger with the same protocol name and a searchWord field,
        // compared as the exact script text.
        assertEquals("jsBridge.trigger('CLIENT_OPEN_SEARCH_UNIVERSAL', {\"searchWord\":\"algebra\"})",
                shadowOf(page.webClient.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void aWordTappedInTheHistoryCountsOneMoreSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Puts a signed-in account in place directly, without a login round trip.
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("62000002");
        account.setPuid("62000002");
        AccountManager.getInstance().account = account;
        DatabaseManager.DEFAULT_VERSION = 1; // DbConfig's DB_VERSION sets it in the app
        DatabaseManager.instance2 = null; // each test has its own application
        // Only the search history table is created in the database of this name.
        DatabaseManager.getInstance2(app).init("elnoren_main.db", new Class[]{SearchHistoryTable.class});
        // Cleared so that getInstance builds the DAO again on the database opened above, not on
        // one held from an earlier test.
        SearchHistoryDao.instance = null;
        SearchParams searched = new SearchParams();
        // The seeded row starts at count 1; the tap below must bring it to 2.
        searched.setCount(1);
        searched.setSearchTime(System.currentTimeMillis());
        searched.setKeyword("algebra");
        searched.setType(42); // the home search box's history
        SearchHistoryDao.getInstance(app).insertRecord(searched);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MainWebSearchActivity.openSearch(home, "Search", "https://m.portal.example/mobile/searchbox");
        MainWebSearchActivity screen = Robolectric.buildActivity(MainWebSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebAppViewerFragment page = screen.fragment;
        assertTrue(page.dispatchProtocol("CLIENT_OPEN_SEARCH_UNIVERSAL", "{\"searchPlaceholderWord\":\"Books, courses, people\"}"));
        page.getChildFragmentManager().executePendingTransactions();
        // The loop also records which panel holds the SearchHistoryFragment, because that panel's
        // private history list is read by reflection next.
        SearchHistoryFragment history = null;
        androidx.fragment.app.Fragment source = null;
        for (androidx.fragment.app.Fragment panel : page.getChildFragmentManager().getFragments()) {
            panel.getChildFragmentManager().executePendingTransactions();
            for (androidx.fragment.app.Fragment child : panel.getChildFragmentManager().getFragments())
                if (child instanceof SearchHistoryFragment) { history = (SearchHistoryFragment) child; source = panel; }
        }
        // Copied into an effectively final local so that the lambda below can use it.
        SearchHistoryFragment words = history;
        java.lang.reflect.Field loaded = source.getClass().getDeclaredField("history"); // the panel's copy of the history
        loaded.setAccessible(true);
        // getDeclaredField looks only at the panel's own class, not its superclasses; a missing
        // field throws, which the test's throws clause lets through.
        List<?> panelHistory = (List<?>) loaded.get(source);
        // Waits until the word list shows one word and the panel's list holds one entry, so the
        // click acts on the loaded record.
        FollowTest.await(() -> words.wordWrapView.getChildCount() == 1 && panelHistory.size() == 1);
        TextView word = (TextView) words.wordWrapView.getChildAt(0);
        assertEquals("algebra", word.getText().toString());

        word.performClick();
        // Idling the main looper runs the work the click posted before the database is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One row read back for type 42, with count 2, shows the tap updated the existing record
        // instead of adding a duplicate.
        List<SearchParams> kept = SearchHistoryDao.getInstance(app).listByType(42);
        assertEquals(1, kept.size());
        assertEquals(2, kept.get(0).getCount());
    }
}
