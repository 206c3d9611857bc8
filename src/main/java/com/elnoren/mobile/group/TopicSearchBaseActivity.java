/*
 * Runs a search screen: a keyword box, a button that switches between search and cancel, a clear
 * icon, a back button, and a history list stored through SearchHistoryDao. onCreate calls
 * initLayout, initViews and bindListeners in that order, so a subclass that overrides them must
 * still fill the same fields before any listener is attached. Each text change goes through
 * afterTextChanged to updateButtonState and then applyKeyword. applyKeyword shows the history
 * fragment when the box is empty, and otherwise stores the keyword and calls the onSearchKeyword
 * hook. Keywords picked from history, confirmed from the keyboard or requested by a ContextHolder
 * event are counted in searchHistoryList, written through the DAO, and then the fragment is
 * refreshed.
 */
package com.elnoren.mobile.group;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SearchHistoryFragment;
import com.elnoren.mobile.common.KeywordProvider;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.event4.ContextHolder;
import chat.listener2.SearchParams;
import search.SearchHistoryDao;

/**
 * 搜索基类界面
 * 1、历史搜索展示
 * 2、搜索框
 */
@NBSInstrumented
public class TopicSearchBaseActivity extends BaseActivity implements View.OnClickListener, SearchHistoryFragment.KeywordSelectListener, TextView.OnEditorActionListener, KeywordProvider {
    //搜索输入框
    public EditText searchEditText;
    //搜索按钮
    public Button searchButton;
    //清空文字
    public ImageView clearButton;
    //返回
    public Button backButton;
    //搜索记录dao
    public SearchHistoryDao searchHistoryDao;
    //搜索历史的容器
    public List<SearchParams> searchHistoryList;
    //历史搜索
    public SearchHistoryFragment historyFragment;
    //搜索类型
    public int searchType;
    //关键字
    public  String keyword;
    /**
     * Looked up in initViews and hidden at once; every layout set by initLayout must contain
     * fl_main_bottom, or setVisibility there is called on null.
     */
    public View bottomBar;
    public NBSTraceUnit traceUnit;
    //输入框是否有内容
    public boolean hasKeyword = false;
    //是否展示搜索历史
    public boolean showSearchHistory = true;
    //是否显示搜索按钮
    public boolean showSearchButton = true;
    public boolean loadMore = false;
    public boolean isLoading = false;

    //刷新按钮
    public final void updateButtonState(String keyword){
        // Non-empty text turns the button into a search action and shows the clear icon; onClick
        // reads hasKeyword to choose between searching and closing the screen.
        if (!TextUtils.isEmpty(keyword)) {
            searchButton.setText(getString(R.string.comment_serarch));
            clearButton.setVisibility(View.VISIBLE);
            if (!hasKeyword) {
                hasKeyword = true;
            }
        } else {
            // Null or empty text turns the same button into a cancel action, so the next click on
            // it finishes the activity.
            searchButton.setText("取消");
            hasKeyword = false;
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * 键盘操作相关
     */
    public void hideKeyboard() {
        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the search box's window token, so it works only after initViews has assigned
        // searchEditText.
        m.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    public void hideKeyboard(View view) {
        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //子类不同的控件不同，名字不变就可以，添加非此布局里面的控件，根据initLayout方法决定
    public void initViews() {
        searchEditText = findViewById(R.id.edit_keyword);
        // Focus is requested at once so the box is ready for typing when the screen opens.
        searchEditText.requestFocus();
        searchButton = findViewById(R.id.btn_search);
        clearButton = findViewById(R.id.iv_clear);
        backButton = findViewById(R.id.btnBack);
        bottomBar = findViewById(R.id.fl_main_bottom);
        bottomBar.setVisibility(View.GONE);
        // The hint comes from the overridable getSearchHint, which by default returns the same
        // string used as the search button label.
        searchEditText.setHint(getSearchHint());
    }

    public String getSearchHint() {
        return getString(R.string.comment_serarch);
    }

    //子类可改写
    public void initLayout() {
        setContentView(com.gartetor.R.layout.activity_search);
    }

    @Override
    public void onKeywordSelected(String keyword) {
        // With history on, the keyword is saved first and then put into the box with the cursor at
        // its end. That setText fires afterTextChanged, which calls updateButtonState and
        // applyKeyword, so onSearchKeyword runs once there and once more at the end of this
        // method.
        if (showSearchHistory) {
            saveSearchHistory(keyword);
            searchEditText.setText(keyword);
            searchEditText.setSelection(keyword.length());
            hideKeyboard(searchEditText);
            // This replaces the label the text watcher has just set, and hasKeyword is cleared
            // below, so the next button click closes the screen instead of searching again.
            searchButton.setText("取消");
        }
        hasKeyword = false;
        this.keyword = keyword;
        onSearchKeyword(keyword);
    }

    @Override
    public String getKeyword() {
        // Holds the last keyword given to onSearchKeyword by applyKeyword or onKeywordSelected; it
        // is null until the first search.
        return keyword;
    }


    /**
     * Must run after initViews, because each listener is attached to a field that initViews fills.
     */
    public void bindListeners() {
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(this);
        backButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (showSearchButton) {
                    updateButtonState(s.toString());
                } else {
                    updateButtonState(s.toString());
                }
                // Every edit, including setText calls from code, passes the full text to
                // applyKeyword. Emptying the box brings history back, and any non-empty text
                // searches at once.
                dispatchKeyword(TopicSearchBaseActivity.this, s.toString());
            }
        });
        searchEditText.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent motionEvent) {
        // Reports the touch to the NBS gesture instrumentation before normal dispatch; the
        // returned value comes from the platform.
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);

        return super.dispatchTouchEvent(motionEvent);
    }

