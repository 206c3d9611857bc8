/*
 * Guest version of the main page: a fragment that inflates a plain layout and, once its view
 * exists, fills its fl_container slot with a web viewer fragment for a fixed page. The lifecycle
 * overrides only wrap the superclass calls in instrumentation begin and end calls and add no
 * behaviour of their own.
 */
package com.elnoren.mobile.study.home.mainpage2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MainGuestFragment extends BaseFragment {
    /**
     * Trace handle kept for the instrumentation library; nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Takes no arguments, so the web page it shows is the same for every instance.
     */
    public static MainGuestFragment newInstance() {
        return new MainGuestFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the superclass's create work is included in the
        // trace.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, as a fragment must; the container only supplies layout
        // parameters.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainGuestFragment", container);
        View view = inflater.inflate(R.layout.fragment_guest, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainGuestFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Begin and end marks bracket super.onResume so the instrumentation times exactly the
        // superclass's resume work.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainGuestFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainGuestFragment");

    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainGuestFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainGuestFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A new web fragment is built only when fl_container holds none, so a restored one keeps its page.
        // Replacing rather than adding keeps a single web page when the view is recreated.
        if (getChildFragmentManager().findFragmentById(R.id.fl_container) != null) {
            return;
        }
        // The parameters are set here, before newInstance, because the web fragment receives them
        // only at construction.
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl("https://portal.example/res/know/app/video/index.html");
        webViewerParams.setUseClientTool(0);
        WebAppViewerFragment webFragment = WebAppViewerFragment.newInstance(webViewerParams);
        // commitAllowingStateLoss lets the transaction go through even after state has been saved;
        // in that case the added page may be lost on restore rather than throwing an exception.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_container, webFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint is reported to instrumentation before the superclass applies it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
