/*
 * Base search screen: onCreate sets the layout, finds the views, binds listeners, reads options
 * from the intent, loads saved history through SearchHistoryDao, shows SearchHistoryFragment and
 * registers with EventBus until onDestroy. A TextWatcher flips the search button between a search
 * label and cancel as the field fills or empties. A keyword chosen from history, the button, the
 * keyboard action or, in live mode, each edit reaches the empty onSearch hook that subclasses fill
 * in. saveKeyword keeps historyList, the DAO and the fragment in step.
 */
package com.elnoren.mobile.search.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.elnoren.mobile.common.KeywordProvider;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import event.SaveKeyWordEvent;
import chat.listener2.SearchParams;

import search.SearchHistoryDao;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Describe 搜索框的基类类
 */
@NBSInstrumented
public class BaseSearchActivity extends BaseActivity implements View.OnClickListener,
        SearchHistoryFragment.HistoryKeywordListener,
        TextView.OnEditorActionListener, KeywordProvider {

    public EditText searchEdit;       // 搜索输入框
    public Button searchButton;      // 搜索/取消 按钮
    public Button backButton;        // 返回
    public ImageView clearButton;    // 清除按钮
    public View bottomBar;

    public SearchHistoryDao historyDao;
    public List<SearchParams> historyList;
    public SearchHistoryFragment historyFragment;

    /**
     * Decides in onClick whether the button searches (true) or closes the screen (false); set by
     * updateSearchButton and cleared by onKeywordSelected.
     */
    public boolean hasText = false;
    public String keyword;
    public int searchType;
    /**
     * Read from the isShowSearchHistory extra; when false historyList and historyDao stay null, so
     * every caller of saveKeyword checks this flag first.
     */
    public boolean showHistory = true;
    /**
     * When false, the text watcher searches on every edit instead of waiting for the button or
     * keyboard action.
     */
    public boolean showSearchButton = true;
    public boolean pending = false;


    /**
     * These static wrappers let the anonymous TextWatcher reach the private updateSearchButton and
     * onKeywordChanged.
     */
    public static void setButtonState(BaseSearchActivity activity, String keyword) {
        activity.updateSearchButton(keyword);
    }

    public static void handleKeyword(BaseSearchActivity activity, String keyword) {
        activity.onKeywordChanged(keyword);
    }


    /**
     * Empty text returns to the history list; anything else becomes the current keyword and goes
     * to onSearch.
     */
    private void onKeywordChanged(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            showHistoryFragment();
        } else {
            this.keyword = keyword;
            onSearch(keyword);
        }
    }

    /**
     * Non-empty text shows the search label and the clear icon; empty text shows cancel and hides
     * the icon.
     */
    private void updateSearchButton(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            searchButton.setText(getString(R.string.comment_serarch));
            clearButton.setVisibility(View.VISIBLE);
            if (!hasText) hasText = true;
        } else {
            searchButton.setText("取消");
            hasText = false;
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after the field is emptied, so the button shows cancel; then removes the topmost
     * back-stack entry when there is one.
     */
    private void clearSearchText() {
        String keyword = searchEdit.getText().toString();
        updateSearchButton(keyword);
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount > 0) {
            fragmentManager.popBackStack();
        }
    }

    public void onSearchInput(String keyword) {
        if (showHistory) {
            saveKeyword(keyword);
        }
    }

    public String getHintText() {
        return getString(R.string.comment_serarch);
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void initViews() {
        searchEdit = findViewById(R.id.edit_keyword);
        searchButton = findViewById(R.id.btn_search);
        clearButton = findViewById(R.id.iv_clear);
        backButton = findViewById(R.id.btnBack);
        bottomBar = findViewById(R.id.fl_main_bottom);
        bottomBar.setVisibility(View.GONE);
        searchEdit.setHint(getHintText());
    }

    public void setLayout() {
        setContentView(R.layout.activity_search);
    }

    /**
     * setText fires the TextWatcher, which sets the search label and hasText to true, so the
     * cancel label and hasText = false must come after it; with showSearchButton false the watcher
     * also reaches onSearch before the final call.
     */
    @Override
    public void onKeywordSelected(String keyword) {
        if (showHistory) {
            saveKeyword(keyword);
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
            hideKeyboard(searchEdit);
            searchButton.setText("取消");
        }
        hasText = false;
        this.keyword = keyword;
        onSearch(keyword);
    }

    public void bindListeners() {
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.requestFocus();
        backButton.setOnClickListener(this);
        // Both branches refresh the button; only with showSearchButton false does each edit also
        // search, or bring back history once the field empties.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (showSearchButton) {
                    setButtonState(BaseSearchActivity.this, s.toString());
                } else {
                    setButtonState(BaseSearchActivity.this, s.toString());
                    handleKeyword(BaseSearchActivity.this, s.toString());
                }
            }
        });
        searchEdit.setOnClickListener(this);
    }

    /**
     * Builds the fragment once, with the intent extras plus searchType as arguments. If it is not
     * added it replaces the fragment_search container; otherwise every other fragment is hidden,
     * looping over a copy of the manager's list.
     */
    public void showHistoryFragment() {
        if (historyFragment == null) {
            historyFragment = new SearchHistoryFragment();
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("searchType", searchType);
            historyFragment.setArguments(bundle);
        }
        if (!historyFragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_search, historyFragment)
                    .commitAllowingStateLoss();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            if (null != fragments) {
                List<Fragment> cloneList = new ArrayList<>(fragments);
                for (int i = cloneList.size() - 1; i >= 0; i--) {
                    Fragment fg = cloneList.get(i);
                    if (fg != historyFragment) {
                        fm.beginTransaction().hide(fg)
                                .commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        hideKeyboard(searchEdit);
        super.finish();
    }

    public void onSearch(String keyword) {

    }

    public void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Needs historyList, historyDao and historyFragment set. A known keyword gets its count raised
     * and time refreshed, e.g. a third search for "java" turns count 2 into 3; a new one is stored
     * with count 1 at the front of historyList. The fragment reloads either way.
     */
    public void saveKeyword(String keyWord) {
        int i = indexOfHistory(keyWord, historyList);
        if (i > -1 && i < historyList.size()) {
            SearchParams sp = historyList.get(i);
            if (null != sp) {
                sp.setCount(sp.getCount() + 1);
                sp.setSearchTime(System.currentTimeMillis());
                historyDao.updateRecord(sp);
            }
        } else {
            SearchParams sp = new SearchParams();
            sp.setCount(1);
            sp.setSearchTime(System.currentTimeMillis());
            sp.setKeyword(keyWord);
            sp.setType(searchType);
            historyList.add(0, sp);
            historyDao.insertRecord(sp);
        }
        historyFragment.reloadHistory();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard(searchEdit);
        finish();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        int id = view.getId();
        // With text, searches the trimmed input or toasts when it is blank such as "   "; without,
        // the button reads cancel and closes the screen.
        if (id == R.id.btn_search) {                                          //"取消" / "搜索" 按钮
            if (hasText) {
                String search = searchEdit.getText().toString().trim();
                if (!search.equals("")) {
                    onKeywordSelected(search);
                } else {
                    CxToast.makeText(this, R.string.message_topic_search).show();
                }
            } else {
                hideKeyboard(searchEdit);
                finish();
            }
        } else if (id == R.id.iv_clear) {                                                // 清除按钮
            // Emptying the field fires the watcher, which switches the button to cancel before
            // clearSearchText runs.
            searchEdit.setText("");
            clearSearchText();
            showKeyboard(searchEdit);
        } else if (id == R.id.edit_keyword) {                                         // 搜索栏按钮

        } else if (id == R.id.btnBack) {                                              // 返回按钮
            hideKeyboard(searchEdit);
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLayout must precede initViews, which finds views in that layout, and initViews must
        // precede bindListeners, which uses them.
        setLayout();
        initViews();
        bindListeners();
        // A nonzero searchType already present is kept; only 0 falls back to the searchType extra.
        if (searchType == 0 ) {
            searchType = getIntent().getIntExtra("searchType", searchType);
        }
        showHistory = getIntent().getBooleanExtra("isShowSearchHistory", true);
        showSearchButton = getIntent().getBooleanExtra("isShowSearchButton", true);
        if (showHistory) {
            historyList = new ArrayList<>();
            historyDao = SearchHistoryDao.getInstance(this);
            historyList = historyDao.listByType(searchType);
        }
        showHistoryFragment();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Returns the index of the first entry whose keyword equals the given one; a null list or no
     * match gives -1.
     */
    public static int indexOfHistory(String keyword, List<SearchParams> searchHistoryList) {
        if (null == searchHistoryList) {
            return -1;
        }
        int i = 0;
        for (SearchParams searchParams : searchHistoryList) {
            if (searchParams.getKeyword().equals(keyword)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        int searchAction = EditorInfo.IME_ACTION_SEARCH;
        int doneAction = EditorInfo.IME_ACTION_DONE;
        int nextAction = EditorInfo.IME_ACTION_NEXT;

        // Search, done and next actions, or an Enter key release, submit the untrimmed text; empty
        // text does nothing. Returns true for every editor action, consuming it.
        if ((actionId == searchAction)
                || (actionId == doneAction)
                || (actionId == nextAction)
                || (event != null
                && event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard(searchEdit);
            String keyWord = searchEdit.getText().toString();
            if (null != keyWord && !keyWord.equals("")) {
                onSearchInput(keyWord);
                onKeywordChanged(keyWord);
            }
        }
        return true;
    }

    /**
     * Reacts only when the event's context is this activity, so other registered search screens
     * ignore it; saves the trimmed text when history is on.
     */
    @Subscribe
    public void onSaveKeyWordEvent(SaveKeyWordEvent event) {
        if (null != event.context && event.context.equals(this)) {
            String keyWord = searchEdit.getText().toString().trim();
            if (showHistory && !TextUtils.isEmpty(keyWord)) {
                saveKeyword(keyWord);
            }
        }
    }
}
