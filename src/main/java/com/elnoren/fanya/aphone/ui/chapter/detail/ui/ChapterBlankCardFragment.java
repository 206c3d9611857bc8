/*
 * Shows a blank card page that has no data or state: onCreateView only inflates frag_blank_card.
 * Each lifecycle callback (create, view creation, start, resume, pause and visibility hint) also
 * reports to the NBS tracing session, keyed by this class's name. Start, resume and view creation
 * wrap their work in begin/end calls, so the measured span includes the base fragment's own
 * handling.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ChapterBlankCardFragment extends BaseFragment {
    public NBSTraceUnit _nbs_trace;
    public ChapterBlankCardFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the trace also covers the base fragment's
        // creation work.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterBlankCardFragment",container);
        // Inflating with a null root means the layout's root layout_* attributes are not applied.
        // The container is attached later by the fragment manager, which is why the InflateParams
        // lint warning is suppressed.
        View view = inflater.inflate(R.layout.frag_blank_card, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterBlankCardFragment");
        return view;
    }


    @Override
    public void onPause() {
        // Pause is reported before super.onPause, while the fragment is still in its resumed
        // state.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume is bracketed by begin and end calls around super.onResume so the session can time
        // the base class's resume work.
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterBlankCardFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterBlankCardFragment");
    }

    @Override
    public void onStart() {
        // Start is reported with this instance before super.onStart; the matching end call follows
        // it.
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterBlankCardFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterBlankCardFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint goes to the session first, then to the base fragment, so the session
        // sees every visibility change.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
