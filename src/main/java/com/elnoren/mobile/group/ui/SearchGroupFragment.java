/*
 * Shows up to ten saved group-search keywords as tappable tags in a word-wrapping container and
 * lets the user clear them. After the view exists, initHistoryViews gets the DAO singleton,
 * loadHistory copies the first ten stored entries into searchHistory, and one TextView tag is
 * added to wordWrapView per entry. Tapping a tag passes its text through notifyKeyword to the host
 * activity, which onAttach keeps only if it implements OnKeywordClickListener. The delete icon
 * empties the view, the in-memory list and the stored history together. The lifecycle overrides
 * wrap the superclass calls in tracing hooks.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.DefaultFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.dao.GroupSearchHistory;
import com.elnoren.mobile.group.dao.GroupSearchHistoryDao;
import com.elnoren.mobile.widget.WordWrapView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 *  群搜索
 *
 *
 */

@NBSInstrumented
public class SearchGroupFragment extends DefaultFragment implements View.OnClickListener {
    /**
     * Callback the host activity implements to receive the keyword of a tapped history tag.
     */
    public static interface OnKeywordClickListener {
        public void onKeywordClick(String keyword);
    }

    public WordWrapView wordWrapView;
    public ImageView deleteButton;
    /**
     * Entries currently shown as tags: at most ten after loadHistory, and emptied by the delete
     * icon.
     */
    public List<GroupSearchHistory> searchHistory;
    /**
     * Holds the DAO's last full result, which can be longer than the ten entries shown.
     */
    public List<GroupSearchHistory> savedHistory;
    public GroupSearchHistoryDao historyDao;
    public OnKeywordClickListener keywordListener;
    public NBSTraceUnit traceUnit;

    /**
     * Linear search that returns the zero-based position of the first entry whose keyword equals
     * the argument, or -1 if none does. For example, "tea" in [coffee, tea, tea] gives 1. The
     * match is case-sensitive through String.equals, and an entry whose keyword is null throws
     * NullPointerException.
     */
    public static int indexOfHistory(String keyword, List<GroupSearchHistory> searchHistoryList) {
        int index = 0;

        for (GroupSearchHistory groupSearchHistory : searchHistoryList) {
            if (groupSearchHistory.getKeyword().equals(keyword)) {
                return index;
            }
            index++;
        }

        return -1;
    }

    /**
     * Does nothing when the host activity doesn't implement the callback, because keywordListener
     * then stays null.
     */
    public void notifyKeyword(String keyword) {
        if (keywordListener != null) {
            keywordListener.onKeywordClick(keyword);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The framework calls onCreateView before this, so wordWrapView already exists when the
        // tags are added.
        initHistoryViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the activity implements the interface; otherwise tag taps
        // have no effect.
        if (activity instanceof OnKeywordClickListener) {
            keywordListener = (OnKeywordClickListener) activity;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The id check keeps any other view routed here from wiping the history.
        if (v.getId() == R.id.iv_delete) {
            // The view, the list and the persistent store are cleared in one step so that they
            // stay in step; savedHistory keeps what was last loaded.
            wordWrapView.removeAllViews();
            searchHistory.clear();
            historyDao.clearAll();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.group.ui.SearchGroupFragment", container);
        // The layout comes from the com.gartetor resources, but the view ids are looked up through
        // this module's R.
        View v = inflater.inflate(com.gartetor.R.layout.search_group, null);
        wordWrapView = (WordWrapView) v.findViewById(R.id.view_wordwrap);
        deleteButton = (ImageView) v.findViewById(R.id.iv_delete);
        // Taps on the delete icon go to this fragment's onClick.
        deleteButton.setOnClickListener(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.group.ui.SearchGroupFragment");
        return v;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.group.ui.SearchGroupFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.group.ui.SearchGroupFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.SearchGroupFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.SearchGroupFragment");
    }

    /**
     * Builds one gray tag, 34dp high and as wide as its text, with the text centered. The click
     * handler reads the text back from the tapped view instead of capturing keyword, so the
     * callback gets whatever text the tag shows.
     */
    public final View createHistoryTag(String keyword) {
        TextView tv = new TextView(getActivity());
        tv.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, (int) DimensionUtils.dpToPx(getActivity(), 34)));
        tv.setTextColor(getResources().getColor(R.color.normal_gray));
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(com.gartetor.R.drawable.mark_bg);
        tv.setText(keyword);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                TextView textView = (TextView) v;
                notifyKeyword(textView.getText().toString());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return tv;
    }

    /**
     * Reloads savedHistory from the DAO and appends at most its first ten entries to the given
     * list. For example, 15 stored entries add indexes 0–9. A null result leaves the list
     * unchanged. Entries are appended, not replaced, so the caller passes in a fresh list.
     */
    public final void loadHistory(List<GroupSearchHistory> searchHistoryList) {
        savedHistory = historyDao.getAll();
        if (savedHistory != null) {
            if (savedHistory.size() > 10) {
                // subList is a view over savedHistory, and addAll copies those ten references into
                // the target list.
                searchHistoryList.addAll(savedHistory.subList(0, 10));
            } else {
                searchHistoryList.addAll(savedHistory);
            }
        }
    }

    /**
     * Uses the window token of any attached view; the fragment has to be attached because
     * getActivity() supplies the system service.
     */
    public final void hideKeyboard(View v) {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Creates new lists, fetches the DAO, then adds one tag per loaded entry in the order the DAO
     * returned them.
     */
    public final void initHistoryViews() {
        searchHistory = new ArrayList<GroupSearchHistory>();
        // This empty list is replaced with the DAO result as soon as loadHistory runs.
        savedHistory = new ArrayList<GroupSearchHistory>();
        historyDao = GroupSearchHistoryDao.getInstance(getActivity());
        loadHistory(searchHistory);
        for (int i = 0; i < searchHistory.size(); i++) {
            wordWrapView.addView(createHistoryTag(searchHistory.get(i).getKeyword()));
        }
    }

}
