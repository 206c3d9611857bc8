/*
 * Shows a fixed web page in the home activity area by hosting a web viewer as a child fragment.
 * Nothing is loaded when the fragment is created. lazyLoad builds the viewer's parameters, creates
 * the viewer and puts it into the fl_container slot, and onRefreshData later asks that viewer to
 * refresh. The remaining overrides wrap the base lifecycle with instrumentation calls.
 */
package com.elnoren.mobile.study.home.mainpage2.active;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MainPageActiveWebFragment extends MainPageBaseFragment {
    /**
     * Address of the page that lazyLoad opens.
     */
    public static final String ACTIVE_URL = "https://activity.portal.example/res/app/activity/index.html";
    /**
     * Null until lazyLoad runs, which is why onRefreshData checks it.
     */
    public WebAppViewerFragment webFragment;
    public NBSTraceUnit traceUnit;

    public static MainPageActiveWebFragment newInstance() {
        return new MainPageActiveWebFragment();
    }

    /**
     * Each call builds a new viewer and replaces whatever is in the container, so a second call
     * reloads the page from scratch. commitAllowingStateLoss lets the transaction run even after
     * state has been saved, at the risk of the change being lost if that state is restored.
     */
    @Override
    public void lazyLoad() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ACTIVE_URL);
        params.setUseClientTool(0);
        webFragment = WebAppViewerFragment.newInstance(params);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_container, webFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onRefreshData() {
        // Skips the refresh before lazyLoad has run or while the child is not attached; the 1 is
        // passed through to the viewer unchanged.
        if (webFragment != null && webFragment.isAdded()) {
            webFragment.sendRefreshEvent(1);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveWebFragment", container);
        View view = inflater.inflate(R.layout.fragment_main_page_active_web, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveWebFragment");
        return view;
    }

    /**
     * This and the lifecycle overrides below only add instrumentation calls around super.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveWebFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveWebFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveWebFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveWebFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
