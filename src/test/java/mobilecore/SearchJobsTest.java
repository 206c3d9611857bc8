/*
 * Runs a discovery search twice with the same keyword. It checks the page the first search opens
 * and the history row both searches leave. Before the searches, the DatabaseManager and
 * SearchHistoryDao singletons are reset, so the database is opened against this test's application
 * with only the search-history table. The history then holds one row for the keyword with a count
 * of 2, which shows a repeated keyword increments its row's count.
 */
package mobilecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.FaxianSearchActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.database.DatabaseManager;
import search.SearchHistoryDao;
import search.SearchHistoryTable;
import chat.listener2.SearchParams;

/** The discovery search: a keyword opens the search page and stays in the history, counted. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * Builds a fresh search screen, types the keyword and taps search. The screen must finish, and
     * the intent it started is returned.
     */
    private static Intent search(String keyword) {
        FaxianSearchActivity screen = Robolectric.buildActivity(FaxianSearchActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_keyword)).setText(keyword);
        screen.findViewById(R.id.btn_search).performClick();
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aKeywordOpensTheSearchPageAndIsKeptInTheHistory() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("62000001");
        account.setPuid("62000001");
        AccountManager.getInstance().account = account;
        DatabaseManager.DEFAULT_VERSION = 1; // DbConfig's DB_VERSION sets it in the app
        DatabaseManager.instance2 = null; // each test has its own application
        // Only the search-history table is registered in the database this test uses.
        DatabaseManager.getInstance2(app).init("elnoren_main.db", new Class[]{SearchHistoryTable.class});
        // Clearing the DAO makes getInstance build a new one on the database just initialised.
        SearchHistoryDao.instance = null;

        Intent opened = search("linear algebra");
        assertEquals(WebAppCommonViewer.class.getName(), opened.getComponent().getClassName());
        WebViewerParams params = opened.getParcelableExtra("webViewerParams");
        // The space in the keyword is encoded as %20 in the search page's URL.
        assertEquals("https://m.search-portal.example/msearch.jsp?sw=linear%20algebra", params.getUrl());

        search("linear algebra");
        // History of type 1 must hold one row for the repeated keyword, with its count raised to
        // 2.
        List<SearchParams> history = SearchHistoryDao.getInstance(app).listByType(1);
        assertEquals(1, history.size());
        assertEquals("linear algebra", history.get(0).getKeyword());
        assertEquals(2, history.get(0).getCount());
    }
}
