/*
 * Runs the course class search screen from start to finish. The test installs a signed-in account
 * and a new database manager holding only the search history table, then passes three classes in
 * the launch intent and drives the keyword box. A search through searchCurrentText or
 * onKeywordSelected swaps the history fragment for the results fragment, filters the classes in
 * the background and stores the keyword at the top of the history. Emptying the box shows the
 * history again.
 */
package com.elnoren.mobile.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elnoren.mobile.fanya.ui.CourseClassWindowSearchActivity;
import com.elnoren.mobile.fanya.ui.CourseClassWindowSearchFragment;
import com.elnoren.mobile.fanya.view.ClazzItem;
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
import study.FollowTest;

/** The search over a course's classes (a search screen of the course window): results, and the keywords kept. */
@RunWith(RobolectricTestRunner.class)
public class BaseSearchActivityTest {

    /**
     * Gives the item only a title, the one field the filter assertions compare.
     */
    private static ClazzItem clazz(String title) {
        ClazzItem item = new ClazzItem();
        item.setTitle(title);
        return item;
    }

    /**
     * Waits through FollowTest.await until the results fragment stops showing its loading view;
     * the test uses this as its sign that filtering has finished.
     */
    private static void awaitResults(CourseClassWindowSearchFragment results) throws InterruptedException {
        FollowTest.await(() -> results.loadingView.getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void searchedKeywordsShowTheMatchingClassesAndAreKeptInTheHistory() throws Exception {
        // Installs an account with uid and puid 8001 as the current account before the screen is
        // built.
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        account.setUid("8001");
        account.setPuid("8001");
        AccountManager.getInstance().account = account;
        // Clearing instance2 makes getInstance2 build a new manager, which is then initialised
        // with only SearchHistoryTable.
        DatabaseManager.DEFAULT_VERSION = 1;
        DatabaseManager.instance2 = null;
        DatabaseManager.getInstance2(RuntimeEnvironment.getApplication()).init("elnoren_main.db", new Class[]{SearchHistoryTable.class});
        ArrayList<ClazzItem> classes = new ArrayList<>();
        classes.add(clazz("Morning class"));
        classes.add(clazz("Evening class"));
        classes.add(clazz("Evening seminar"));
        // The classes travel to the screen as a parcelable list extra under classInfos.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseClassWindowSearchActivity.class)
                .putParcelableArrayListExtra("classInfos", classes);
        CourseClassWindowSearchActivity screen = Robolectric.buildActivity(CourseClassWindowSearchActivity.class, intent).setup().get();

        screen.keywordEditText.setText("Evening c");
        assertTrue(screen.historyFragment.historyItems.isEmpty()); // typing alone searches nothing here
        screen.searchCurrentText();
        assertTrue(screen.resultFragment.isAdded());
        assertTrue(screen.historyFragment.isHidden());
        awaitResults(screen.searchFragment);
        // Of the three titles, only Evening class contains Evening c. Evening seminar breaks off
        // at the c, and Morning class differs from the start.
        assertEquals(1, screen.searchFragment.filteredClasses.size());
        assertEquals("Evening class", screen.searchFragment.filteredClasses.get(0).getTitle());
        assertEquals("Evening c", screen.historyFragment.historyItems.get(0).getKeyword());

        // Emptying the box alone, with no further call, brings the history back and hides the
        // results.
        screen.keywordEditText.setText("");
        assertFalse(screen.historyFragment.isHidden());
        assertTrue(screen.resultFragment.isHidden());

        screen.keywordEditText.setText("Evening");
        screen.searchCurrentText();
        awaitResults(screen.searchFragment);
        // Evening is in both evening titles, so both of those classes match.
        assertEquals(2, screen.searchFragment.filteredClasses.size());
        screen.onKeywordSelected("Evening c"); // a kept keyword searches again and stays kept once
        awaitResults(screen.searchFragment);
        assertEquals(1, screen.searchFragment.filteredClasses.size());
        // The two history entries are the keywords Evening c and Evening.
        assertEquals(2, screen.historyFragment.historyItems.size());
    }
}
