/*
 * Embedded search panel: the user types a keyword or picks one from a SearchHistoryFragment shown
 * beside the field, the keyword is recorded, and a web viewer fragment for a mobile search page is
 * handed to the parent through onStartFragmentInChildListener. History is held twice and must stay
 * in step: the in-memory searchHistory list, newest first, and the SearchHistoryDao store, which
 * saveKeyword updates together before asking the history fragment to rebuild. searchMode tracks
 * whether the field holds text and decides whether the search button searches or backs out.
 * Lifecycle methods are wrapped with NBS instrumentation calls.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ChildFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.search.ui.SearchHistoryFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewerFragment;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.util.HttpUtil2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import chat.listener2.SearchParams;
import search.SearchHistoryDao;

@NBSInstrumented
public class FaxianSearchFragment extends ChildFragment implements View.OnClickListener,
        SearchHistoryFragment.HistoryKeywordListener, TextView.OnEditorActionListener {

    // View
    public EditText searchEditText;
    public Button searchButton;
    public ImageView clearIcon;

    public SearchHistoryFragment historyFragment;
    public SearchHistoryDao historyManager;
    public List<SearchParams> searchHistory;
    /**
     * True while the field holds non-empty text; set by updateSearchButton, cleared once a search
     * is launched, and read by onClick to choose the button's action.
     */
    public boolean searchMode = false;

    /**
     * When false, searchHistory and historyManager are never created, so saveKeyword must not run;
     * onKeywordSelected checks this flag before calling it.
     */
    public boolean saveHistory = true;
    /**
     * True: typing only updates the button and clear icon. False: every text change immediately
     * searches for the whole current text.
     */
    public boolean liveSearch = true;
    public boolean pendingRefresh = false;

    /**
     * Set to 1 in onCreateView; it selects which history records load, tags new records and is
     * passed to the history fragment.
     */
    public int searchType;
    public NBSTraceUnit _nbs_trace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.main.ui.FaxianSearchFragment", container);
        View view = inflater.inflate(R.layout.fragment_search, null);
        bindViews(view);
        setListeners();
        // Assigned before the history query and showHistoryFragment, since both read it.
        searchType = 1;
        if (saveHistory) {
            searchHistory = new ArrayList<>();
            historyManager = SearchHistoryDao.getInstance(
                    getActivity());
            // History is loaded for the current searchType through the DAO singleton bound to the
            // host activity.
            searchHistory = historyManager.listByType(searchType);
        }
        showHistoryFragment();

        searchEditText.setHint(R.string.knowledge_search);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.main.ui.FaxianSearchFragment");
        return view;
    }


    public final void bindViews(View root) {
        searchEditText = (EditText) root.findViewById(R.id.edit_keyword);
        searchButton = (Button) root.findViewById(R.id.btn_search);
        clearIcon = (ImageView) root.findViewById(R.id.iv_clear);
    }

    public final void setListeners() {
        clearIcon.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires for setText calls made by the code itself, not only for typing.
                if (liveSearch) {
                    updateSearchButton(s.toString());
                } else {
                    onKeywordSelected(s.toString());
                }
            }
        });
        searchEditText.setOnClickListener(this);
    }

    /**
     * Non-empty text shows the clear icon and the search label and enters searchMode; empty text
     * hides the icon and leaves searchMode, and the button then backs out instead of searching.
     * Example: typing "a" sets searchMode true; deleting it sets it false.
     */
    public final void updateSearchButton(String key) {
        if (!TextUtils.isEmpty(key)) {
            searchButton.setText(getString(R.string.comment_serarch));
            clearIcon.setVisibility(View.VISIBLE);
            if (!searchMode) {
                searchMode = true;
            }
        } else {
            searchButton.setText("取消");
            searchMode = false;
            clearIcon.setVisibility(View.GONE);
        }
    }

    /**
     * A new history fragment is built on each call. When this fragment has arguments, that same
     * bundle gets the searchType entry and is shared with the history fragment.
     */
    public final void showHistoryFragment() {
        historyFragment = new SearchHistoryFragment();
        Bundle bundle = getArguments();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putInt("searchType", searchType);
        historyFragment.setArguments(bundle);
        historyFragment.setKeywordListener(this);
        // The replace runs in the activity's fragment manager, not the child one;
        // commitAllowingStateLoss avoids an exception after state is saved, at the cost of the
        // change possibly not surviving a restore.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, historyFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Refreshes the button from the current text, then pops the top entry of the activity's back
     * stack when there is one.
     */
    public final void exitSearchMode() {
        updateSearchButton(searchEditText.getText().toString());
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    public void openWebSearch(String query) {
        // Hides the keyboard and runs the parent's back handling before the results are opened;
        // with no listener set, nothing is shown.
        onChildBackPressed();
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(String.format("https://m.search-portal.example/msearch.jsp?sw=%s", HttpUtil2.encodeUrl(query)));
        params.setTitle(getString(R.string.knowledge_search));
        if (onStartFragmentInChildListener != null) {
            WebAppViewerFragment webFragment = WebAppCommonViewerFragment.newInstance(params);
            onStartFragmentInChildListener.replaceFragment(webFragment);
        }
    }

    /**
     * Matches on the exact keyword. An existing record gets count + 1 and the current time through
     * updateRecord; otherwise a record with count 1 and the current searchType goes to index 0 and
     * into the DAO. Example: searching "java" twice inserts count 1, then finds index 0 and raises
     * it to 2. historyFragment must already exist.
     */
    public void saveKeyword(String keyword) {
        int pos = indexOfHistory(keyword, searchHistory);
        if (pos > -1 && pos < searchHistory.size()) {
            SearchParams sh = searchHistory.get(pos);
            if (sh != null) {
                sh.setCount(sh.getCount() + 1);
                sh.setSearchTime(System.currentTimeMillis());
                historyManager.updateRecord(sh);
            }
        } else {
            SearchParams sh = new SearchParams();
            sh.setCount(1);
            sh.setSearchTime(System.currentTimeMillis());
            sh.setKeyword(keyword);
            sh.setType(searchType);
            searchHistory.add(0, sh);
            historyManager.insertRecord(sh);
        }

        historyFragment.rebuildHistoryViews();
    }

    @Override
    public void onKeywordSelected(String keyword) {
        if (saveHistory) {
            saveKeyword(keyword);
            // setText fires the text watcher, which in live mode sets searchMode true and the
            // search label; the label and searchMode assignments below must come after it to undo
            // that.
            searchEditText.setText(keyword);
            searchEditText.setSelection(keyword.length());
            hideKeyboard(searchEditText);
            searchButton.setText("取消");
        }
        searchMode = false;
        openWebSearch(keyword);
    }

    /**
     * Linear scan with case-sensitive equals that returns the first matching index, or -1 when
     * nothing matches or the list is empty. Every stored entry needs a non-null keyword, because
     * equals is called on it.
     */
    public static int indexOfHistory(String keyword, List<SearchParams> historys) {
        int index = 0;
        for (SearchParams sh : historys) {
            if (sh.getKeyword().equals(keyword)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public void onChildBackPressed() {
        hideKeyboard(searchEditText);
        super.onChildBackPressed();
    }

    @Override
    public void onClick(View v) {

        NBSActionInstrumentation.onClickEventEnter(v);
        final int id = v.getId();
        if (id == R.id.btn_search) {
            // The text is trimmed only here: "  " counts as text for searchMode, but it trims to
            // empty and shows a toast instead of searching.
            if (searchMode) {
                String keyWord = searchEditText.getText().toString().trim();
                if (!keyWord.equals("")) {
                    this.onKeywordSelected(keyWord);
                } else {
                    CxToast.makeText(getActivity(), R.string.message_topic_search).show();
                }
            } else {
                hideKeyboard(searchEditText);
                onChildBackPressed();
            }
        } else if (id == R.id.iv_clear) {
            // Clearing the text already runs the watcher; exitSearchMode then also pops the
            // activity's back stack.
            searchEditText.setText("");
            exitSearchMode();
        } else if (id == R.id.edit_keyword) {
            if (saveHistory) {
                exitSearchMode();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the search, done and next IME actions, or a released Enter key; an Enter key
        // press going down does not match. The text is not trimmed, and empty text only hides the
        // keyboard. Returning true consumes the action even when no search runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && (event.getAction() == KeyEvent.ACTION_UP)
                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            hideKeyboard(searchEditText);
            String keyword = searchEditText.getText().toString();
            if (keyword != null && !keyword.equals("")) {
                onKeywordSelected(keyword);
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before the superclass onCreate so its setup is inside the traced span.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {

        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.main.ui.FaxianSearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.main.ui.FaxianSearchFragment");
    }

    @Override
    public void onStart() {

        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.main.ui.FaxianSearchFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.main.ui.FaxianSearchFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
