/*
 * A home page tab that shows a fixed portal web page inside a child web fragment. The child is
 * created in lazyLoad rather than when the view is created, and refresh requests are passed to it
 * once it is attached. Each lifecycle override wraps its super call with NBS tracing and session
 * hooks.
 */
package com.elnoren.mobile.study.home.mainpage2;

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
public class MainPageFindFragment extends MainPageBaseFragment {

    /**
     * The portal page loaded in the embedded web fragment.
     */
    public static final String HOME_URL = "https://home.portal.example/home/getHomePage?incode=app&v=1";

    public WebAppViewerFragment webFragment;

    public static MainPageFindFragment newInstance() {
        return new MainPageFindFragment();
    }

    /**
     * Each call builds a new web fragment and replaces whatever is in fl_container, the container
     * in the layout this fragment inflates.
     */
    @Override
    public void lazyLoad() {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(HOME_URL);
        webViewerParams.setUseClientTool(0);
        webViewerParams.setCanPull(false);
        webFragment = WebAppViewerFragment.newInstance(webViewerParams);
        // commitAllowingStateLoss lets the swap go through even after the state has been saved,
        // instead of throwing.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, webFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onRefreshData() {
        // Refresh is forwarded only after lazyLoad has attached the child; before that the call is
        // ignored.
        if (this.webFragment != null && webFragment.isAdded()) {
            webFragment.sendRefreshEvent(1);
        }
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the base class's creation work is inside the
        // trace.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The begin and end calls bracket the layout inflation so that only view creation is
        // timed.
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.elnoren.mobile.study.home.mainpage2.MainPageFindFragment", container);
        View root = inflater.inflate(R.layout.fragment_main_page_find_web, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"com.elnoren.mobile.study.home.mainpage2.MainPageFindFragment");
        return root;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The session resume hooks bracket super.onResume.
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.mobile.study.home.mainpage2.MainPageFindFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.mobile.study.home.mainpage2.MainPageFindFragment");
    }

    @Override
    public void onStart() {
        // The session start hooks bracket super.onStart.
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFindFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.mobile.study.home.mainpage2.MainPageFindFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility change is reported to the session before the base class handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
