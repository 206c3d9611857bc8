/*
 * Searches for a person to add by keyword and opens the profile of the match. onQueryChanged
 * stores a non-empty keyword, shows loading and calls doSearch. doSearch checks the network and
 * then asks AddFriendSearchViewModel to search. personData is observed with the view lifecycle
 * owner, and each emission either opens the found person's profile or shows the no-data tip when
 * the value is null, then hides loading. Because the ViewModel also posts null on request failure,
 * a failed search shows up as no data. The reload view runs doSearch again with the stored
 * keyword.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.mine.ProfileIntents;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.listener2.SearchPresenter;
import app.util4.CommonUtils2;

@NBSInstrumented
public class AddFriendSearchFragment extends BaseSearchFragment implements SearchPresenter, View.OnClickListener {
    public AddFriendSearchViewModel viewModel;
    /**
     * The last non-empty keyword. An empty query never overwrites it, so reload and doSearch
     * repeat the previous search.
     */
    public String keyword2;
    public View loadingView;
    public View reloadView;
    public TextView noDataTipView;
    public NBSTraceUnit traceUnit;
    /**
     * Runs on every personData emission. It opens the profile or the no-data tip first, then hides
     * loading in both cases.
     */
    public Observer<ContactPersonInfo> contactObserver=new Observer<ContactPersonInfo>() {
        @Override
        public void onChanged(@Nullable ContactPersonInfo personInfo) {
            openPersonProfile();
            loadingView.setVisibility(View.GONE);
        }
    };

    /**
     * Becomes the reload listener after onLoadError and wraps doSearch in instrumentation enter
     * and exit calls.
     */
    private void onReloadClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        doSearch();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onQueryChanged(String keyword) {
        LogFacade.createWriter().log("updateKeyword.. = " + keyword);
        // An empty keyword is ignored, so loading, the tip and the reload view keep whatever state
        // they had.
        if (!TextUtils.isEmpty(keyword)) {
            loadingView.setVisibility(View.VISIBLE);
            // Clears the tip and reload view left by an earlier result before the new search
            // starts.
            noDataTipView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            keyword2 = keyword;
            doSearch();
        }
    }

    /**
     * Reads the LiveData's current value instead of the observer argument. A null value, which
     * covers both no match and a failed request, leads to the no-data tip.
     */
    public final void openPersonProfile() {
        ContactPersonInfo personInfo = viewModel.getPersonData().getValue();
        if (personInfo != null) {
            noDataTipView.setVisibility(View.GONE);
            ProfileIntents.openProfile(getActivity(), personInfo.getPuid());
        } else {
            onLoadNoData();
        }
    }

    public final void observeResults() {
        // Observing with the view's lifecycle owner removes the observer when the view is
        // destroyed, so a recreated view does not stack observers.
        viewModel.getPersonData().observe(getViewLifecycleOwner(), contactObserver);
    }

    public final void initViews(View parent) {
        loadingView = parent.findViewById(R.id.pbWait);
        reloadView = parent.findViewById(R.id.viewReload);
        noDataTipView = parent.findViewById(R.id.tvNoDataTip);
        // Reload first routes through onClick by view id; onLoadError later replaces this
        // listener.
        reloadView.setOnClickListener(this);
    }

    public final void onLoadError(String error) {
        LogFacade.createWriter().log("onLoadError..");
        reloadView.setVisibility(View.VISIBLE);
        // Replaces the id-based listener with onReloadClick; both paths end in doSearch with the
        // stored keyword.
        reloadView.setOnClickListener(this::onReloadClick);
        // An empty or null error message falls back to a fixed failure text.
        if (TextUtils.isEmpty(error)) {
            error = "加载失败";
        }
        CxToast.makeText(getActivity(), error).show();
    }

    public final void onLoadNoData() {
        LogFacade.createWriter().log("onLoadNoData..");
        noDataTipView.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the last non-empty keyword, so reload repeats the same search; with no network, a
     * toast is shown and loading is hidden.
     */
    public final void doSearch() {
        if (TextUtils.isEmpty(keyword2)) {
            return;
        }
        // Without a network no request is sent, so loading is hidden here because no emission will
        // arrive to hide it.
        boolean isNetworkAvailable = CommonUtils2.isNetworkAvailable(getContext());
        if (!isNetworkAvailable) {
            CxToast.makeText(getContext(), getString(com.gartetor.R.string.message_no_network)).show();
            loadingView.setVisibility(View.GONE);
            return;
        }
        viewModel.search(keyword2);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.viewReload) {
            doSearch();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Scoped to this fragment; onCreateView relies on it being set before observeResults runs.
        viewModel = new ViewModelProvider(this).get(AddFriendSearchViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.chat.ui.AddFriendSearchFragment", container);
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the root XML's layout attributes are not resolved
        // against the container.
        View rootView = inflater.inflate(R.layout.fragment_add_friend_search,null);
        initViews(rootView);
        // Must come after initViews because the observer uses loadingView and noDataTipView.
        observeResults();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.AddFriendSearchFragment");
        return rootView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.AddFriendSearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.AddFriendSearchFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.chat.ui.AddFriendSearchFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.AddFriendSearchFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
