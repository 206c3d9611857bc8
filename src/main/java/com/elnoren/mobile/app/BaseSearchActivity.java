package com.elnoren.mobile.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.common.KeywordProvider;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

/**
 * Search screen: a search bar over one container that shows the search history while the box is
 * empty and the result fragment of {@link #createResultFragment()} once there is a keyword, which
 * it hands on through {@link #updateSearchResult(String)}. Subclasses set {@link #searchType}
 * (the history kept for this screen) and {@link #setAutoSearch(boolean)} before super.onCreate.
 * With auto search on, every change of the text searches; otherwise only the keyboard's search
 * action, a history keyword or {@link #searchCurrentText()} do.
 * The action text at the end of the bar is for the subclass (search button, confirm button ...).
 */
public class BaseSearchActivity extends BaseActivity implements TextView.OnEditorActionListener,
        TextWatcher, SearchHistoryFragment.KeywordSelectListener, KeywordProvider {

    public CToolbar toolbar;
    public View searchBar;
    /** The page under the search bar that holds the history and the results. */
    public View container;
    public View backButton;
    public EditText keywordEditText;
    public ImageView clearButton;
    public TextView actionTextView;

    public SearchHistoryFragment historyFragment;
    public Fragment resultFragment;
    public int searchType;
    public boolean autoSearch = true;
    public String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_searcher);
        toolbar = findViewById(R.id.toolbar);
        searchBar = findViewById(R.id.searchBar);
        container = findViewById(R.id.container);
        backButton = findViewById(R.id.btnLeft);
        keywordEditText = findViewById(R.id.et_keyword);
        clearButton = findViewById(R.id.iv_clear);
        actionTextView = findViewById(R.id.tv_action);
        backButton.setOnClickListener(v -> onBackPressed());
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(v -> keywordEditText.setText(""));
        keywordEditText.setOnEditorActionListener(this);
        keywordEditText.addTextChangedListener(this);
        keywordEditText.requestFocus();

        if (savedInstanceState != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored.getId() == R.id.container) {
                    transaction.remove(restored);
                }
            }
            transaction.commitNowAllowingStateLoss();
        }
        Bundle arguments = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        arguments.putInt("searchType", searchType);
        historyFragment = new SearchHistoryFragment();
        historyFragment.setArguments(arguments);
        historyFragment.setKeywordSelectListener(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, historyFragment)
                .commitNowAllowingStateLoss();
        String initial = getIntent().getStringExtra("keyword");
        if (!StringUtils3.isEmpty(initial)) {
            keywordEditText.setText(initial);
            keywordEditText.setSelection(keywordEditText.length());
            if (!autoSearch) {
                searchCurrentText();
            }
        }
    }

    /** The fragment that shows the results; built once, when the first search is made. */
    public Fragment createResultFragment() {
        return null;
    }

    /** Tells the result fragment the keyword to search. */
    public void updateSearchResult(String keyword) {
    }

    public void setAutoSearch(boolean autoSearch) {
        this.autoSearch = autoSearch;
    }

    /** Searches the text in the box (trimmed) and keeps it in the history. */
    public void searchCurrentText() {
        ImageLoader2.hideSoftInput(this, keywordEditText);
        String text = keywordEditText.getText().toString().trim();
        if (!StringUtils3.isEmpty(text)) {
            historyFragment.submitKeyword(text);
            search(text);
        }
    }

    /** An empty keyword shows the history again; any other shows the results for it. */
    public void search(String text) {
        keyword = text;
        if (StringUtils3.isEmpty(text)) {
            if (resultFragment != null && resultFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(resultFragment)
                        .show(historyFragment).commitNowAllowingStateLoss();
            }
            return;
        }
        if (resultFragment == null) {
            resultFragment = createResultFragment();
        }
        if (resultFragment == null) {
            return;
        }
        if (!resultFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, resultFragment)
                    .hide(historyFragment).commitNowAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().hide(historyFragment)
                    .show(resultFragment).commitNowAllowingStateLoss();
        }
        updateSearchResult(text);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            searchCurrentText();
        }
        return true;
    }

    @Override
    public void onKeywordSelected(String keyword) {
        keywordEditText.setText(keyword);
        keywordEditText.setSelection(keywordEditText.length());
        if (!autoSearch) {
            searchCurrentText();
        } else {
            historyFragment.submitKeyword(keyword);
            ImageLoader2.hideSoftInput(this, keywordEditText);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        clearButton.setVisibility(StringUtils3.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (autoSearch || StringUtils3.isEmpty(text)) {
            search(text.trim());
        }
    }

    @Override
    public String getKeyword() {
        return keywordEditText == null ? keyword : keywordEditText.getText().toString();
    }

    @Override
    public void finish() {
        if (keywordEditText != null) {
            ImageLoader2.hideSoftInput(this, keywordEditText);
        }
        super.finish();
    }
}
