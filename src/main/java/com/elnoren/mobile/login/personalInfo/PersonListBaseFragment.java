/*
 * Base fragment for a scrolling list of people or groups with a load-more footer, a loading
 * overlay and join or leave actions for groups. onAttach obtains the host activity and the view
 * model, then onCreateView runs initView and initFooter to bind the list, and onViewCreated
 * enables the footer so the first load starts. Subclasses fill in the empty hooks: initExtra,
 * onLoadMore, onGroupAdded and onGroupRefreshed. Joining either opens a join dialog or requests
 * through the view model. Leaving requests through the view model. Both request paths toggle
 * loadingView, then pass the SimpleData result to a private handler that shows a toast and calls a
 * subclass hook.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.error.ErrorMessages;
import app.net2.Resource2;
import app.util4.CommonUtils2;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.JoinGroupWithDialogHelper;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.login.viewmodel.UserAboutViewModel;
import com.gartetor.loader.SimpleData;
import com.gartetor.to.TData;
import com.gartetor.ui.RecycleViewDivider;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 人员信息列表基类
 */
@NBSInstrumented
public class PersonListBaseFragment extends BaseFragment implements View.OnClickListener {

    public TextView emptyTipView;
    public TextView titleView;

    public Button backButton;

    public RecyclerView listView;
    /**
     * Nothing in this class assigns this field, yet initFooter calls addFooterView on it, so it
     * must be non-null before initFooter runs; initExtra is the hook called just before that
     * point.
     */
    public HeaderAndFooterViewRecyclerAdapter adapter;

    /**
     * Overlay shown while a group request is in flight and hidden again on success or error.
     */
    public View loadingView;

    public View rootView;

    /**
     * Set in onAttach, before initView needs it as the context for the divider drawable.
     */
    public Activity activity;

    public ListFooter footer;

    public UserAboutViewModel viewModel;

    public NBSTraceUnit traceUnit;

