/*
 * Shows a placeholder page whose title comes from the "title" argument, with the done button
 * hidden, and reports each lifecycle step to the NBS instrumentation around the superclass calls.
 * onCreateView reuses the view that getView() returns when one exists; otherwise it inflates the
 * layout, hides the button and fills the title through showTitle. Before the view is returned, it
 * is detached from any earlier parent so the framework can attach it again.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.core.DefaultFragment;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class DevelopingFragment extends DefaultFragment {
    public TextView titleView;
    /**
     * Trace unit for the NBS instrumentation; the code in this class never reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the superclass setup falls inside the traced
        // span.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.main.ui.DevelopingFragment", container);
        // A non-null result keeps the layout, button state and title from the first creation, and
        // showTitle is not called again.
        View view = getView();
        if (view == null) {
            // A null root means the inflated view has no parent yet, and the root element's
            // layout_ attributes are not resolved against a container.
            view = inflater.inflate(R.layout.developing, null);
            findViewIn(view, R.id.btnDone).setVisibility(View.GONE);
            titleView = findViewIn(view, R.id.tvTitle);
            showTitle();
        }

        // A reused view can still sit in the container of an earlier view creation, and Android
        // refuses to add a view that already has a parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.main.ui.DevelopingFragment");
        return view;
    }

    @Override
    public void onPause() {

        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.main.ui.DevelopingFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.main.ui.DevelopingFragment");
    }

    @Override
    public void onStart() {

        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.main.ui.DevelopingFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.main.ui.DevelopingFragment");
    }

    /**
     * Needs titleView, so it is only valid after onCreateView has bound it. With no arguments
     * bundle the layout's own text stays; a bundle without "title" yields null, which TextView
     * shows as empty text.
     */
    public void showTitle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString("title");
            titleView.setText(title);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
