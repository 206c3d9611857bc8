/*
 * Runs a keyword search over the user's courses by swapping two child fragments in the
 * fragment_search container: a history list while the box is empty, and a SearchMyCourseFragment
 * with results once text is typed. Every text change runs a search. A confirmed keyword, coming
 * from the keyboard action, a history tap or the results fragment, is recorded in the in-memory
 * history list and persisted through SearchHistoryDao, and then the history views are rebuilt.
 * showHistory must load searchHistoryList before recordSearch runs, and onCreateView makes sure of
 * that. Launch arguments decide whether the title bar and search header show and which keyword is
 * pre-filled.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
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

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.search.ui.SearchHistoryFragment;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.listener2.SearchParams;
import search.SearchHistoryDao;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MyCourseSearchFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, SearchHistoryFragment.HistoryKeywordListener, SearchMyCourseFragment.UpdateSearchListener {

    public View headerView;
    public Button leftButton;
    public Button backButton;

    public View titleBar;
    public TextView titleView;
    public ImageView clearView;
    public EditText keywordEdit;

    public SearchMyCourseFragment myCourseFragment; // 我的课程搜索结果显示fragment
    public SearchHistoryFragment historyFragment; // 历史记录指示fragment

    /**
     * Loaded once in showHistory, with new keywords inserted at index 0. recordSearch looks
     * keywords up here to choose between updating a record and inserting one.
     */
    public List<SearchParams> searchHistoryList; // 历史记录list，用于比对
    public SearchHistoryDao historyDao;
    public NBSTraceUnit traceUnit;
    /**
     * History type tag. showHistory loads only records of this type, recordSearch stamps new
     * records with it, and it is passed to the history fragment under "searchType".
     */
    public int searchType = 28;

    public static MyCourseSearchFragment newInstance(Bundle args) {
        MyCourseSearchFragment fragment = new MyCourseSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.resource.MyCourseSearchFragment", container);
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_search, null);
        Bundle bundle = getArguments();
        initViews(rootView);
        // History is shown first. Setting a non-empty pre-filled key below fires the TextWatcher,
        // which swaps in the results fragment and searches for that key.
        showHistory();
        if (bundle != null){
            String key = (String) bundle.get("key");
            // Both flags default to 0. The title bar shows only when showToolBar is 1, and the
            // search header is hidden only when showSearchView is 1.
            int showToolBar = bundle.getInt("showToolBar",0);
            int showSearchView = bundle.getInt("showSearchView",0);
            if (showToolBar == 1){
                titleBar.setVisibility(View.VISIBLE);
                titleView.setText("我的课程");
            }
            else{
                titleBar.setVisibility(View.GONE);
            }
            if (showSearchView == 1){
                headerView.setVisibility(View.GONE);
            }
            else {
                headerView.setVisibility(View.VISIBLE);
            }
            keywordEdit.setText(key);
            // The cursor goes to the end of the pre-filled text; for "java" the selection index is
            // 4.
            keywordEdit.setSelection(keywordEdit.length());
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.resource.MyCourseSearchFragment");
        return rootView;
    }

    /**
     * Called by the history fragment on a tap and by onEditorAction on confirm. It counts the
     * keyword, puts it in the box (which reruns the search through the TextWatcher) and closes the
     * keyboard.
     */
    @Override
    public void onKeywordSelected(String keyword) {
        recordSearch(keyword);
        keywordEdit.setText(keyword);
        keywordEdit.setSelection(keyword.length());
        hideKeyboard(keywordEdit);
    }

    /**
     * The results fragment reports a keyword to record without changing the box.
     */
    @Override
    public void onKeywordUpdated(String keyword) {
        recordSearch(keyword);
    }

    /**
     * For a keyword already in the list, the count goes up by one (2 becomes 3), the time is
     * refreshed and the row is updated. For a new keyword, a record with count 1 and the current
     * searchType goes to the front of the list and is inserted. In both cases the history views
     * are then rebuilt from the shared list.
     */
    public void recordSearch(String keyword) {
        int position = indexOfKeyword(keyword, searchHistoryList);
        if (position > -1 && position < searchHistoryList.size()) {
            SearchParams record = searchHistoryList.get(position);
            if (record != null) {
                record.setCount(record.getCount() + 1);
                record.setSearchTime(System.currentTimeMillis());
                historyDao.updateRecord(record);
            }
        } else {
            SearchParams params = new SearchParams();
            params.setCount(1);
            params.setSearchTime(System.currentTimeMillis());
            params.setKeyword(keyword);
            params.setType(searchType);
            searchHistoryList.add(0, params);
            historyDao.insertRecord(params);
        }
        historyFragment.rebuildHistoryViews();
    }

    /**
     * Linear scan using equals, so matching is exact and case-sensitive: "Java" and "java" are
     * separate records. Returns the first match or -1. Every stored record needs a non-null
     * keyword for the comparison.
     */
    public static int indexOfKeyword(String keyword, List<SearchParams> list) {
        for (int i = 0, size = list.size(); i < size; i++) {
            SearchParams s = list.get(i);
            if (s.getKeyword().equals(keyword)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the view's window token, so the view has to be attached for the keyboard to close.
     */
    public final void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public final void initViews(View rootView) {
        headerView = rootView.findViewById(R.id.headerView);
        titleBar = rootView.findViewById(R.id.titleBar);


        // The title bar starts hidden; onCreateView shows it only when showToolBar is 1.
        titleBar.setVisibility(View.GONE);
        titleView = titleBar.findViewById(R.id.tvTitle);
        backButton = (Button) rootView.findViewById(R.id.btnBack);

        leftButton = (Button) rootView.findViewById(R.id.btnLeft);

        leftButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        clearView = (ImageView) rootView.findViewById(R.id.iv_clear);
        clearView.setOnClickListener(this);

        keywordEdit = (EditText) rootView.findViewById(R.id.edit_keyword);
        keywordEdit.setHint(R.string.knowledge_search);
        keywordEdit.setOnEditorActionListener(this);
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search runs on every keystroke with leading and trailing spaces trimmed, so
                // "  ab " searches "ab" and a box holding only spaces searches an empty keyword.
                String k = s.toString().trim();
                showSearchResults(k);
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils3.isEmpty(s.toString())) {
                    clearView.setVisibility(View.GONE);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds the history fragment and loads its list only once, then reuses them; the fragment is
     * swapped into fragment_search whenever it is not attached. "searchType" is written into this
     * fragment's own arguments bundle when one exists, and into a new bundle otherwise.
     */
    public final void showHistory() {
        if (null == historyFragment) {
            searchHistoryList = new ArrayList<>();
            historyDao = SearchHistoryDao.getInstance(getActivity());
            List<SearchParams> list = historyDao.listByType(searchType);
            if (null != list) {
                searchHistoryList.addAll(list);
            }
            historyFragment = new SearchHistoryFragment();
            Bundle arguments = getArguments();
            if (arguments == null) {
                arguments = new Bundle();
            }
            arguments.putInt("searchType", searchType);
            historyFragment.setArguments(arguments);
            historyFragment.setKeywordListener(this);
        }
        if (!historyFragment.isAdded()) {
            // Uses the activity's fragment manager and commitAllowingStateLoss, so a swap
            // triggered by typing after state has been saved does not throw.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_search, historyFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The results fragment is created on the first text change and swapped in when not attached.
     * An empty keyword still goes to it, and then showHistory puts the history list back in the
     * container, so clearing the box returns to history. A non-empty keyword leaves the results
     * visible.
     */
    public void showSearchResults(String keyword) {
        if(null == myCourseFragment) {
            myCourseFragment = SearchMyCourseFragment.newInstance(getArguments());
            myCourseFragment.setSearchListener(this);
        }
        if (!myCourseFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_search, myCourseFragment)
                    .commitAllowingStateLoss();
        }
        if (StringUtils3.isEmpty(keyword)) {
            myCourseFragment.search(keyword);
            myCourseFragment.performSearch();
            showHistory();
        } else {
            myCourseFragment.search(keyword);
            myCourseFragment.performSearch();
        }
    }
    //  edit_keyword事件回调
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the search, done and next actions and the release of a hardware Enter key. The
        // keyboard closes for any of these, but only a non-empty keyword is recorded. Returning
        // true consumes every action, including those that match none of these cases.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // 按enter 或点击软键盘的按钮事件，隐藏输入法
            hideKeyboard(keywordEdit);
            String keyword = keywordEdit.getText().toString();
            if (!StringUtils3.isEmpty(keyword)) {
                onKeywordSelected(keyword);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // Both buttons close the keyboard before leaving, so it does not stay over the previous
        // screen.
        if (id == R.id.btnBack) {
            hideKeyboard(keywordEdit);
            getActivity().onBackPressed();
        } else if (id == R.id.btnLeft) {
            hideKeyboard(keywordEdit);
            getActivity().onBackPressed();
        } else if (id == R.id.iv_clear) {
            // Clearing fires the TextWatcher with empty text, which hands the container back to
            // the history list.
            keywordEdit.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }



    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.resource.MyCourseSearchFragment",
                this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.resource.MyCourseSearchFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.resource.MyCourseSearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.resource.MyCourseSearchFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