    /**
     * Wraps the group as a Parcelable under the key "group" and shows the join dialog helper. Only
     * the success and failure callbacks react. The others are left empty.
     */
    public void applyToJoinGroup(final Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        JoinGroupWithDialogHelper helper = JoinGroupWithDialogHelper.newInstance(bundle);
        helper.setRequestListener(new JoinGroupWithDialogHelper.RequestListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onJoinSuccess(Group group, String msg) {
                // Setting check to 0 and redrawing the list makes a later joinOrApplyGroup on this
                // group take the direct request path instead of reopening this dialog.
                group.setCheck(0);
                adapter.notifyDataSetChanged();
                if (CommonUtils2.isBlank(msg)) {
                    msg = "您的申请已发送成功";
                }
                CxToast.makeText(getActivity(), msg).show();
            }

            @Override
            public void onJoinFailed(String failedMessage) {
                if (CommonUtils2.isBlank(failedMessage)) {
                    failedMessage = "请求发送失败";
                }
                CxToast.makeText(getActivity(), failedMessage).show();
            }

            @Override
            public void onJoinResult(TData<String> result) {
            }

        });
        helper.show(getFragmentManager(), "tag");

    }


    /**
     * Called by the footer when it asks for more items; empty here, so paging only happens in
     * subclasses that override it.
     */
    public void onLoadMore() {
    }

    /**
     * Runs from onViewCreated, so the first loadMore fires only once the view and footer exist.
     */
    public void enableFooterLoad() {
        footer.setLoadEnable(true);
        footer.loadMore();
    }


    /***
     * 处理保存结果
     */
    private void onSaveResult(SimpleData result, Group group) {
        String message;
        if (result.getResult() == 1) {
            GroupManager.getInstance(getContext()).removeGroup(getContext(), group);
            onGroupAdded(group);
            message = result.getMsg();
        } else {
            message = result.getErrorMsg();
        }
        CxToast.makeText(getContext(), message).show();
    }

    /**
     * 群组刷新后的回调，由子类实现
     */
    public void onGroupRefreshed(Group group) {

    }

    /***
     * 处理加入群组结果
     */
    private void onRefreshResult(SimpleData result, Group group) {
        String message;
        if (result.getResult() == 1) {
            GroupManager.getInstance(getContext()).loadGroupsFromServer(getContext(), GroupManager.LoadMode.REFRESH);
            onGroupRefreshed(group);
            message = result.getMsg();
        } else {
            message = result.getErrorMsg();
        }
        CxToast.makeText(getContext(), message).show();
    }

    /**
     * initExtra runs first so subclasses can prepare the adapter. The footer starts with loading
     * disabled until enableFooterLoad, and the adapter is set on the list only after the footer
     * has been added.
     */
    private void initFooter() {
        initExtra();
        footer = new ListFooter(getActivity());
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                PersonListBaseFragment.this.onLoadMore();
            }
        });
        footer.setLoadEnable(false);
        adapter.addFooterView(footer);
        listView.setAdapter(adapter);
    }

    public void initExtra() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        viewModel = new ViewModelProvider(this).get(UserAboutViewModel.class);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == backButton) {
            activity.finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The tracing calls in this and the later lifecycle overrides wrap each super call so the
        // timing covers the framework work; the wrapping order should be kept.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }


    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.login.personalInfo.PersonListBaseFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.login.personalInfo.PersonListBaseFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.login.personalInfo.PersonListBaseFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.login.personalInfo.PersonListBaseFragment");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableFooterLoad();

    }



    public void onGroupAdded(Group group) {

    }

    /***
     * 退出群组
     */
    public void leaveGroup(final Group group) {

        // The observer reacts to loading, success and error states. Success routes to onSaveResult
        // through handleSaveResult. Error shows a message derived from the throwable.
        viewModel.fetchCircleInfo(group).observe(this, new Observer<Resource2<SimpleData>>() {
            @Override
            public void onChanged(@Nullable Resource2<SimpleData> response) {
                if (response.isLoading()) {
                    // A transparent background leaves the list visible under the loading overlay.
                    loadingView.setBackgroundColor(Color.TRANSPARENT);
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleSaveResult(response.data,group);
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                    CxToast.makeText(getContext(), ErrorMessages.getMessage(response.throwable)).show();
                }
            }
        });

    }

    /**
     * 申请或加入群组
     */
    public void joinOrApplyGroup(final Group group) {
        // A check value of 1 means joining needs an application, so the dialog path is taken and
        // no direct request is made.
        if (group.getIsCheck() == 1) {
            applyToJoinGroup(group);
            return;
        }

        viewModel.fetchBbsData(group).observe(this, new Observer<Resource2<SimpleData>>() {
            @Override
            public void onChanged(@Nullable Resource2<SimpleData> response) {
                if (response.isLoading()) {
                    loadingView.setBackgroundColor(Color.TRANSPARENT);
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleRefreshResult(response.data,group);
                } else if (response.isError()) {

                    loadingView.setVisibility(View.GONE);
                    CxToast.makeText(getContext(), ErrorMessages.getMessage(response.throwable)).show();
                }
            }
        });

    }


    private void initView(View rootView) {
        backButton = (Button) rootView.findViewById(R.id.btnLeft);
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        loadingView = rootView.findViewById(R.id.viewLoading);
        listView = rootView.findViewById(R.id.rvList);
        emptyTipView = (TextView) rootView.findViewById(R.id.tvNoDataTip);

        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 监听滚动，加载刷新数据
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked only when scrolling stops, so a fling triggers at most one loadMore. For
                // example, with 21 rows including the footer, a last visible position of 20 equals
                // 21 - 1 and starts loading.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 已停止滚动
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    final int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    if (lastCompletelyVisibleItemPosition == layoutManager.getItemCount() - 1) {
                        footer.loadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll step, so footer state is kept in line with how much of the
                // list fits on screen.
                checkLoadMore();
            }
        });
        listView.addItemDecoration(new RecycleViewDivider(
                activity, LinearLayoutManager.HORIZONTAL, 1, ContextCompat.getDrawable(activity, R.drawable.list_divider_line_style_70dp)));

        backButton.setOnClickListener(this);
    }

    /**
     * Only acts when the footer status is 2. It compares the data rows (the adapter count minus
     * footers) with the visible span: 20 rows with one footer and rows 0 to 9 visible gives 20 >
     * 9, so loading is enabled and the end state is shown. Otherwise loading is disabled.
     */
    private void checkLoadMore() {
        if (footer.getStatus() == 2) {
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) listView.getLayoutManager();
            final int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (listView.getAdapter().getItemCount() - adapter.getFooterCount() > lastCompletelyVisibleItemPosition - firstVisibleItemPosition) {
                footer.setLoadEnable(true);
                footer.showEndState();
            } else {
                footer.setLoadEnable(false);
            }
        }
    }

    private void handleSaveResult(SimpleData data, Group group) {
        PersonListBaseFragment.this.onSaveResult(data,group);
    }


    private void handleRefreshResult(SimpleData data, Group group) {
        PersonListBaseFragment.this.onRefreshResult(data,group);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.login.personalInfo.PersonListBaseFragment", container);
        // Inflated with a null parent, so layout params from the container are not applied.
        // rootView is stored before initView so subclasses can reach it.
        View fragmentView = inflater.inflate(R.layout.fragment_personinfo_list, null);
        rootView = fragmentView;
        initView(fragmentView);
        initFooter();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.login.personalInfo.PersonListBaseFragment");
        return fragmentView;
    }
}
