/*
 * Hosts a web viewer as a child fragment that loads a fixed video page, and lets the host page ask
 * it to refresh. lazyLoad creates the viewer and puts it into the fl_container view. After that,
 * onRefreshData can forward refresh events to it. Before lazyLoad runs, the viewer field is null
 * and a refresh does nothing. The lifecycle overrides only wrap the inherited callbacks in tracing
 * calls, keeping each super call between its begin and end markers.
 */
package com.elnoren.mobile.study.home.mainpage2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MainPageVideoWebFragment extends MainPageBaseFragment {
    public static final String VIDEO_PAGE_URL = "https://video.example/res/know/app/video/index.html";

    public NBSTraceUnit traceUnit;

    public static MainPageVideoWebFragment newInstance() {
        return new MainPageVideoWebFragment();
    }

    /**
     * Null until lazyLoad runs. Each later lazyLoad call replaces it with a new viewer, and the
     * replace transaction takes the old one out of the container.
     */
    public WebAppViewerFragment webAppFragment;

    @Override
    public void lazyLoad() {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(VIDEO_PAGE_URL);
        webViewerParams.setUseClientTool(0);
        webAppFragment = WebAppViewerFragment.newInstance(webViewerParams);
        // The child fragment manager ties the viewer's lifecycle to this fragment.
        // commitAllowingStateLoss lets the commit go through even after state has been saved,
        // instead of throwing.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_container, webAppFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onRefreshData() {
        Fragment fragment = webAppFragment;
        // isAdded keeps the event from reaching a viewer that exists but is not attached.
        if (fragment != null && fragment.isAdded()) {
            webAppFragment.sendRefreshEvent(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the traced span also covers the inherited
        // creation work.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageVideoWebFragment",container);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v= inflater.inflate(R.layout.fragment_main_page_video_web, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageVideoWebFragment");
        return  v;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageVideoWebFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageVideoWebFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageVideoWebFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageVideoWebFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
