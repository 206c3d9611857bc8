/*
 * Lets the user reorder a list of conversations by dragging and saves the new order when the title
 * bar's right button is pressed. onAttach takes the list from the arguments and gets the manager,
 * onCreateView finds the title bar and list view, and onActivityCreated wires the adapter,
 * optional header, drop listener and buttons. Each drop moves one entry within conversations and
 * redraws the rows, and saveAndFinish passes the reordered list to resetTops. The callback order
 * matters: conversations must be set in onAttach and listView in onCreateView before
 * onActivityCreated uses them.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationTopManager;
import com.elnoren.mobile.common.TitleBarView;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

@NBSInstrumented
public class ConversationTopSortFragment extends BaseFragment implements View.OnClickListener, DragSortListView.DropListener {

    public TitleBarView titleBar;
    public DragSortListView listView;
    public List<ConversationInfo> conversations;
    public ConversationAdapter adapter;
    public ConversationTopManager conversationManager;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the right button saves; clicks on any other view fall through with no effect.
        if (v == titleBar.rightButton) {
            saveAndFinish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void drop(int from, int to) {
        // Removing first and then inserting at the target moves a single entry. For example, [A,
        // B, C] with drop(0, 2) becomes [B, C] and then [B, C, A]. notifyDataSetChanged then
        // redraws the rows in the new order.
        ConversationInfo o = conversations.remove(from);
        conversations.add(to, o);
        adapter.notifyDataSetChanged();
    }

    public final void saveAndFinish() {
        // Saves the list as it stands after all drops. getActivity() must still return the host
        // activity, because finish() is called on it directly.
        conversationManager.resetTops(conversations);
        getActivity().finish();
    }

    public final void initView(View root) {
        titleBar = (TitleBarView) AndroidUtil.findChildView(root, R.id.viewTitleBar);
        listView = (DragSortListView) AndroidUtil.findChildView(root, R.id.listView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built from the list taken from the arguments in onAttach, so it must run
        // after onAttach.
        adapter = new ConversationSortAdapter(getActivity(), conversations);
        // The header is added only when dragging is enabled, and before setAdapter, which older
        // ListView versions require for header views.
        if (listView.isDragEnabled()) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_editor_top_group_header, null);
            listView.addHeaderView(view);
        }
        listView.setAdapter(adapter);
        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(R.string.sort_resource);
        listView.setDropListener(this);
        titleBar.rightButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setText(R.string.ok);
        titleBar.rightButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reads the list passed under listSortConversation. getArguments() must not be null, and a
        // missing key leaves conversations null.
        conversations = getArguments().getParcelableArrayList("listSortConversation");
        conversationManager = ConversationTopManager.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ConversationTopSortFragment", container);
        // Inflated without a parent, so the layout's root parameters are not resolved against
        // container.
        View rootView = inflater.inflate(R.layout.fragment_conversation_top_sort, null);

        initView(rootView);

        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ConversationTopSortFragment");
        return rootView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ConversationTopSortFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ConversationTopSortFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ConversationTopSortFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ConversationTopSortFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
