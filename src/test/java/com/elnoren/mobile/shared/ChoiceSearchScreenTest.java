/*
 * Tests the search-to-pick base activity through a small subclass whose results fragment records
 * each query it is given. The subclass sets searchType in createChoiceFragment and returns that
 * recording fragment, so the tests can see which text reaches the results and what the screen
 * sends back. Each test first installs an account and a new database manager holding only the
 * search history table. It then builds the screen and idles the main looper, so posted work runs
 * before anything is checked.
 */
package com.elnoren.mobile.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.database.DatabaseManager;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import search.SearchHistoryTable;

@RunWith(RobolectricTestRunner.class)
public class ChoiceSearchScreenTest {

    /** The results side of a search-to-pick screen (people, groups, notes): it is told each query. */
    public static class Results extends Fragment implements SearchPresenter {
        /**
         * Holds every keyword passed to onQueryChanged, in arrival order, so the last entry is the
         * most recent query.
         */
        final List<String> queries = new ArrayList<>();

        @Override public void onQueryChanged(String keyword) { queries.add(keyword); }
        /**
         * The remaining presenter methods do nothing, because the tests look only at the recorded
         * queries.
         */
        @Override public void clearResults() { }
        /**
         * Returning false leaves back handling to the activity, which the first test relies on to
         * finish the screen.
         */
        @Override public boolean onBackPressed() { return false; }
        @Override public void setListener2(SearchResultListener listener) { }
    }

    public static class PersonSearch extends SwipeBackSearchForChoiceModelActivity {
        @Override
        public SearchPresenter createChoiceFragment() {
            // The value 12 set here is expected back under searchType in the result intent when
            // the screen is left.
            searchType = 12;
            return new Results();
        }
    }

    /** Opened to pick people with two already picked: typing searches, the search is kept, and back returns the screen's arguments. */
    @Test
    public void typedQueriesReachTheResultsAndAreKeptInTheHistory() {
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        account.setUid("8101");
        account.setPuid("8101");
        AccountManager.getInstance().account = account;
        DatabaseManager.DEFAULT_VERSION = 1;
        DatabaseManager.instance2 = null;
        DatabaseManager.getInstance2(RuntimeEnvironment.getApplication()).init("elnoren_main.db", new Class[]{SearchHistoryTable.class});
        // choiceModel opens the screen in pick mode, and selCount 2 is the number already picked,
        // which the right button shows as (2).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonSearch.class)
                .putExtra("choiceModel", true).putExtra("selCount", 2);
        PersonSearch screen = Robolectric.buildActivity(PersonSearch.class, intent).setup().get();
        Results results = (Results) screen.searchResultFragment;
        // Idling the main looper runs whatever setup posted to the main thread before the first
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, screen.rightButton.getVisibility());
        assertTrue(screen.rightButton.getText().toString().endsWith("(2)"));
        assertTrue(results.isHidden());

        screen.keywordEditText.setText("Wang ");
        shadowOf(Looper.getMainLooper()).idle();
        // The query reaches the results exactly as typed, trailing space included.
        assertEquals("Wang ", results.queries.get(results.queries.size() - 1));
        assertFalse(results.isHidden());
        assertTrue(screen.searchHistoryFragment.isHidden());
        screen.onEditorAction(screen.keywordEditText, EditorInfo.IME_ACTION_SEARCH, null);
        // The kept keyword has lost the trailing space, so the text is trimmed before it is
        // stored, while the live query above was not.
        assertEquals("Wang", screen.searchHistoryFragment.historyItems.get(0).getKeyword());

        // The clear button empties the box; after idling, the history is back and the results are
        // hidden.
        screen.clearButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.searchHistoryFragment.isHidden());
        assertTrue(results.isHidden());

        // Back finishes the screen with RESULT_CANCELED, yet still returns an intent that carries
        // the searchType set in createChoiceFragment.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(12, shadowOf(screen).getResultIntent().getIntExtra("searchType", 0));
    }

    /** Opened with a keyword: changing the text still searches and shows the clear button. */
    @Test
    public void textChangedAfterAnOpeningKeywordIsSearched() {
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        account.setUid("8102");
        account.setPuid("8102");
        AccountManager.getInstance().account = account;
        DatabaseManager.DEFAULT_VERSION = 1;
        DatabaseManager.instance2 = null;
        DatabaseManager.getInstance2(RuntimeEnvironment.getApplication()).init("elnoren_main.db", new Class[]{SearchHistoryTable.class});
        // This time the screen opens with a keyword extra instead of pick mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonSearch.class).putExtra("keyword", "Wang");
        PersonSearch screen = Robolectric.buildActivity(PersonSearch.class, intent).setup().get();
        Results results = (Results) screen.searchResultFragment;
        shadowOf(Looper.getMainLooper()).idle();

        // Text changed after the opening keyword must still reach the results and must show the
        // clear button.
        screen.keywordEditText.setText("Li");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.queries.contains("Li"));
        assertEquals(View.VISIBLE, screen.clearButton.getVisibility());
    }
}
