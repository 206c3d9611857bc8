/*
 * Runs a search screen whose result fragment comes from the createChoiceFragment hook and whose
 * keyword history is a SearchHistoryFragment, both added to the same container. Text edits, IME
 * actions and history taps lead to performSearch, which calls switchFragment and then notifies the
 * result fragment. An empty keyword shows the history and any other keyword shows the results.
 * Keywords are written to history on submit, on history taps and in onClosed. In choice mode a
 * right button shows the selection count reported through onItemSelected. Back presses reach the
 * result fragment before the activity finishes with RESULT_CANCELED.
 */
package com.elnoren.mobile.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.util.SubmitButtonUtils;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

import search.SearchHistoryDao;
import chat.listener2.SearchController;
import chat.listener2.SearchParams;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;

public class SwipeBackSearchForChoiceModelActivity extends BaseActivity implements
        TextView.OnEditorActionListener, TextWatcher,
        SearchHistoryFragment.KeywordSelectListener, SearchHistoryFragment.RangeSelectListener,
        SearchResultListener, KeywordProvider {
    public static final int REQUEST_CODE_SEARCH = 63897;
    public static final String KEYWORD_EXTRA = "keyword";
    public Button backButton;
    public Button leftButton;
    public Button rightButton;
    public EditText keywordEditText;
    public View toolbar;  // 头部
    public View titleBar;  // 头部
    public ImageView clearButton;

    public SearchHistoryFragment searchHistoryFragment;
    public SearchPresenter searchResultFragment;
    public Fragment searchResultView;
    public int searchType;
    /**
     * Set from the "choiceModel" extra; when false, the right button stays hidden and unwired and
     * selection counts are ignored.
     */
    public Boolean choiceModel = false;
    public boolean autoSearch = true;//搜索自动刷新，默认为true,当为false时，搜索需要手动操作
    /**
     * Holds the keyword passed in the intent until afterTextChanged sees the first text that
     * differs from it.
     */
    public String keyword;
    public SearchHistoryDao historyManager;

    @Override
    public void onItemSelected(int selCount) {
        if (!choiceModel) return;
        SubmitButtonUtils.updateSubmitButton(this, rightButton, selCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the soft input mode is chosen first: the
        // keyboard opens only when no keyword was passed.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.keyword = bundle.getString(KEYWORD_EXTRA);
            this.choiceModel = bundle.getBoolean("choiceModel", false);
        }
        if (StringUtils3.isEmpty(keyword)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_searcher2);
        initView();
        keywordEditText.requestFocus();
        if (!StringUtils3.isEmpty(keyword)) {
            // Setting the passed keyword triggers afterTextChanged, which returns early because
            // the text equals this.keyword, so nothing is searched before initFragments has
            // created the fragments.
            keywordEditText.setText(keyword);
            keywordEditText.setSelection(keywordEditText.length());
        }
        historyManager = SearchHistoryDao.getInstance(this);
        // Runs after the text is set; switchFragment(keyword) starts on the results when a keyword
        // was passed and on the history otherwise.
        initFragments();
        if (choiceModel) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    onConfirmClicked();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // The initial count is applied only after rightButton has been made visible and wired.
            initSelectionCount();
        }
        String hintText = getHintText();    // 默认hint
        // Subclasses supply a hint by overriding getHintText; the default null keeps the layout's
        // own hint.
        if (!TextUtils.isEmpty(hintText)) {
            keywordEditText.setHint(hintText);  // 输入框显示设定提示文字
        }
    }

    public final void initSelectionCount() {
        /**
         * 打开搜索框时的已选数量
         */
        int selCount = getIntent().getIntExtra("selCount", 0);
        onItemSelected(selCount);
    }

    // 默认提示文字
    public String getHintText() {
        return null;
    }

    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);

        leftButton = findViewById(R.id.btn_left);
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        keywordEditText = findViewById(R.id.et_keyword);
        keywordEditText.setOnEditorActionListener(this);
        keywordEditText.addTextChangedListener(this);
        rightButton = findViewById(R.id.btn_right);

        clearButton = findViewById(R.id.iv_clear);
        // Starts hidden; afterTextChanged shows it for any non-blank text.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Setting empty text runs afterTextChanged, which calls performSearch with the
                // empty string in both autoSearch modes.
                keywordEditText.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void initFragments() {
        try {
            // Returns null unless a subclass overrides createChoiceFragment, and the returned
            // object must also be a Fragment because it is cast below.
            searchResultFragment = createChoiceFragment();
            // The same Bundle instance, with searchType added, is handed to both fragments as
            // their arguments.
            Bundle arguments = getIntent().getExtras();
            if (arguments == null) {
                arguments = new Bundle();
            }
            arguments.putInt("searchType", searchType);
            if (searchResultFragment != null) {
                searchResultFragment.setListener2(this);
                searchResultView = (Fragment) searchResultFragment;
                searchResultView.setArguments(arguments);
            }
            // commitAllowingStateLoss lets the add proceed even after state has been saved, at the
            // cost of the transaction not being kept if state is restored.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, searchResultView)
                    .commitAllowingStateLoss();

            searchHistoryFragment = new SearchHistoryFragment();
            // Range labels are forwarded to onRangeSelected only when the result fragment is a
            // SearchController, since only that type receives the range as a max count.
            if (searchResultFragment instanceof SearchController) {
                searchHistoryFragment.setRangeSelectListener(SwipeBackSearchForChoiceModelActivity.this);
            }
            searchHistoryFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, searchHistoryFragment)
                    .commitAllowingStateLoss();

            // Starts on either the history or the results, depending on the keyword from the
            // intent.
            switchFragment(keyword);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, Done, Next and a released Enter key all submit, and every action is reported as
        // handled because true is always returned.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            submitSearch();
        }
        return true;
    }

    public void performSearch(String keyword) {
        try {
            // With no result fragment, nothing is switched or searched.
            if (searchResultView == null) return;
            // Re-adds the result fragment if it is not in the manager before switching to it.
            if (!searchResultView.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, searchResultView)
                        .commitAllowingStateLoss();
            }
            switchFragment(keyword);

            notifySearchKeyword(keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SearchPresenter createChoiceFragment() {
        return null;
    }

    public void notifySearchKeyword(String keyword) {
        if (searchResultFragment != null) {
            searchResultFragment.onQueryChanged(keyword);
        }
    }

    @Override
    public void onBackPressed() {
        if (searchResultFragment != null) {
            // When the result fragment returns false, or there is none, the activity finishes
            // through returnResult.
            if (!searchResultFragment.onBackPressed()) {
                returnResult();
            }
        } else {
            returnResult();
        }
    }

    @Override
    public void onSwipeToCloseBefore() {
        if (searchResultFragment != null) {
            // The fragment is only notified here; its return value is ignored.
            searchResultFragment.onBackPressed();
        }
    }

    public void returnResult() {
        // The result code is RESULT_CANCELED even when data is attached; the data carries the
        // result fragment's arguments. Without arguments, finish runs with no result set.
        if (searchResultView != null && searchResultView.getArguments() != null) {
            Intent data = new Intent();
            data.putExtras(searchResultView.getArguments());
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }

    public void submitSearch() {
        ImageLoader2.hideSoftInput(SwipeBackSearchForChoiceModelActivity.this, keywordEditText);
        // The text is trimmed first, so whitespace-only input searches nothing and writes no
        // history, though the keyboard is still hidden.
        String keyword = keywordEditText.getText().toString().trim();
        if (!StringUtils3.isEmpty(keyword)) {
            updateHistoryKeyword(keyword);
            performSearch(keyword);
        }
    }

    @Override
    public void onClosed() {
        /**
         * 搜索关键词内容
         */
        String searchValue = keywordEditText.getText().toString();
        // Unlike submitSearch, this records the untrimmed text.
        if (!TextUtils.isEmpty(searchValue)) {
            updateHistoryKeyword(searchValue);
        }

    }

    public void setAutoSearch(boolean autoSearch) {
        this.autoSearch = autoSearch;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filling in the keyword passed in the intent neither toggles the clear button nor
        // searches; the first other change drops that keyword.
        if (this.keyword != null) {
            if (this.keyword.equals(s.toString())) return;
            this.keyword = null;
        }
        String sc = s.toString();
        if (StringUtils3.isBlank(sc)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
        // With autoSearch on, every edit searches, including one that empties the field. With it
        // off, typing searches nothing until submitSearch, and only emptying the field calls
        // performSearch, which switches back to the history.
        if (autoSearch) {
            performSearch(s.toString());

        } else {
            if (StringUtils3.isEmpty(sc)) {
                performSearch(sc);
            }

        }
    }

    @Override
    public void onRangeSelected(int range) {
        LogFacade.createWriter().log("onSelectRange..range = " + range);
        // The chosen range becomes the result fragment's max count; for other presenter types the
        // call does nothing.
        if (searchResultFragment instanceof SearchController) {
            ((SearchController) searchResultFragment).setMaxCount(range);
        }
    }

    @Override
    public void onKeywordSelected(String keyword) {
        // The keyword is recorded and then set as the text, with the cursor at its end; with
        // autoSearch on, the resulting afterTextChanged runs the search.
        updateHistoryKeyword(keyword);
        keywordEditText.setText(keyword);
        keywordEditText.setSelection(keywordEditText.length());
        ImageLoader2.hideSoftInput(SwipeBackSearchForChoiceModelActivity.this, keywordEditText);

        if (!autoSearch) {
            submitSearch();
        }
    }

    public void switchFragment(String keyword) {
        // An empty keyword shows the history and hides the results, and any other keyword does the
        // reverse; the two changes are committed as separate transactions.
        Fragment targetFragment = StringUtils3.isEmpty(keyword) ? searchHistoryFragment : searchResultView;
        Fragment currentFragment = StringUtils3.isEmpty(keyword) ? searchResultView : searchHistoryFragment;
        getSupportFragmentManager().beginTransaction()
                .hide(currentFragment)
                .commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction()
                .show(targetFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Returns the position of the first record whose keyword equals the argument, or -1 when none
     * does; records "a" and "b" with keyword "b" give 1. Each stored keyword must be non-null,
     * because equals is called on it.
     */
    public static int findKeywordIndex(String keyword, List<SearchParams> historyKeyword) {
        int index = 0;
        for (SearchParams stored : historyKeyword) {
            if (stored.getKeyword().equals(keyword)) return index;
            index++;
        }
        return -1;
    }

    @Override
    public void finish() {
        // Hides the keyboard on every finish path, including returnResult.
        ImageLoader2.hideSoftInput(SwipeBackSearchForChoiceModelActivity.this, keywordEditText);
        super.finish();
    }

    @Override
    public String getKeyword() {
        // Returns the current text untrimmed.
        return keywordEditText.getText().toString();
    }

    /**
     * 更新历史搜索记录
     *
     * @param keyword
     */
    public void updateHistoryKeyword(String keyword) {
        // Delegates to SearchHistoryFragment.submitKeyword, which bumps or inserts the record and
        // redraws the chips; a null or empty keyword only redraws.
        if (searchHistoryFragment != null) {
            searchHistoryFragment.submitKeyword(keyword);
        }
    }

    public void onConfirmClicked() {
        if (searchResultFragment != null) {
            searchResultFragment.clearResults();
        }
    }

}
