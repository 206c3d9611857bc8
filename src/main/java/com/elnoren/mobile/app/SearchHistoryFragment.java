/*
 * Shows saved search keywords as tappable chips and records new keywords through SearchHistoryDao,
 * keyed by the searchType read from the arguments. onAttach must run first, because it sets
 * searchType and historyStore. searchType picks the layout in onCreateView and scopes every store
 * read and write, and onActivityCreated then fills the chips. submitKeyword is the single refresh
 * path: it may bump or insert a record, reloads at most ten records into historyItems, rebuilds
 * the chip views and toggles the empty state. A chip tap goes out through KeywordSelectListener, a
 * conversation-layout range label through RangeSelectListener, and the delete icon clears the
 * stored records of this type.
 */
package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.ViewHelper;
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

import search.SearchHistoryDao;
import chat.listener2.SearchParams;

@NBSInstrumented
public class SearchHistoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Receives the value chosen by a range label in onClick; the values 61 to 64 are passed on
     * unchanged.
     */
    public interface RangeSelectListener {
        void onRangeSelected(int range);
    }

    /**
     * Receives the text of a tapped history chip.
     */
    public interface KeywordSelectListener {
        void onKeywordSelected(String keyword);
    }

    /**
     * Holds one chip view per entry of historyItems; submitKeyword empties and rebuilds it on
     * every call.
     */
    public WordWrapView wordWrapView;
    public TextView noSearchView;
    public ImageView deleteButton;
    public TextView searchUserView;
    public TextView searchGroupChatView;
    public TextView searchChatHistoryView;
    public TextView searchInboxView;

    /**
     * Null when the inflated layout has no vRoot view; updateEmptyView then falls back to the
     * noSearchView text instead of hiding the whole area.
     */
    public View rootView;

    /**
     * Read from the "searchType" argument in onAttach and left at 0 without arguments. The value
     * 60 selects the conversation layout, and every history read, write and clear is scoped to
     * this value.
     */
    public int searchType;
    public SearchHistoryDao historyStore;  // 历史查询记录
    /**
     * 删除历史记录二次确认对话框的设置，默认false
     */
    public boolean showDeleteDialog = false;
    /**
     * Set only through setRangeSelectListener; while null, range clicks are logged and dropped.
     */
    public RangeSelectListener rangeSelectListener;
    /**
     * Taken from the host activity in onAttach when it implements the interface, or set through
     * setKeywordSelectListener; while null, chip taps do nothing.
     */
    public KeywordSelectListener keywordSelectListener;
    public NBSTraceUnit traceUnit;

    /**
     * Mirrors what the chips show, capped at ten records; showClearDialog checks its emptiness
     * before clearing.
     */
    public List<SearchParams> historyItems = new ArrayList<SearchParams>();

    public SearchHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments must be set before the fragment is attached, since searchType is read only
        // here and getLayoutId in onCreateView depends on it.
        Bundle argument = getArguments();

        if (argument != null) {
            searchType = argument.getInt("searchType");
        }
        // Needs the attached activity as context, so the store is unavailable before onAttach;
        // submitKeyword and clearHistory both rely on it.
        historyStore = SearchHistoryDao.getInstance(getActivity());

        // SwipeBackSearchForChoiceModelActivity implements this interface, so as a host it is
        // picked up here without an explicit setter call.
        if (activity instanceof KeywordSelectListener) {
            this.keywordSelectListener = (KeywordSelectListener) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so wordWrapView and the empty-state views already exist when
        // the first load fills them.
        loadInitialHistory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.app.SearchHistoryFragment", container);
        // The layout choice reads searchType, which onAttach has already set by the time this
        // runs.
        View v = inflater.inflate(getLayoutId(), null);
        rootView = v.findViewById(R.id.vRoot);
        wordWrapView = (WordWrapView) v.findViewById(R.id.view_wordwrap);
        noSearchView = (TextView) v.findViewById(R.id.tv_nosearch);
        deleteButton = (ImageView) v.findViewById(R.id.iv_delete);
        // The delete icon is wired in both layouts; the four range labels below are looked up only
        // for the conversation layout.
        deleteButton.setOnClickListener(this);

        if (isConversationSearch()) {
            searchUserView = (TextView) v.findViewById(R.id.search_user);
            searchGroupChatView = (TextView) v.findViewById(R.id.search_group_chat);
            searchChatHistoryView = (TextView) v.findViewById(R.id.search_chat_history);
            searchInboxView = (TextView) v.findViewById(R.id.search_inbox);

            ViewHelper.setClickListener(searchUserView, this);
            ViewHelper.setClickListener(searchGroupChatView, this);
            ViewHelper.setClickListener(searchChatHistoryView, this);
            ViewHelper.setClickListener(searchInboxView, this);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.app.SearchHistoryFragment");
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
                "com.elnoren.mobile.app.SearchHistoryFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.app.SearchHistoryFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.app.SearchHistoryFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.app.SearchHistoryFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Logs on every call, including the one getLayoutId makes during onCreateView.
     */
    public final boolean isConversationSearch() {
        LogFacade.createWriter().log("searchType = " + searchType);
        return searchType == 60;
    }

    public int getLayoutId() {
        return isConversationSearch() ? R.layout.search_conversation : R.layout.search_group;
    }

    /**
     * Passing null skips the record update, so this only reloads and redraws the list.
     */
    public void refreshHistory() {
        submitKeyword(null);
    }

    /**
     * 加载初始历史搜索记录
     */
    public final void loadInitialHistory() {
        submitKeyword(null);
    }

    /**
     * 提交关键词搜索
     *
     * @param keyword
     */
    public void submitKeyword(String keyword) {
        // 1. 刷新历史记录
        historyItems.clear();
        // The list and the chip views are both rebuilt from the store on each call, so repeated
        // calls never duplicate chips.
        wordWrapView.removeAllViews();
        if (!TextUtils.isEmpty(keyword)) {
            // A keyword already stored for this searchType gets its count raised by one and its
            // time refreshed; a record with count 2 becomes 3. A keyword not found is inserted
            // with count 1.
            SearchParams param = historyStore.findByKeyword(searchType, keyword);
            if (param != null) {
                param.setCount(param.getCount() + 1);
                param.setSearchTime(System.currentTimeMillis());
                historyStore.updateRecord(param);
            } else {
                param = new SearchParams();
                param.setCount(1);
                param.setSearchTime(System.currentTimeMillis());
                param.setKeyword(keyword);
                param.setType(searchType);
                historyStore.insertRecord(param);
            }
        }
        // The reload comes after the write, so a keyword just submitted is shown if the store
        // returns it within the first ten.
        fillHistoryItems(historyItems);

        // 2. UI设定
        if (isAdded()) {
            // Views are built only while attached; otherwise historyItems is still filled and the
            // empty state updated, but wordWrapView stays empty.
            int size = historyItems.size();
            for (int i = 0; i < size; i++) {
                View view = createKeywordView(historyItems.get(i).getKeyword());
                if (view != null) {
                    wordWrapView.addView(view);
                }
            }
        }

        // Runs even when detached and touches only views that were found.
        updateEmptyView();
    }

    /**
     * 点击历史关键词后回调搜索
     *
     * @param keyword 回调搜索关键词
     */
    public void onKeywordClicked(String keyword) {
        if (keywordSelectListener != null) {
            keywordSelectListener.onKeywordSelected(keyword);
        }
    }

    /**
     * 清除历史记录
     */
    public final void clearHistory() {
        // The visible list is emptied first, then the store is asked to clear by this searchType
        // alone.
        wordWrapView.removeAllViews();
        historyItems.clear();

        historyStore.clearByType(searchType);
        updateEmptyView();
    }

    /**
     * Returns null when the fragment is not attached, and submitKeyword skips that. Otherwise it
     * returns a single-line chip at most 200 dp wide, with overflow ellipsized at the end.
     */
    public final View createKeywordView(String keyword) {
        FragmentActivity activity = null;
        try {
            if (isAdded()) {
                activity = getActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (activity == null) {
            return null;
        }
        TextView tv = new TextView(getActivity());
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(textViewParams);
        tv.setMaxLines(1);
        tv.setMaxWidth((int) DimensionUtils.dpToPx(getContext(), 200.0F));
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextColor(getResources().getColor(R.color.normal_gray));
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.group_search_input_bg);
        tv.setText(keyword);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                TextView textView = (TextView) v;
                // The chip's text is forwarded as the selected keyword.
                onKeywordClicked(textView.getText().toString());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return tv;
    }

    /**
     * Appends to the given list rather than replacing it, so callers clear it first. Only the
     * first ten records from listByType are kept; with 14 stored, indices 0 to 9 are copied.
     * Afterwards the returned list is emptied: subList.clear removes the copied range and the
     * final clear removes the rest.
     */
    public final void fillHistoryItems(List<SearchParams> searchHistoryList) {
        List<SearchParams> historyKeywords = historyStore.listByType(searchType);
        if (historyKeywords != null) {
            int maxHistoryKeywords = 10;
            if (historyKeywords.size() > maxHistoryKeywords) {
                List<SearchParams> sublist = historyKeywords.subList(0, maxHistoryKeywords);
                searchHistoryList.addAll(sublist);
                sublist.clear();

            } else {
                searchHistoryList.addAll(historyKeywords);
            }
            historyKeywords.clear();
        }
    }

    /**
     * Requires an attached activity; getActivity is not checked for null.
     */
    public final void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 无历史记录时隐藏历史区域或显示无结果提示
     */
    public final void updateEmptyView() {
        // Nothing changes when noSearchView was not found. With an empty list the whole rootView
        // is hidden, or, lacking rootView, the no-history text is shown; a non-empty list reverses
        // this.
        if (noSearchView != null) {
            if (historyItems == null || (historyItems != null && historyItems.isEmpty())) {
                if (rootView != null) {
                    rootView.setVisibility(View.GONE);
                } else {
                    noSearchView.setText(getString(R.string.public_search_no_search_history));
                    noSearchView.setVisibility(View.VISIBLE);
                }

            } else {
                // 隐藏nosearchTip
                if (rootView != null) {
                    rootView.setVisibility(View.VISIBLE);
                } else {
                    noSearchView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // The delete icon opens the clear flow; the range labels map to the fixed values 61 to 64,
        // which are forwarded without interpretation.
        if (id == R.id.iv_delete) {
            showClearDialog();
        } else if (id == R.id.search_user) {
            notifyRangeSelected(61);
        } else if (id == R.id.search_group_chat) {
            notifyRangeSelected(62);
        } else if (id == R.id.search_chat_history) {
            notifyRangeSelected(63);
        } else if (id == R.id.search_inbox) {
            notifyRangeSelected(64);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Logs each selection even when no listener is set.
     */
    public final void notifyRangeSelected(int range) {
        LogFacade.createWriter().log("onClickSearchRange.. range = " + range);
        if (rangeSelectListener != null) {
            rangeSelectListener.onRangeSelected(range);
        }
    }

    public void setRangeSelectListener(RangeSelectListener onRangeSelect) {
        this.rangeSelectListener = onRangeSelect;
    }

    public void setKeywordSelectListener(KeywordSelectListener ondoSearchListener) {
        this.keywordSelectListener = ondoSearchListener;
    }

    public final void showClearDialog() {
        // With nothing to clear, no dialog is shown and no store call is made.
        if (historyItems.isEmpty()) return;

        // Without the confirmation flag the records are deleted at once.
        if (!showDeleteDialog) {
            clearHistory();
            return;
        }

        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(getString(R.string.comment_delete_all));
        // Cancel has no listener, so choosing it leaves the history untouched.
        dialog.setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearHistory();
            }
        });
        dialog.show();
    }

    /**
     * 设置删除历史记录二次确认对话框标志
     *
     * @param showDeleteDialog 默认false
     */
    public void setShowDeleteDialog(boolean showDeleteDialog) {
        this.showDeleteDialog = showDeleteDialog;
    }
}
