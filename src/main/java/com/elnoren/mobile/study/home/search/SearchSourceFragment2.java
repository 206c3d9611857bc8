/*
 * Hosts two child panes, stored search history and live suggestions, in one container and switches
 * between them as the host reports the typing state. Once the view exists, it reads the stored
 * history for its search type on a background job and keeps it in memory. Every chosen or
 * submitted word goes through saveSearchWord, which raises the count on a matching record or
 * inserts a new one, writes it to the store and refreshes the history pane. Words tapped in either
 * pane are then reported to the WordSelectListener set through setCallback. showTips and
 * showSearchState rely on onViewCreated having built both children.
 */
package com.elnoren.mobile.study.home.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SearchHistoryFragment;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.util4.CommonUtils2;

import chat.listener2.SearchParams;

import search.SearchHistoryDao;

import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SearchSourceFragment2 extends BaseFragment {
    private final static String KEYWORD_ARG = "keyword";
    private final static String TIP_TAG = "searchSourceTip";
    private final static String HISTORY_TAG = "searchSourceHistory";

    /**
     * Obtained in onViewCreated and used by both the background load and every save.
     */
    private SearchHistoryDao historyStore;
    private SearchHistoryFragment historyFragment;
    /**
     * Type key used to list and write records; the history pane is given the same literal 42 in
     * its arguments.
     */
    private int searchType = 42;
    /**
     * In-memory copy of the stored records. loadHistoryAsync fills it once, and saveSearchWord
     * keeps it in step with the store, putting new words at index 0.
     */
    private List<SearchParams> history = new ArrayList<>();
    private Activity activity;
    private WordSelectListener callback;
    private SearchSourceTipFragment tipFragment;
    /**
     * Keyword taken from the arguments and held until history has loaded, then recorded once and
     * cleared.
     */
    private String keyword;

    public static SearchSourceFragment2 newInstance() {
        return new SearchSourceFragment2();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the window mode change in onCreateView and the history store in onViewCreated,
        // both of which run after attach.
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.study.home.search.SearchSourceFragment2", container);
        Bundle args = getArguments();
        if (args != null) {
            keyword = args.getString(KEYWORD_ARG);
        }

        // With no keyword, the keyboard is asked to show for typing; with a preset keyword, it
        // stays hidden.
        if (StringUtils3.isEmpty(keyword)) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        View rootView = inflater.inflate(R.layout.fragment_search_source2, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.study.home.search.SearchSourceFragment2");
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        historyStore = SearchHistoryDao.getInstance(activity);
        initChildFragments();
        // The children are built before loading starts, because the completion handler may record
        // the pending keyword, and saveSearchWord refreshes historyFragment.
        loadHistoryAsync();
    }

    public void setCallback(WordSelectListener callback) {
        this.callback = callback;
    }

    private void initChildFragments() {
        // Both children are added to the same container and only shown or hidden later, never
        // replaced. Children restored by the manager are reused instead of added again.
        if (getChildFragmentManager().findFragmentByTag(TIP_TAG) instanceof SearchSourceTipFragment) {
            tipFragment = (SearchSourceTipFragment) getChildFragmentManager().findFragmentByTag(TIP_TAG);
            // Callbacks are set again because they are fields of this instance, and a child
            // restored by the manager would otherwise have none.
            tipFragment.setCallback(tipCallback);
        } else {
            tipFragment = new SearchSourceTipFragment();
            tipFragment.setCallback(tipCallback);
            // Both children start out shown in the same container until a show or hide transaction
            // runs. State loss is allowed, so the add still goes through after the state has been
            // saved.
            getChildFragmentManager().beginTransaction().add(R.id.flContainer, tipFragment, TIP_TAG).commitAllowingStateLoss();
        }

        if (getChildFragmentManager().findFragmentByTag(HISTORY_TAG) instanceof SearchHistoryFragment) {
            historyFragment = (SearchHistoryFragment) getChildFragmentManager().findFragmentByTag(HISTORY_TAG);
            historyFragment.setKeywordSelectListener(historyCallback);
            historyFragment.setShowDeleteDialog(true);
        } else {
            historyFragment = new SearchHistoryFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("searchType", 42);
            historyFragment.setArguments(bundle);
            historyFragment.setKeywordSelectListener(historyCallback);
            historyFragment.setShowDeleteDialog(true);
            getChildFragmentManager().beginTransaction().add(R.id.flContainer, historyFragment, HISTORY_TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Reads the store on a background job bound to this fragment's lifecycle; on completion, the
     * in-memory list is replaced.
     */
    private void loadHistoryAsync() {
        JobFactory.createRetryJob()
                .submit(this::loadHistory)
                .enqueueWithLifecycle(this, new TaskCallback<List<SearchParams>>() {
                    @Override
                    public void onComplete(List<SearchParams> results) {
                        history.clear();
                        history.addAll(results);
                        // The keyword is recorded only after history is in memory, so a keyword
                        // that is already stored gets its count raised instead of a second record.
                        // Clearing it keeps a later completion from counting it again.
                        if (CommonUtils2.isNotBlank(keyword)) {
                            recordSearch(keyword);
                            keyword = null;
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                });
    }

    private List<SearchParams> loadHistory() {
        List<SearchParams> historyKeyword = historyStore.listByType(searchType);
        // A null from the store becomes an empty list, so the completion handler can addAll
        // without a check.
        return historyKeyword == null ? new ArrayList<>() : historyKeyword;
    }

    /**
     * Runs when a word is tapped in the suggestion pane: the word is saved, both panes are hidden,
     * and then the word is passed on.
     */
    private SearchWordCallback tipCallback = new SearchWordCallback() {
        @Override
        public void onWordSubmitted(String word) {
            recordSearch(word);
            // The word is already saved above, so only hide both children here.
            getChildFragmentManager().beginTransaction().hide(historyFragment).hide(tipFragment).commitAllowingStateLoss();
            if (callback != null) {
                callback.onWordSelected(word);
            }
        }
    };

    private void recordSearch(String word) {
        saveSearchWord(word);
    }

    /**
     * Shows history and hides suggestions; like the other pane switches, it needs
     * initChildFragments to have run.
     */
    public void showTips() {
        getChildFragmentManager().beginTransaction().show(historyFragment).hide(tipFragment).commitAllowingStateLoss();
    }

    /**
     * Entry point for the host's input state. While typing, the word is handed to the suggestion
     * pane, which fetches after a delay, and that pane is shown. When typing ends, a blank word
     * returns to the history pane, while any other word is saved as a search and both panes are
     * hidden.
     */
    public void showSearchState(boolean isSearching, String keyword) {
        if (isSearching) {
            tipFragment.scheduleSearch(keyword);
            getChildFragmentManager()
                    .beginTransaction().hide(historyFragment)
                    .show(tipFragment)
                    .commitAllowingStateLoss();
        } else {
            if (CommonUtils2.isBlank(keyword)) {
                getChildFragmentManager().beginTransaction().show(historyFragment).hide(tipFragment).commitAllowingStateLoss();
            } else {
                saveSearchWord(keyword);
                getChildFragmentManager().beginTransaction().hide(historyFragment).hide(tipFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Example: with history [a (count 3), b (count 1)], saving b finds index 1, sets b's count to
     * 2 and its time to now, and updates b in place. Saving c finds -1, so a record with count 1
     * goes to the front, giving [c, a, b], and is inserted into the store.
     */
    private void saveSearchWord(String word) {
        int index = indexOfKeyword(word, history);
        if (index >= 0 && index < history.size()) {
            SearchParams searchParams = history.get(index);
            if (searchParams != null) {
                searchParams.setCount(searchParams.getCount() + 1);
                searchParams.setSearchTime(System.currentTimeMillis());
                historyStore.updateRecord(searchParams);
            }
        } else {
            SearchParams newParams = new SearchParams();
            newParams.setCount(1);
            newParams.setSearchTime(System.currentTimeMillis());
            newParams.setKeyword(word);
            newParams.setType(searchType);
            history.add(0, newParams);
            historyStore.insertRecord(newParams);
        }
        historyFragment.refreshHistory();
    }

    /**
     * Runs when a word is tapped in the history pane; unlike the suggestion path, it notifies the
     * listener before hiding the panes.
     */
    private SearchHistoryFragment.KeywordSelectListener historyCallback = new SearchHistoryFragment.KeywordSelectListener() {
        @Override
        public void onKeywordSelected(String keyword) {
            recordSearch(keyword);
            if (callback != null) {
                callback.onWordSelected(keyword);
            }
            // The word is already saved above, so only hide both children here.
            getChildFragmentManager().beginTransaction().hide(historyFragment).hide(tipFragment).commitAllowingStateLoss();
        }
    };

    /**
     * Linear scan that returns the position of the first record whose keyword equals searchWord
     * exactly, case included, or -1 when none does; for example, keywords [x, y, y] with "y" give
     * 1.
     */
    public static int indexOfKeyword(String searchWord, List<SearchParams> history) {
        int index = 0;
        for (SearchParams param : history) {
            if (param.getKeyword().equals(searchWord)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public void onStart() {
        // The start and end session calls surround super.onStart, so the measured span covers it.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.study.home.search.SearchSourceFragment2", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.study.home.search.SearchSourceFragment2");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.study.home.search.SearchSourceFragment2");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.study.home.search.SearchSourceFragment2");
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
