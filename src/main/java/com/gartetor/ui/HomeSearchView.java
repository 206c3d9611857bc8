/*
 * Search box for a title bar, built from its own layout. Every text change calls the
 * SearchCallback's onSearchTextChanged and also shows or hides the clear button. A search key or
 * Enter key-up hides the keyboard and calls onSearch with the current text. Clearing the text goes
 * through the same text-change path.
 */
package com.gartetor.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.R;

/**
 * The search box of a home page's title bar: each change of the text and each search asked for
 * through the keyboard (or the clear button) goes to the SearchCallback.
 */
public class HomeSearchView extends LinearLayout implements TextWatcher, TextView.OnEditorActionListener {

    public interface SearchCallback {
        void onSearch(String searchText);

        void onSearchTextChanged(String searchText);
    }

    public EditText searchEdit;
    public View clearView;
    /**
     * May stay null; every call to it is guarded.
     */
    public SearchCallback callback;

    public HomeSearchView(Context context) {
        this(context, null);
    }

    public HomeSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view, so the findViewById calls below find its children.
        LayoutInflater.from(context).inflate(R.layout.home_search_view, this, true);
        searchEdit = (EditText) findViewById(R.id.home_search);
        clearView = findViewById(R.id.iv_clear);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
        // Hidden at start; afterTextChanged shows it once the text is not empty.
        clearView.setVisibility(GONE);
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which hides this button and calls
                // onSearchTextChanged with "" but not onSearch.
                searchEdit.setText("");
            }
        });
    }

    public void setSearchHint(String hint) {
        searchEdit.setHint(hint);
    }

    public void setHomeSearchCallback(SearchCallback callback) {
        this.callback = callback;
    }

    /** Puts word into the box, the cursor after it. */
    public void setSearchKey(String word) {
        // setText fires afterTextChanged, so the callback gets onSearchTextChanged with word.
        searchEdit.setText(word);
        searchEdit.setSelection(searchEdit.getText().length());
    }

    public String getSearchKey() {
        return searchEdit.getText().toString();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Soft keyboards report IME_ACTION_SEARCH, often with a null event. A hardware Enter is
        // matched only on key-up, so one press searches once.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
            if (callback != null) {
                callback.onSearch(getSearchKey());
            }
            // Returning true consumes the action, so the editor runs no default action for it.
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shown only while there is text.
        clearView.setVisibility(s.length() > 0 ? VISIBLE : GONE);
        if (callback != null) {
            callback.onSearchTextChanged(s.toString());
        }
    }
}
