/*
 * Runs a keyword search screen: the user types or picks a past keyword, the keyword is recorded in
 * the local search history, and a web search page opens for it before this screen closes. On
 * creation the views are set up, the history fragment is added or recovered, and a loader reads
 * saved type 1 history in the background into historyList. The edit box stays disabled until that
 * load finishes, so saveToHistory compares against the loaded list. Typed submissions and picks
 * from the history fragment both end in submitSearch, which updates the database, the in-memory
 * list and the fragment's views together.
 */
package com.elnoren.mobile.resource.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.search.ui.SearchHistoryFragment;
import com.elnoren.mobile.webapp.WebAppLauncher;
import chat.listener2.SearchParams;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import search.SearchHistoryDao;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class HomeSearchActivity extends BaseActivity implements TextView.OnEditorActionListener, SearchHistoryFragment.HistoryKeywordListener {

    /**
     * Loader id for the history query; onLoadFinished checks it so results from any other id are
     * not added to the list.
     */
    public static final int LOADER_HISTORY = 63897;
    public static final int TOOLBAR_SHOWN = 1;
    public static final int TOOLBAR_HIDDEN = 2;
    public final int searchMode = 1;
    /**
     * Read from the "toolbar" intent extra in onCreate; only TOOLBAR_SHOWN makes the title bar
     * visible.
     */
    public int toolbarType = TOOLBAR_HIDDEN;

    public EditText keywordEdit;
    public ImageView clearButton;
    public Button backButton, rightButton;

    public View titleBar;
    public SearchHistoryDao historyDao;
    public SearchHistoryFragment historyFragment;
    public NBSTraceUnit traceUnit;

    /**
     * In-memory copy of stored history, with new keywords inserted at index 0. The loader fills it
     * and saveToHistory keeps it in step with the database.
     */
    public List<SearchParams> historyList = new ArrayList<>();

    /**
     * Linear scan returning the position of the first entry whose keyword equals the argument, or
     * -1 if none matches. For entries "news", "maps" and keyword "maps" the result is 1. Matching
     * is exact, so differences in case or spacing count as distinct keywords.
     */
    public static int indexOfKeyword(String keyword, List<SearchParams> historyKeyword) {
        int index = 0;
        for (SearchParams history : historyKeyword) {
            if (history.getKeyword().equals(keyword)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public final void addHistoryFragment() {
        historyFragment = new SearchHistoryFragment();
        // Reuses the launching intent's extras when present so the fragment receives them. It
        // always adds searchType 1, the same type value used here when saving and loading history.
        Bundle b = getIntent().getExtras();
        if (b == null) {
            b = new Bundle();
        }
        b.putInt("searchType", 1);
        historyFragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().add(R.id.container, historyFragment).commit();
    }

    public final void initHistoryLoader() {
        // Destroying first forces a fresh load instead of reconnecting to a finished loader, so
        // the background query runs again on each call.
        this.getSupportLoaderManager().destroyLoader(LOADER_HISTORY);
        this.getSupportLoaderManager().initLoader(LOADER_HISTORY, null, new HistoryLoaderCallbacks());
    }

    public void openSearchResult(String keyword) {
        try {
            // The keyword is URL-encoded as UTF-8 before going into the search URL, e.g. "red
            // shoes" becomes "red+shoes". The activity finishes only after a successful launch; if
            // encoding or launching throws, the error is printed and the screen stays open.
            WebAppLauncher.launch(this, ApiUrls.searchUrl(URLEncoder.encode(keyword, "UTF-8")));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void submitSearch() {
        // Trimmed, so input of only spaces counts as empty: the keyboard is still hidden but
        // nothing is saved or opened.
        String keyword = keywordEdit.getText().toString().trim();
        ImageLoader2.hideSoftInput(this, keywordEdit); //隐藏软键盘
        if (!StringUtils3.isEmpty(keyword)) {
            saveToHistory(keyword);
            openSearchResult(keyword);
        }
    }

    public final void saveToHistory(String keyword) {
        int index = indexOfKeyword(keyword, historyList);
        // A new keyword gets count 1, the current time and type 1. It goes to the front of the
        // list and is inserted into the database.
        if (index < 0 || index >= historyList.size()) {
            SearchParams history = new SearchParams();
            history.setCount(1);
            history.setSearchTime(System.currentTimeMillis());
            history.setKeyword(keyword);
            history.setType(1);
            historyList.add(0, history);
            historyDao.insertRecord(history);
        } else {
            // A repeated keyword keeps its position in the list. Its count goes up by one, its
            // search time is refreshed and its database row is updated.
            SearchParams history = historyList.get(index);
            if (history != null) {
                history.setCount(history.getCount() + 1);
                history.setSearchTime(System.currentTimeMillis());
                historyDao.updateRecord(history);
            }
        }
        // Requires historyFragment to be set, which onCreate does on both the fresh and the
        // restored path.
        historyFragment.rebuildHistoryViews();
    }

    @Override
    public void onKeywordSelected(String keyword) {
        // The keyword is saved by submitSearch, so one selection adds one to its count.
        keywordEdit.setText(keyword);
        // Places the cursor after the inserted text.
        keywordEdit.setSelection(keywordEdit.length());
        ImageLoader2.hideSoftInput(this, keywordEdit); //隐藏软键盘
        submitSearch();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 初始化UI
     */
    public final void initView() {
        //返回按钮
        backButton = (Button) findViewById(R.id.btn_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        keywordEdit = (EditText) findViewById(R.id.et_keyword);
        keywordEdit.setOnEditorActionListener(this);
        // Disabled until the history loader delivers, so nothing can be saved before historyList
        // holds the stored entries; otherwise a stored keyword would look new and be inserted
        // again.
        keywordEdit.setEnabled(false);

        rightButton = (Button) findViewById(R.id.btn_right);

        //清除按钮
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                keywordEdit.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        titleBar = findViewById(R.id.titleBar);
        // Relies on onCreate reading toolbarType from the intent before calling initView.
        if (toolbarType == TOOLBAR_SHOWN) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(com.gartetor.R.layout.activity_base_searcher2);
        toolbarType = getIntent().getIntExtra("toolbar", TOOLBAR_HIDDEN);
        initView();
        historyDao = SearchHistoryDao.getInstance(this);
        // On a fresh start the history fragment is added. After recreation the fragment manager
        // has already restored it, so it is only looked up in the container, which avoids adding a
        // second copy.
        if (savedInstanceState == null) {
            addHistoryFragment();
        } else {
            historyFragment = (SearchHistoryFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        initHistoryLoader();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search, next and done IME actions all submit. A hardware Enter key submits only on
        // its up event, so one press triggers one search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            submitSearch();
        }
        // Always returns true, consuming every editor action, including ones that do not submit.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * 搜索历史数据加载
     */
    public final class HistoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Destroyed right after delivery so its result is handled once; a second delivery
            // would append the same entries to historyList again.
            getSupportLoaderManager().destroyLoader(id);
            if (id == LOADER_HISTORY) {
                HomeSearchActivity.getHistoryList(HomeSearchActivity.this).addAll((ArrayList) result.getData());
                keywordEdit.setEnabled(true);
            }
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Every id gets a DataLoader, but only the history id gets a background task attached.
            DataLoader loader = new DataLoader(HomeSearchActivity.this, args);
            if (id == LOADER_HISTORY) {
                loader.setOnLoadingListener(new DataLoader.OnLoadingListener() {

                    @Override
                    public void onLoadingInBackground(DataLoader loader, Result result) {
                        List<SearchParams> ret = HomeSearchActivity.getHistoryDao(HomeSearchActivity.this).listByType(1);
                        // A null result from the database is replaced by an empty list, so
                        // onLoadFinished can always call addAll on the data.
                        result.setData(ret == null ? new ArrayList<SearchParams>() : ret);
                        result.setStatus(1);
                    }
                });
            }
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Static accessors the inner loader callbacks use to reach the activity's DAO and list.
     */
    public static SearchHistoryDao getHistoryDao(HomeSearchActivity activity) {
        return activity.historyDao;
    }

    public static List getHistoryList(HomeSearchActivity activity) {
        return activity.historyList;
    }

}
