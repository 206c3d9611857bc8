package com.elnoren.mobile.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.database.DatabaseManager;
import search.SearchHistoryTable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseSearchActivityTest {

    /** A search screen as the course and group screens make one: manual search, its own history. */
    public static class CourseSearch extends BaseSearchActivity {
        final List<String> searched = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            searchType = 28;
            setAutoSearch(false);
            super.onCreate(savedInstanceState);
        }

        @Override
        public Fragment createResultFragment() {
            return new Fragment();
        }

        @Override
        public void updateSearchResult(String keyword) {
            searched.add(keyword);
        }
    }

    @Test
    public void searchedKeywordsShowResultsAndAreKeptInTheHistory() {
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        account.setUid("8001");
        account.setPuid("8001");
        AccountManager.getInstance().account = account;
        DatabaseManager.DEFAULT_VERSION = 1;
        DatabaseManager.instance2 = null;
        DatabaseManager.getInstance2(RuntimeEnvironment.getApplication()).init("elnoren_main.db", new Class[]{SearchHistoryTable.class});
        CourseSearch screen = Robolectric.buildActivity(CourseSearch.class).setup().get();

        screen.keywordEditText.setText("algebra");
        assertTrue(screen.searched.isEmpty());
        screen.searchCurrentText();
        assertEquals("algebra", screen.searched.get(0));
        assertTrue(screen.resultFragment.isAdded());
        assertFalse(screen.resultFragment.isHidden());
        assertTrue(screen.historyFragment.isHidden());
        assertEquals("algebra", screen.historyFragment.historyItems.get(0).getKeyword());

        screen.keywordEditText.setText("");
        assertFalse(screen.historyFragment.isHidden());
        assertTrue(screen.resultFragment.isHidden());

        screen.onKeywordSelected("algebra");
        assertEquals(2, screen.searched.size());
        assertEquals(1, screen.historyFragment.historyItems.size());
    }
}
