/*
 * Shows up to ten stored search keywords as tappable chips in a wrapping layout and passes the
 * tapped text to the host activity. refreshHistoryViews drives the display: it builds a history
 * manager for the type given to newInstance, loads all entries into historyKeywords, copies the
 * first ten into displayedKeywords and creates one TextView per entry. recordSearch updates or
 * inserts an entry through that manager and then refreshes. The delete button clears the chips,
 * both lists and the stored history. refreshHistoryViews runs from onActivityCreated, after
 * onCreateView has set wordWrapView, and recordSearch relies on the manager and list it sets up.
 */
package com.elnoren.mobile.search.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.DefaultFragment;
import com.elnoren.mobile.widget.WordWrapView;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import chat.listener2.SearchParams;

import search.SearchHistoryManager;

@NBSInstrumented
public class SearchFragment extends DefaultFragment implements View.OnClickListener {

    public WordWrapView wordWrapView;
    public ImageView deleteButton;

    public List<SearchParams> historyKeywords;
    public List<SearchParams> displayedKeywords;// 当前显示在页面的关键词
    public KeywordSelectListener keywordSelectListener;
    public SearchHistoryManager historyAdapter;

    /**
     * Returns the position of the first entry whose keyword equals the given one, or -1 when none
     * does, so an empty list gives -1. Matching uses String.equals, so it is exact and
     * case-sensitive: for example, "java" in ["Java", "java"] gives 1.
     */
    public static int indexOfKeyword(String keyword, List<SearchParams> searchHistoryList) {
        int index = 0;
        for (SearchParams searchHistory : searchHistoryList) {
            if (searchHistory.getKeyword().equals(keyword)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Stores type in the arguments under "type". refreshHistoryViews reads it back to build its
     * manager and uses 0 when no arguments are set.
     */
    public static SearchFragment newInstance(int type){
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs historyKeywords and historyAdapter, which refreshHistoryViews creates, so call it only
     * after onActivityCreated has run.
     */
    public void recordSearch(String keyWord) {
        int index = indexOfKeyword(keyWord, historyKeywords);
        // A known keyword gets its count raised by one and its time reset, so count 3 becomes 4.
        // An unknown keyword is inserted with count 1 and type 2.
        if (index > -1 && index < historyKeywords.size()) {
            SearchParams item = historyKeywords.get(index);
            if (item != null) {
                item.setCount(item.getCount() + 1);
                item.setSearchTime(System.currentTimeMillis());
                historyAdapter.update(item);
            }
        } else {
            SearchParams history = new SearchParams();
            history.setCount(1);
            history.setSearchTime(System.currentTimeMillis());
            history.setKeyword(keyWord);
            history.setType(2);
            historyAdapter.insert(history);
        }
        // Reloading from the manager makes the chips show the stored change rather than only the
        // in-memory edit.
        refreshHistoryViews();
    }

    public void notifyKeywordSelected(String keyword) {
        if (keywordSelectListener != null)
            keywordSelectListener.onKeywordSelected(keyword);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshHistoryViews();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener is set only when the host activity implements the interface. Otherwise it
        // stays null and notifyKeywordSelected ignores taps.
        if (activity instanceof KeywordSelectListener) {
            this.keywordSelectListener = ((KeywordSelectListener) activity);
        }
    }

    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Clears the chips, both in-memory lists and the stored entries through clearAll, with no
        // confirmation step.
        if (view.getId() == R.id.iv_delete) {
            wordWrapView.removeAllViews();
            historyKeywords.clear();
            displayedKeywords.clear();
            historyAdapter.clearAll();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public NBSTraceUnit _nbs_trace;

    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.search.ui.SearchFragment", container);
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.search_group, null);
        this.wordWrapView = ((WordWrapView) view.findViewById(R.id.view_wordwrap));
        this.deleteButton = ((ImageView) view.findViewById(R.id.iv_delete));
        this.deleteButton.setOnClickListener(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.search.ui.SearchFragment");
        return view;
    }

    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.search.ui.SearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.search.ui.SearchFragment");
    }

    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.search.ui.SearchFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.search.ui.SearchFragment");
    }

    public final View createKeywordView(final String keyword) {
        TextView keywordView = new TextView(getActivity());
        // Width is wrap_content and height is a fixed 34dp converted to pixels.
        keywordView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) DimensionUtils.dpToPx(getActivity(), 34.0F)));
        keywordView.setTextColor(getResources().getColor(R.color.normal_gray));
        keywordView.setTextSize(16.0F);
        keywordView.setGravity(Gravity.CENTER);
        keywordView.setBackgroundResource(R.drawable.mark_bg);
        keywordView.setText(keyword);
        keywordView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                // The listener receives the text currently shown on the tapped view, read back
                // from the view rather than from the keyword argument.
                String shownKeyword = ((TextView) view).getText().toString();
                notifyKeywordSelected(shownKeyword);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return keywordView;
    }

    /**
     * Replaces historyKeywords with everything the manager returns, then appends at most the first
     * 10 of them to keywords. For example, 25 stored entries put entries 0 to 9 into keywords. A
     * null result from the manager leaves keywords unchanged.
     */
    public final void loadHistoryKeywords(List<SearchParams> keywords) {
        historyKeywords = historyAdapter.getAll();
        if (historyKeywords != null) {
            int count;
            if (historyKeywords.size() > 10)
                count = 10;
            else
                count = historyKeywords.size();
            if (count > 0)
                keywords.addAll(historyKeywords.subList(0, count));
        }
    }

    public void setUserVisibleHint(boolean paramBoolean) {
        NBSFragmentSession.setUserVisibleHint(paramBoolean, getClass().getName());
        super.setUserVisibleHint(paramBoolean);
    }

    /**
     * The host activity implements this to receive the text of a tapped chip, and onAttach picks
     * it up automatically.
     */
    public interface KeywordSelectListener {
        void onKeywordSelected(String keyword);
    }

    /**
     * Each call builds a new manager, replacing the one that recordSearch and onClick use.
     */
    public final void refreshHistoryViews() {
        if (displayedKeywords == null)
            displayedKeywords = new ArrayList();
        else
            displayedKeywords.clear();
        if (historyKeywords == null)
            historyKeywords = new ArrayList();
        else
            historyKeywords.clear();
        // Type stays 0 when the fragment was created without arguments, for example through the
        // default constructor instead of newInstance.
        int type = 0;
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("type");
        }
        historyAdapter = new SearchHistoryManager(getActivity(), type);
        // loadHistoryKeywords assigns historyKeywords from the manager and appends at most ten
        // entries to displayedKeywords. That list was emptied above, so old entries are not
        // repeated.
        loadHistoryKeywords(displayedKeywords);
        // Old chips are removed before new ones are added, so a refresh never duplicates them:
        // three stored keywords give exactly three chips.
        wordWrapView.removeAllViews();
        for (int index = 0; index < displayedKeywords.size(); index++)
            wordWrapView.addView(createKeywordView(displayedKeywords.get(index).getKeyword()));
    }
}
