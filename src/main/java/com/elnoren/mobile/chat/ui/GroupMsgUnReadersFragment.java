package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.MsgRemindAuthManager;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.launch.FragmentIntents;

@NBSInstrumented
public class GroupMsgUnReadersFragment extends BaseFragment {
    public TextView remindText;
    public NBSTraceUnit traceUnit;

    // Static access helpers used by the anonymous listeners
    public static void onRemindClicked(GroupMsgUnReadersFragment fragment) {
        fragment.openRemindPage();
    }

    public static TextView getRemindText(GroupMsgUnReadersFragment fragment) {
        return fragment.remindText;
    }

    public final void openRemindPage() {
        Intent i = new Intent(getContext(), GroupMsgUnReadersRemindFragment.class);
        i.putExtras(getArguments());
        FragmentIntents.startFragmentActivity(getContext(), i);
    }

    public void updateRemindVisibility(final int visibility) {
        MsgRemindAuthManager messageAuthManager = MsgRemindAuthManager.getInstance(getContext());
        messageAuthManager.loadAuthInfo().observe(this, new Observer<NoticeSendAuthInfo>() {
            @Override
            public void onChanged(@Nullable NoticeSendAuthInfo sendAuthInfo) {
                LogFacade.createWriter().defaultLogger().write("visibilityRemindBtn onChanged");
                if (sendAuthInfo != null && sendAuthInfo.isShowRemindSet()) {
                    remindText.setVisibility(visibility);
                } else {
                    remindText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Fragment f = new GroupMsgReadersFragment();
        Bundle args = getArguments();
        f.setArguments(args);
        getChildFragmentManager().beginTransaction().add(R.id.fra_main, f).commitAllowingStateLoss();

        remindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                GroupMsgUnReadersFragment.onRemindClicked(GroupMsgUnReadersFragment.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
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
                "com.elnoren.mobile.chat.ui.GroupMsgUnReadersFragment", container);
        View v = inflater.inflate(R.layout.fragment_group_msg_unreaders, null);
        remindText = (TextView) v.findViewById(R.id.tv_remind);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.chat.ui.GroupMsgUnReadersFragment");
        return v;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.chat.ui.GroupMsgUnReadersFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.chat.ui.GroupMsgUnReadersFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.chat.ui.GroupMsgUnReadersFragment",
                this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.chat.ui.GroupMsgUnReadersFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
