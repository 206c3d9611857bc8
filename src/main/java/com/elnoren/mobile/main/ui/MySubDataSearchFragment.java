/*
 * A search screen that swaps two children in R.id.fragment_search: a history list and a result
 * list. Both are kept in fields and created on first use. Each text change calls searchKeyword
 * with the trimmed text. Empty text reloads results with the empty keyword and brings back the
 * history; other text shows the results. A committed search, through an IME action or a history
 * pick, goes through onKeywordSelected, which records the keyword in historyList and the DAO.
 * showHistoryFragment must run before saveSearchHistory, because it creates historyList,
 * historyDao and historyFragment; onCreateView calls it first.
 */
package com.elnoren.mobile.main.ui;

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

import com.elnoren.core.ChildFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.SearchMySubDataFragment;
import com.elnoren.mobile.search.ui.SearchHistoryFragment;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import search.SearchHistoryDao;
import chat.listener2.SearchParams;

/**
 * 根据关键字搜索资源
 */
@NBSInstrumented
@Deprecated
public class MySubDataSearchFragment extends ChildFragment implements View.OnClickListener,
        TextView.OnEditorActionListener, SearchHistoryFragment.HistoryKeywordListener,
        SearchMySubDataFragment.SearchUpdateListener {
    public View titleBar;
    public Button backButton;
    public EditText keywordInput;
    public ImageView clearButton;
    public SearchHistoryFragment historyFragment;
    public SearchMySubDataFragment resultFragment;

    public SearchHistoryDao historyDao;
    /**
     * An in-memory copy of the stored history for searchType. New keywords go in at index 0, and
     * indexOfKeyword scans this list.
     */
    public List<SearchParams> historyList;

    // 搜索范围
    public int searchType = 14;
    public NBSTraceUnit _nbs_trace;

    public static MySubDataSearchFragment newInstance(Bundle bundle) {
        MySubDataSearchFragment fragment = new MySubDataSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A linear scan with exact, case-sensitive equals. It returns the first matching position, or
     * -1 when no entry matches, including for an empty list.
     */
    public static int indexOfKeyword(String keyword, List<SearchParams> searchHistoryList) {
        int index = 0;
        for (SearchParams sp : searchHistoryList) {
            if (sp.getKeyword().equals(keyword)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * The history list, DAO and fragment are built only once. Later calls just put the fragment
     * back if it is detached. getArguments returns this fragment's own Bundle, so the history
     * fragment shares that same object, which also gets the searchType entry.
     */
    public final void showHistoryFragment() {
        if (historyFragment == null) {
            historyList = new ArrayList<SearchParams>();
            historyDao = SearchHistoryDao.getInstance(getActivity());
            List<SearchParams> list = historyDao.listByType(searchType);
            if (list != null) {
                historyList.addAll(list);
            }
            historyFragment = new SearchHistoryFragment();
            Bundle bd = getArguments();
            if (bd == null) {
                bd = new Bundle();
            }
            bd.putInt("searchType", searchType);
            historyFragment.setArguments(bd);
            historyFragment.setKeywordListener(this);
        }
        // replace removes whichever child holds the container, usually the result list.
        // commitAllowingStateLoss lets the swap go through even after the activity's state is
        // saved.
        if (!historyFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragment_search, historyFragment).
                    commitAllowingStateLoss();
        }
    }

    /**
     * Trace: typing "ab" creates the result fragment, attaches it, sets the keyword and loads.
     * Deleting back to "" sets the empty keyword, loads, then swaps the history back in.
     */
    public void searchKeyword(String keyword) {
        if (resultFragment == null) {
            resultFragment = (SearchMySubDataFragment) SearchMySubDataFragment.newInstance(getArguments());
            resultFragment.setUpdateListener(this);
        }
        // The result list is attached only for a non-empty keyword. An empty keyword never brings
        // it into view.
        if (!resultFragment.isAdded() && !StringUtils3.isEmpty(keyword)) {
            getActivity().getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragment_search, resultFragment).
                    commitAllowingStateLoss();
        }
        if (StringUtils3.isEmpty(keyword)) {
            resultFragment.setKeyword(keyword);
            resultFragment.loadSearchResources();
            showHistoryFragment();
        } else {
            resultFragment.setKeyword(keyword);
            resultFragment.loadSearchResources();
        }
    }

    /**
     * Example: "java" at index 1 with count 3 becomes count 4 with a new time, through
     * updateRecord, and the list order stays the same. A new "kotlin" is inserted at index 0 with
     * count 1 and stored with insertRecord. Either way the history fragment is then asked to
     * reload.
     */
    public void saveSearchHistory(String keyw) {
        int index = indexOfKeyword(keyw, historyList);
        if (index > -1 && index < historyList.size()) {
            SearchParams sp = historyList.get(index);
            if (sp != null) {
                int count = sp.getCount();
                sp.setCount(count + 1);
                sp.setSearchTime(System.currentTimeMillis());
                historyDao.updateRecord(sp);
            }
        } else {
            SearchParams sp = new SearchParams();
            sp.setCount(1);
            sp.setSearchTime(System.currentTimeMillis());
            sp.setKeyword(keyw);
            sp.setType(searchType);
            historyList.add(0, sp);
            historyDao.insertRecord(sp);
        }
        // 更新搜索历史记录
        historyFragment.reloadHistory();
    }

    @Override
    public void onKeywordChanged(String keyword) {
        // Keywords reported back by the result fragment are recorded in history as well.
        saveSearchHistory(keyword);
    }

    @Override
    public boolean canHandleBack() {
        // Once the result fragment exists, it decides back handling, whether or not it is
        // attached.
        return resultFragment != null ? resultFragment.canHandleBack() : super.canHandleBack();
    }

    @Override
    public void onKeywordSelected(String keyword) {
        // Saving comes first. setText then fires the TextWatcher, which runs searchKeyword, so a
        // history pick both records and searches. The selection moves the cursor to the end.
        saveSearchHistory(keyword);

        keywordInput.setText(keyword);
        keywordInput.setSelection(keyword.length());
        hideKeyboard(keywordInput);
    }

    @Override
    public void onChildBackPressed() {
        hideKeyboard(keywordInput);
        // After a result fragment has been created, back finishes it instead of taking the default
        // path.
        if (resultFragment != null) {
            resultFragment.finish();
        } else {
            super.onChildBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnBack) {
            // onChildBackPressed hides the keyboard again, so this call repeats that step.
            hideKeyboard(keywordInput);
            onChildBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.main.ui.MySubDataSearchFragment", container);
        // With a null root, the layout's root parameters are not resolved against the container.
        View view = inflater.inflate(R.layout.fragment_search, null);
        initViews(view);
        // History state must exist before the setText below. Setting a non-empty "key" fires the
        // TextWatcher, which swaps in the results for that keyword.
        showHistoryFragment();

        Bundle bd = getArguments();
        if (bd != null) {
            String keyword = (String) bd.get("key");
            keywordInput.setText(keyword);
            keywordInput.setSelection(keywordInput.length());
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.main.ui.MySubDataSearchFragment");
        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts Done, Search, Next, or the Enter key on key-up. Enter key-down falls through, so
        // one press triggers a single search.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT ||
                ((null != event) && (KeyEvent.ACTION_UP == event.getAction())
                        && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))) {
            hideKeyboard(keywordInput);

            String keyword = keywordInput.getText().toString();
            // Blank submissions hide the keyboard but are neither saved nor searched.
            if (!StringUtils3.isEmpty(keyword)) {
                onKeywordSelected(keyword);
            }
        }
        // Every editor action is consumed, including ones that do not match above.
        return true;
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.main.ui.MySubDataSearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.main.ui.MySubDataSearchFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.main.ui.MySubDataSearchFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.main.ui.MySubDataSearchFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 隐藏输入法
     */
    public final void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public final void initViews(View parent) {
        titleBar = parent.findViewById(R.id.titleBar);
        // The title bar in the shared layout is hidden on this screen.
        titleBar.setVisibility(View.GONE);

        backButton = (Button) parent.findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        keywordInput = (EditText) parent.findViewById(R.id.edit_keyword);
        keywordInput.setHint(R.string.knowledge_search);
        keywordInput.setOnEditorActionListener(this);
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every edit, including setText from code. Whitespace-only input
                // trims to "" and brings back the history.
                searchKeyword(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the text is not blank by
                // StringUtils3.isBlank.
                if (StringUtils3.isBlank(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // clearButton is assigned after the watcher that uses it. This holds only because no text
        // change happens until initViews returns.
        clearButton = (ImageView) parent.findViewById(R.id.iv_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Clearing fires the watcher, which searches with "", shows the history, and hides
                // this button.
                keywordInput.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
