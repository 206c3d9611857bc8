/*
 * Base fragment that shows a title bar, a swipe list, and loading, reload and empty-data views. It
 * runs either on its own or embedded as a search presenter driven by a SearchResultListener.
 * onCreateView inflates getLayoutId() and hands the root to initViews, which looks up the child
 * views; onActivityCreated then configures them. A subclass overriding getLayoutId must therefore
 * supply a layout with the same ids. If a listener is set through setListener2 before
 * onActivityCreated, the title bar is hidden and selection counts go to the listener; otherwise
 * they update the title bar's right button.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.util.SubmitButtonUtils;
import com.gartetor.R;
import com.gartetor.widget.SearchListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;

@Deprecated
@NBSInstrumented
public class DefaultListFragment extends BaseFragment implements SearchPresenter {

    /**
     * onQueryChanged writes this field and lastKeyword with the same value.
     */
    @Deprecated
    public String keyword;
    public FragmentActivity activity;
    public View loadingView;
    public SwipeListView listView;
    public NoDataTipView noDataTip;
    public View reloadView;
    public SearchBar searchBar;
    public TitleBarView titleBar;

    public SearchResultListener listener;

    public String lastKeyword;
    public NBSTraceUnit _nbs_trace;

    /**
     * Does nothing here, so the SearchPresenter contract is met without this class holding any
     * results.
     */
    @Override
    public void clearResults() {
    }

    /**
     * Only records the query; the list is neither filtered nor reloaded, so any reload has to come
     * from elsewhere.
     */
    @Override
    public void onQueryChanged(String keyword) {
        this.keyword = keyword;
        lastKeyword = keyword;
    }

    /**
     * With a listener set (embedded mode) the count goes to it; otherwise the title bar's right
     * button is updated, which needs initViews to have run because titleBar is null before that.
     */
    public void notifySelectionChanged(int selectionCount) {
        if (listener != null) {
            listener.onItemSelected(selectionCount);
        } else {
            SubmitButtonUtils.updateSubmitButton(getActivity(), titleBar.rightButton, selectionCount);
        }
    }

    /**
     * Same as addSearchBarHeader(false); it needs activity and listView set, so it must run after
     * onAttach and onCreateView.
     */
    public void addSearchBar() {
        addSearchBarHeader(false);
    }

    @Override
    public void setListener2(SearchResultListener l) {
        this.listener = l;
    }

    /**
     * Inflates a new SearchBar on every call, so calling it twice adds two bars and keeps only the
     * last one in searchBar. The scrollable path is taken only when listView is really a
     * SearchListView; any other list gets a plain header view.
     */
    public void addSearchBarHeader(boolean isScrollableHeader) {
        // Inflated with no parent, so the XML root's layout params are not applied here.
        searchBar = (SearchBar) LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
        if (isScrollableHeader && listView instanceof SearchListView) {
            ((SearchListView) listView).setHeader(searchBar);
        } else {
            listView.addHeaderView(searchBar);
        }
    }

    /**
     * The casts throw ClassCastException if the layout from getLayoutId puts a different view type
     * under these ids.
     */
    public void initViews(View view) {
        titleBar = (TitleBarView) AndroidUtil.findChildView(view, R.id.viewTitleBar);
        listView = (SwipeListView) AndroidUtil.findChildView(view, R.id.listView);
        loadingView = AndroidUtil.findChildView(view, R.id.viewLoading);
        reloadView = AndroidUtil.findChildView(view, R.id.viewReload);
        noDataTip = (NoDataTipView) AndroidUtil.findChildView(view, R.id.vg_no_list_tip);
    }

    public int getLayoutId() {
        return R.layout.fragment_data_list_loader;
    }

    /**
     * Runs after onCreateView, so the fields set by initViews exist here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noDataTip.hideArrow();
        noDataTip.setTipText(getString(R.string.has_no_data));
        titleBar.leftButton.setVisibility(View.VISIBLE);
        // The back button goes straight to the host activity; this fragment's own onBackPressed is
        // not consulted.
        titleBar.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View src) {
                NBSActionInstrumentation.onClickEventEnter(src);
                // getActivity() returns null once the fragment is detached, and the click is then
                // ignored.
                Activity act = getActivity();
                if (act != null) {
                    act.onBackPressed();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        listView.onRefreshComplete();
        // In embedded mode the title bar is hidden, which only takes effect if setListener2 was
        // called before this point.
        if (listener != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Caches getActivity() rather than the argument, typed as FragmentActivity for the inflater in
     * addSearchBarHeader.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    /**
     * Returns false, so the press is never consumed here.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Uses the runtime class name, so a subclass is traced under its own name.
        NBSTraceEngine.startTracingInFragment(DefaultListFragment.this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes both the runtime class name and this class's fixed name, so subclasses are
        // reported together with the base.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.common.DefaultListFragment", container);
        View v = inflater.inflate(getLayoutId(), null);
        initViews(v);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.common.DefaultListFragment");
        return v;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.common.DefaultListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.common.DefaultListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.common.DefaultListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.common.DefaultListFragment");
    }

    /**
     * Reloads nothing itself: with a listener it calls onClosed, and without one it does nothing.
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
