/*
 * Same setup as DefaultListFragment but built on a RecyclerView. onCreateView inflates
 * getLayoutId(), initViews finds the title bar, recycler, loading, reload and empty-tip views, and
 * onActivityCreated configures them. A SearchResultListener given through setListener2 before
 * onActivityCreated hides the title bar and sends selection counts to the listener instead of the
 * submit button. It keeps only keyword and has no search-bar helpers. Its title-bar back button
 * asks this fragment's onBackPressed before the activity's. Lifecycle callbacks are bracketed by
 * NBS instrumentation calls.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.util.SubmitButtonUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;

@NBSInstrumented
public class DefaultListRecyclerFragment extends BaseFragment implements SearchPresenter {

    public FragmentActivity activity;
    public View loadingView;
    public NoDataTipView noDataTip;
    public View reloadView;
    public SearchBar searchBar;
    public TitleBarView titleBar;
    public RecyclerView recyclerView;
    public SearchResultListener listener;
    /**
     * Public, so callers read the latest query from onQueryChanged directly.
     */
    public String keyword;

    public NBSTraceUnit _nbs_trace;

    /**
     * Only stores the query; no filtering or reload happens here.
     */
    @Override
    public void onQueryChanged(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Embedded mode reports the count to the listener; otherwise the title bar's right button is
     * updated, so titleBar must already be set by initViews.
     */
    public void notifySelectionChanged(int selectionCount) {
        if (listener != null) {
            listener.onItemSelected(selectionCount);
        } else {
            SubmitButtonUtils.updateSubmitButton(getActivity(), titleBar.rightButton, selectionCount);
        }
    }

    /**
     * The RecyclerView is looked up under the listView id, and the cast fails if the layout puts
     * another type there.
     */
    public void initViews(View view) {
        titleBar = (TitleBarView) AndroidUtil.findChildView(view, R.id.viewTitleBar);
        recyclerView = (RecyclerView) AndroidUtil.findChildView(view, R.id.listView);
        loadingView = AndroidUtil.findChildView(view, R.id.viewLoading);
        reloadView = AndroidUtil.findChildView(view, R.id.viewReload);
        noDataTip = (NoDataTipView) AndroidUtil.findChildView(view, R.id.vg_no_list_tip);
    }

    @Override
    public void setListener2(SearchResultListener l) {
        this.listener = l;
    }

    /**
     * An overriding layout must contain every id that initViews looks up, or onActivityCreated
     * fails on a null field.
     */
    public int getLayoutId() {
        return R.layout.fragment_data_list_recycler_loader;
    }

    /**
     * Depends on the fields set by initViews, so it must follow onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noDataTip.hideArrow();
        noDataTip.setTipText(getString(R.string.has_no_data));
        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View src) {
                NBSActionInstrumentation.onClickEventEnter(src);
                // Gives this fragment's onBackPressed the first chance; if it does not handle
                // the press, it goes to the activity as in the list version.
                if (!onBackPressed() && getActivity() != null) {
                    getActivity().onBackPressed();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Hiding the title bar only works if setListener2 ran before this callback.
        if (listener != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    /**
     * Always false here, so the title-bar back button falls through to the activity unless a
     * subclass returns true.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The runtime class name keeps subclasses traced under their own name.
        NBSTraceEngine.startTracingInFragment(DefaultListRecyclerFragment.this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.common.DefaultListRecyclerFragment", container);
        View v = inflater.inflate(getLayoutId(), null);
        initViews(v);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.common.DefaultListRecyclerFragment");
        return v;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.common.DefaultListRecyclerFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.common.DefaultListRecyclerFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.common.DefaultListRecyclerFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.common.DefaultListRecyclerFragment");
    }

    @Override
    public void clearResults() {
    }

    /**
     * Reloads nothing itself; it only calls onClosed on the listener when one is set.
     */
    public void requestRefresh() {
        if (null != listener) {
            listener.onClosed();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());

        super.setUserVisibleHint(isVisibleToUser);
    }
}
