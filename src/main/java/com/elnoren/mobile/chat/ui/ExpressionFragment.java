/*
 * Shows a two-tab expression picker: a container holding one of two child fragments, with two tab
 * views that switch between them and mark the selected one. onCreateView finds the tabs,
 * onActivityCreated builds both children with the callback stored by setItemClickListener, and
 * onClick swaps the child and the tab colours. The lifecycle overrides wrap the base calls in NBS
 * tracing calls.
 */
package com.elnoren.mobile.chat.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ExpressionFragment extends BaseFragment implements View.OnClickListener
{

    /**
     * Both tab views are assigned only in onCreateView, so onActivityCreated and onClick depend on
     * that having run first.
     */
    public View smileTab;
    public View bigSmileTab;
    public SmileFragment smileFragment;
    public ElnoRenSmileFragment elnoRenSmileFragment;
    /**
     * Handed to the child fragments once, in onActivityCreated, so a later change here does not
     * reach them.
     */
    public ChatExpressionCallback itemClickListener;
    public NBSTraceUnit traceUnit;

    /**
     * Call this before onActivityCreated; otherwise the children receive whatever value the field
     * held at that point.
     */
    public void setItemClickListener(ChatExpressionCallback itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Each tab keeps a single child instance, and it is reused on every switch.
        smileFragment = new SmileFragment();
        elnoRenSmileFragment = new ElnoRenSmileFragment();
        smileFragment.setItemClickListener(itemClickListener);
        elnoRenSmileFragment.setItemClickListener(itemClickListener);
        // Opens on the small-smile tab. commitAllowingStateLoss does not throw if state has
        // already been saved, but the change may then be lost on restore.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_container, smileFragment)
                .commitAllowingStateLoss();
        smileTab.setBackgroundColor(getResources().getColor(R.color.chat_expression));
        bigSmileTab.setBackgroundColor(Color.WHITE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState)
    {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ExpressionFragment", container);
        // With a null parent, the root layout's own layout attributes are not applied against the
        // container.
        View view = inflater.inflate(R.layout.fra_expression, null);
        bigSmileTab = view.findViewById(R.id.rlBigSmile);
        smileTab = view.findViewById(R.id.rlSmile);
        smileTab.setOnClickListener(this);
        bigSmileTab.setOnClickListener(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ExpressionFragment");
        return view;
    }

    @Override
    public void onClick(View v)
    {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Tabs are matched by reference, so a click from any other view only passes through the
        // instrumentation calls.
        if (v == smileTab)
        {
            smileTab.setBackgroundColor(getResources().getColor(R.color.chat_expression));
            bigSmileTab.setBackgroundColor(Color.WHITE);
            // Replacing rather than adding keeps exactly one child in fl_container.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, smileFragment)
                    .commitAllowingStateLoss();
        }
        else if (v == bigSmileTab)
        {
            bigSmileTab.setBackgroundColor(getResources().getColor(R.color.chat_expression));
            smileTab.setBackgroundColor(Color.WHITE);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, elnoRenSmileFragment)
                    .commitAllowingStateLoss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Tracing starts before the base onCreate, so the base work falls inside the trace.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public void onPause()
    {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // The begin and end calls bracket super.onResume so its time is measured.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ExpressionFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ExpressionFragment");
    }

    @Override
    public void onStart()
    {
        // Start is reported before the base onStart and closed after it, matching the resume
        // pattern.
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.chat.ui.ExpressionFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.ExpressionFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
