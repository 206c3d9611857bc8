/*
 * Shows up to ten saved search keywords of one search type as tappable chips and passes the tapped
 * text to a listener. It also lets the user wipe that type's history after confirming a dialog.
 * onAttach reads the type and gets the DAO, onCreateView finds the chip container, empty-text view
 * and delete button, and onActivityCreated then calls reloadHistory to fill the chips.
 * rebuildHistoryViews, loadHistoryKeywords and createKeywordView form the display path, while
 * onClick, confirmClearHistory and clearHistory form the deletion path. historyKeywords is shared
 * between them: the display path fills it, and the dialog is offered only when it is non-empty.
 */
package com.elnoren.mobile.search.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.core.widget.CustomerDialog;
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

import search.SearchHistoryDao;

@NBSInstrumented
public class SearchHistoryFragment extends BaseFragment implements View.OnClickListener {
    public WordWrapView wordWrapView;

    public ImageView deleteButton;
    public TextView emptyView;

    public boolean showDeleteDialog;

    /**
     * Starts empty rather than null, so confirmClearHistory and rebuildHistoryViews can use it
     * before any load. It holds at most the ten records currently shown.
     */
    public List<SearchParams> historyKeywords = new ArrayList<>();
    public HistoryKeywordListener keywordListener;

    /**
     * 搜索历史记录
     */
    public SearchHistoryDao historyManager;
    /**
     * Set from the "searchType" argument in onAttach and left at 0 when there are no arguments. It
     * selects which records the DAO lists and clears.
     */
    public int searchType;

    public void notifyKeywordSelected(String keyword) {
        if (keywordListener != null) {
            keywordListener.onKeywordSelected(keyword);
        }
    }

    /**
     * Static pass-through that the dialog's delete button uses to clear the fragment passed in.
     */
    public static void clearHistoryStatic(SearchHistoryFragment historyFragment) {
        historyFragment.clearHistory();
    }