    public static void refreshSearchUi(TopicSearchBaseActivity topicSearchBaseActivity, String s) {
        topicSearchBaseActivity.updateButtonState(s);
    }

    /**
     * Static entry the text watcher uses to reach applyKeyword.
     */
    public static void dispatchKeyword(TopicSearchBaseActivity topicSearchBaseActivity, String keyword) {
        topicSearchBaseActivity.applyKeyword(keyword);
    }

    private void applyKeyword(String keyword) {
        // TextUtils.isEmpty treats null and "" alike, and both show history; the keyword field
        // keeps its previous value in that case.
        if (TextUtils.isEmpty(keyword)) {
            showSearchHistory();
        } else {
            this.keyword = keyword;
            onSearchKeyword(keyword);
        }
    }

    /**
     * Linear scan with exact, case-sensitive equals: "b" in [a, b, c] gives 1, while a null list
     * or no match gives -1. Each entry's keyword must be non-null, since equals is called on it.
     */
    public static int indexOfKeyword(String keyword, List<SearchParams> historyList) {
        if (historyList == null) {
            return -1;
        }
        int index = 0;
        for (SearchParams entity : historyList) {
            String oldKeyword = entity.getKeyword();
            if (oldKeyword.equals(keyword)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    //子类可去掉
    public void showSearchHistory() {
        // The fragment is created once and reused; its arguments are the launching intent's
        // extras, or a new Bundle when there are none, with searchType added.
        if (historyFragment == null) {
            historyFragment = new SearchHistoryFragment();
            Bundle arguments = getIntent().getExtras();
            if (arguments == null) {
                arguments = new Bundle();
            }
            arguments.putInt("searchType", searchType);
            historyFragment.setArguments(arguments);
        }
        // If the fragment is already attached, every other fragment in the manager is hidden, each
        // in its own transaction; otherwise the fragment replaces whatever is in fragment_search.
        // commitAllowingStateLoss lets this run after state is saved, but the change may then be
        // lost on restore.
        if (historyFragment.isAdded()) {
            //hide all other fragments
            FragmentManager f = getSupportFragmentManager();
            List<Fragment> fragments = f.getFragments();
            if (fragments != null) {
                List<Fragment> fm = new ArrayList<>(fragments);
                // Walks a snapshot of the manager's fragment list from the end.
                for (int i = fm.size() - 1; i >= 0; i--) {
                    Fragment fragment = fm.get(i);
                    if (fragment != historyFragment)
                        f.beginTransaction().hide(fragment).commitAllowingStateLoss();
                }
            }
        } else
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, historyFragment).commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        // Every back, cancel and close path ends here: the keyboard is hidden and the exit
        // animation becomes a fade-out.
        hideKeyboard(searchEditText);
        super.finish();
        overridePendingTransition(com.elnoren.android.res.R.anim.cx_empty, android.R.anim.fade_out);
    }

    //取消
    public final void clearSearch() {
        // Callers empty the box first, so this normally sets the button to cancel and hides the
        // clear icon.
        updateButtonState(searchEditText.getText().toString());
        //清空动作，如果是二级界面，关闭
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    /**
     * Hook for subclasses to run the real search; it is empty here, so the base screen only
     * handles input and history.
     */
    public void onSearchKeyword(String keyword) {

    }

    //弹键盘
    public void showKeyboard(View view) {
        view.requestFocus();
        //显示键盘
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The view is focused first so the keyboard has a target; SHOW_FORCED asks for the
        // keyboard even without an explicit user request.
        mInputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Needs searchHistoryList and searchHistoryDao, which onCreate sets only when
     * showSearchHistory is true, and historyFragment, which onCreate always creates. A repeated
     * keyword gets its count raised and its time renewed in place. A new keyword starts at count 1
     * at the front of the list, so saving "cat" twice leaves one entry with count 2.
     */
    public void saveSearchHistory(String keyWord) {
        int index = indexOfKeyword(keyWord, searchHistoryList);
        if (index > -1 && index < searchHistoryList.size()) {
            SearchParams searchParams = searchHistoryList.get(index);
            if (searchParams != null) {
                searchParams.setCount(searchParams.getCount() + 1);
                searchParams.setSearchTime(System.currentTimeMillis());
                searchHistoryDao.updateRecord(searchParams);
            }
        } else {
            SearchParams searchParams = new SearchParams();
            searchParams.setCount(1);
            searchParams.setSearchTime(System.currentTimeMillis());
            searchParams.setKeyword(keyWord);
            searchParams.setType(searchType);
            searchHistoryList.add(0, searchParams);
            searchHistoryDao.insertRecord(searchParams);
        }
        // Refreshed after each save so the list on screen matches the stored records.
        historyFragment.refreshHistory();
    }


    @Override
    public void onBackPressed() {
        // Calls finish directly, not super, so back never pops fragment back-stack entries on this
        // screen.
        hideKeyboard(searchEditText);
        finish();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int viewId = v.getId();
        if (viewId == R.id.btn_search) {
            // Text of only spaces makes hasKeyword true, because it is not empty, but trims to "",
            // so a click shows the toast instead of searching.
            if (hasKeyword) {
                String input = searchEditText.getText().toString().trim();
                if (!input.equals("")) {
                    onKeywordSelected(input);
                } else {
                    CxToast.makeText(this, R.string.message_topic_search).show();
                }
            } else {
                hideKeyboard(searchEditText);
                finish();
            }
        } else if (viewId == R.id.iv_clear) {
            // Emptying the box fires the watcher, which shows history again; clearSearch then
            // resets the button and pops any back-stack entry before the keyboard is reopened.
            searchEditText.setText("");
            clearSearch();
            showKeyboard(searchEditText);
        } else if (viewId == R.id.edit_keyword) {

        } else if (viewId == R.id.btnBack) {
            hideKeyboard(searchEditText);
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        //init layout
        initLayout();
        initViews();
        bindListeners();
        //init ui
        if (searchType == 0) {
            searchType = getIntent().getIntExtra("searchType", searchType);
        }
        // Both flags default to true when the extras are missing.
        showSearchHistory = getIntent().getBooleanExtra("isShowSearchHistory", true);
        showSearchButton = getIntent().getBooleanExtra("isShowSearchButton", true);
        //init data
        if (showSearchHistory) {
            // History is loaded only when enabled; otherwise the list and the DAO stay null, and
            // the recordHistory and onKeywordSelected guards keep saveSearchHistory from running.
            searchHistoryList = new ArrayList<>();
            searchHistoryDao = SearchHistoryDao.getInstance(this);
            searchHistoryList = searchHistoryDao.listByType(searchType);
        }
        // Called whether or not history is enabled, which leaves historyFragment non-null for
        // later saves.
        showSearchHistory();
        // Registered here and unregistered in onDestroy; this is what lets onSaveKeyWordEvent
        // receive events.
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, done and next IME actions, or Enter being released on a hardware key, all
        // submit; true is returned for every action, so the editor never falls back to its own
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            //回车隐藏键盘，发送内容
            hideKeyboard(searchEditText);
            //发送数据
            String keyword = searchEditText.getText().toString();
            // Empty text only hides the keyboard. Unlike onClick, the text is not trimmed here, so
            // "  " is saved and searched as it is.
            if (keyword == null || keyword.equals("")) {
                return true;
            }
            // recordHistory saves the keyword when history is shown.
            recordHistory(keyword);
            // The watcher has already searched this same text on each keystroke; this runs the
            // search once more on confirmation.
            applyKeyword(keyword);
        }
        return true;
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The NBS begin and end calls around super measure the restart; onResume follows the same
        // pattern.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Subscribe
    public void onSaveKeyWordEvent(ContextHolder event) {
        // Only events whose context is this same activity count; the text is trimmed, empty input
        // is ignored, and recordHistory still checks showSearchHistory.
        if (event.context != null && event.context.equals(this)) {
            String input = searchEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(input)) {
                recordHistory(input);
            }
        }
    }

    public void recordHistory(String keyword) {
        // Keeps saveSearchHistory from running against the null list and DAO when history is off.
        if (showSearchHistory) {
            saveSearchHistory(keyword);
        }
    }

    @Override
    public void onStart() {
        // Start and stop are reported under the concrete class name, so each subclass is reported
        // separately.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