    /**
     * Removes the chips, empties the in-memory list, deletes only records of searchType from
     * storage, then sets the no-history text.
     */
    public final void clearHistory() {
        wordWrapView.removeAllViews();
        historyKeywords.clear();
        historyManager.clearByType(searchType);
        showEmptyView();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadHistory();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The type is read before the DAO lookup and before any view exists, so it is ready when
        // onActivityCreated reloads history.
        Bundle args = getArguments();
        if (args != null) {
            searchType = args.getInt("searchType");
        }

        historyManager = SearchHistoryDao.getInstance(getActivity());

        // When the activity does not implement the interface, a listener can still be set through
        // setKeywordListener. Without either, taps are ignored.
        if (activity instanceof HistoryKeywordListener) {
            this.keywordListener = ((HistoryKeywordListener) activity);
        }
    }

    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view.getId() == R.id.iv_delete) {
            // A tap on delete goes through confirmClearHistory, which shows nothing when no chips
            // are listed.
            confirmClearHistory();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public NBSTraceUnit _nbs_trace;

    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.search.ui.SearchHistoryFragment", container);
        // The layout comes from getLayoutResId so an overriding class can swap it, as long as the
        // new layout keeps the three ids looked up below.
        View view = inflater.inflate(getLayoutResId(), null);
        this.wordWrapView = ((WordWrapView) view.findViewById(R.id.view_wordwrap));
        this.emptyView = (TextView) view.findViewById(R.id.tv_nosearch);
        this.deleteButton = ((ImageView) view.findViewById(R.id.iv_delete));
        this.deleteButton.setOnClickListener(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.search.ui.SearchHistoryFragment");
        return view;
    }

    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.search.ui.SearchHistoryFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.search.ui.SearchHistoryFragment");
    }

    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.search.ui.SearchHistoryFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.search.ui.SearchHistoryFragment");
    }

    /**
     * Returns null when the fragment is not added or has no activity, so callers must skip null
     * results. Text is limited to one line and centered.
     */
    public final View createKeywordView(final String keyword) {
        FragmentActivity act = null;
        if (isAdded()) {
            try {
                act = getActivity();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (act == null) {
            return null;
        }
        TextView keywordView = new TextView(getActivity());
        keywordView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        keywordView.setMaxLines(1);
        keywordView.setTextColor(getResources().getColor(R.color.normal_gray));
        keywordView.setTextSize(14.0F);
        keywordView.setGravity(Gravity.CENTER);
        keywordView.setBackgroundResource(R.drawable.group_search_input_bg);
        keywordView.setText(keyword);
        keywordView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                // Like the other chip views, this sends the text read back from the tapped view
                // rather than the captured keyword.
                String shownKeyword = ((TextView) view).getText().toString();
                notifyKeywordSelected(shownKeyword);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return keywordView;
    }

    /**
     * Copies at most the first 10 records into keywords. For example, 15 records add entries 0 to
     * 9. A null result from the DAO returns early without showing the empty text, while an empty
     * result shows it.
     */
    public final void loadHistoryKeywords(List<SearchParams> keywords) {
        List<SearchParams> searchParamses = historyManager.listByType(searchType);
        if (searchParamses == null) return;
        // An empty result sets the no-history text and then still falls through, adding nothing to
        // keywords.
        if (searchParamses.size() == 0) {
            showEmptyView();
        }
        int count;
        // The list is cut to ten through a subList view. addAll copies those references into
        // keywords first, so clearing the subList and then the whole DAO list leaves keywords
        // intact. For example, 15 records add entries 0 to 9.
        if (searchParamses.size() > 10) {
            count = 10;
            List<SearchParams> subList = searchParamses.subList(0, count);
            keywords.addAll(subList);
            subList.clear();
        } else {
            keywords.addAll(searchParamses);
        }
        searchParamses.clear();
    }

    public void setUserVisibleHint(boolean paramBoolean) {
        NBSFragmentSession.setUserVisibleHint(paramBoolean, getClass().getName());
        super.setUserVisibleHint(paramBoolean);
    }

    /**
     * Receives the text of a tapped chip. It is set automatically from the host activity in
     * onAttach or explicitly through setKeywordListener.
     */
    public interface HistoryKeywordListener {
        void onKeywordSelected(String keyword);
    }

    /**
     * Called after the activity is created. It simply rebuilds the chip views from storage.
     */
    public final void reloadHistory() {
        rebuildHistoryViews();
    }

    /**
     * Hides the soft keyboard for the window that holds the given view. It needs an attached
     * activity to reach the input method service.
     */
    public final void hideKeyboard(View textView) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
    }

    public int getLayoutResId() {
        return R.layout.search_group;
    }

    public void showEmptyView() {
        emptyView.setText(getString(R.string.public_search_no_search_history));
    }

    public void setKeywordListener(HistoryKeywordListener keywordListener) {
        this.keywordListener = keywordListener;
    }

    public void setShowDeleteDialog(boolean showDeleteDialog) {
        this.showDeleteDialog = showDeleteDialog;
    }

    public final void confirmClearHistory() {
        // Opens the dialog only when chips are shown, so once clearHistory has emptied the list,
        // further taps do nothing. The negative button gets no listener, so only the positive
        // button leads to clearHistory.
        if (!historyKeywords.isEmpty()) {
            CustomerDialog builder = new CustomerDialog(getActivity());
            builder.addMessage(getString(R.string.comment_delete_all));
            builder.setNegativeButton(getString(R.string.comment_cancle), null);
            builder.setPositiveButton(getString(R.string.common_delete),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearHistoryStatic(SearchHistoryFragment.this);
                        }
                    });
            builder.show();
        }
    }

    /**
     * Order matters here. The list and container are emptied before loading so a rebuild never
     * shows duplicates, and chips are created only while the fragment is added.
     */
    public void rebuildHistoryViews() {
        historyKeywords.clear();
        wordWrapView.removeAllViews();
        loadHistoryKeywords(historyKeywords);
        if (isAdded()) {
            for (int i = 0; i < historyKeywords.size(); i++) {
                View view = createKeywordView(historyKeywords.get(i).getKeyword());
                // createKeywordView returns null when no activity is available, and such entries
                // are skipped rather than added.
                if (view != null) {
                    wordWrapView.addView(view);
                }
            }
        }
    }
}
