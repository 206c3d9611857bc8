/*
 * Searches groups by keyword in pages and shows them in a list with a load-more footer, and lets
 * the user join or open a group. onCreateView binds the views and starts the first
 * LOADER_ID_SEARCH request; each DataLoader hands its raw result to onCompleteInBackground for
 * parsing, then GroupLoaderCallbacks.onLoadFinished hides the loading view, destroys the loader
 * and routes the result to handleSearchResult or handleJoinResult. groups is the list the adapter
 * shows and grows by one page per search result, while totalCount from the server decides when the
 * footer shows its end state. openGroup either opens the review dialog or sends a direct join
 * request under LOADER_ID_JOIN.
 */
package com.elnoren.mobile.resource.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ChildFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.JoinGroupWithDialogHelper;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class GroupOnLineFragment extends ChildFragment implements DataLoader.OnCompleteListener, AdapterView.OnItemClickListener {
    /**
     * Used both as the page size sent to the server and as the divisor that turns the loaded count
     * into the next page number.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Footer status value that onScroll treats as "loading".
     */
    public static final int LOADING_STATUS = 2;
    public static final int LOADER_ID_SEARCH = 34912;
    public static final int LOADER_ID_JOIN = 34913;
    public static final int LOADER_ID_OTHER = 34914;
    /**
     * Set from the "keyword" argument in onAttach and replaced, trimmed, by search.
     */
    public String keyword = "";

    public GroupSearchAdapter adapter;

    public View containerView;
    public SwipeListView listView;
    public ListFooter footer;
    public View loadingView;
    public View fooLoadingView;
    public View reloadView;
    public TextView emptyTipView;
    /**
     * Total match count reported by the last successful search response; load-more only requests
     * another page while this exceeds groups.size().
     */
    public int totalCount;
    /**
     * The same list instance is passed to the adapter, so appending or clearing it changes what
     * the list shows after notifyDataSetChanged.
     */
    public List<Group> groups = new ArrayList<>();

    public static GroupOnLineFragment newInstance(Bundle bundle) {
        GroupOnLineFragment f = new GroupOnLineFragment();
        f.setArguments(bundle);
        return f;
    }

    public GroupSearchAdapter.GroupClickListener joinListener = new GroupSearchAdapter.GroupClickListener() {
        @Override
        public void onGroupClick(Group g) {
            openGroup(g);
        }
    };

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance with a bundle.
        keyword = getArguments().getString("keyword");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.resource.home.GroupOnLineFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_online_group_list, container, false);
        initView(rootView);
        // initView must run first because requestGroupPage shows loadingView.
        requestGroupPage();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.resource.home.GroupOnLineFragment");
        return rootView;
    }

    public final void initView(View rootView) {
        containerView = rootView.findViewById(R.id.container);

        listView = (SwipeListView) rootView.findViewById(R.id.lv_group);
        listView.setSwipeEnabled(false);
        listView.setOnItemClickListener(this);
        footer = new ListFooter(activity);
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With totalCount 45 and 40 groups loaded, another page is requested; with 45
                // loaded, the footer switches to its end state instead.
                if (totalCount > groups.size()) {
                    requestGroupPage();
                } else {
                    footer.showEndState();
                }
            }
        });
        // Load-more starts off and is turned on only when a scroll stops at the bottom of the
        // list.
        footer.setLoadEnable(false);
        listView.addFooterView(footer);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so this fires when the last row, the footer, is
                // visible after scrolling stops.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    footer.setLoadEnable(true);
                    footer.loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the footer reports loading, a list taller than the screen gets an enabled
                // footer in its end state, and a list that fits on screen has load-more turned
                // off.
                if (footer.getStatus() == LOADING_STATUS) {
                    if (totalItemCount > visibleItemCount) {
                        footer.setLoadEnable(true);
                        footer.showEndState();
                    } else
                        footer.setLoadEnable(false);
                }
            }
        });

        adapter = new GroupSearchAdapter(activity, groups);
        adapter.setKeyword(keyword);
        listView.setAdapter(adapter);
        adapter.setClickListener(joinListener);
        loadingView = rootView.findViewById(R.id.loading);
        fooLoadingView = rootView.findViewById(R.id.foo_loading);
        reloadView = rootView.findViewById(R.id.reload);
        emptyTipView = (TextView) rootView.findViewById(R.id.tv_no_data_tip);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.resource.home.GroupOnLineFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.resource.home.GroupOnLineFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.resource.home.GroupOnLineFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.resource.home.GroupOnLineFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 需要审核的群弹出申请对话框，否则直接请求加入。
     */
    public final void openGroup(Group group) {
        // An isCheck of 1 marks a group that needs approval, which goes through the dialog; any
        // other value sends the join request at once.
        if (group.getIsCheck() == 1) {
            showJoinDialog(group);
        } else {
            // initLoader reuses an existing loader with the same id and ignores new args, so the
            // old join loader is destroyed first to make the new URL take effect.
            getLoaderManager().destroyLoader(LOADER_ID_JOIN);
            Bundle args = new Bundle();
            String extension = "";
            if (!TextUtils.isEmpty(group.getBbsid()))
                extension = group.getBbsid();
            String apiUrl = ApiUrls.getJoinCircleUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), extension);
            args.putString("apiUrl", apiUrl);
            // The callbacks keep the group so that handleJoinResult knows which group the response
            // belongs to.
            getLoaderManager().initLoader(LOADER_ID_JOIN, args, new GroupLoaderCallbacks(group));
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public final void showJoinDialog(Group group) {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        JoinGroupWithDialogHelper joinGroupWithDialogHelper = JoinGroupWithDialogHelper.newInstance(args);
        joinGroupWithDialogHelper.setRequestListener(new JoinGroupWithDialogHelper.RequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onJoinResult(TData<String> result) {

            }

            @Override
            public void onJoinSuccess(Group group, String message) {
                // After the application is sent, the group's check value is set to 0 and the list
                // redrawn; an empty message from the helper is replaced with a default text.
                group.setCheck(0);
                adapter.notifyDataSetChanged();
                if (StringUtils3.isEmpty(message)) {
                    message = "您的申请已发送成功";
                }
                CxToast.makeText(activity, message).show();
            }

            @Override
            public void onJoinFailed(String failedMessage) {
                if (StringUtils3.isEmpty(failedMessage)) {
                    failedMessage = "请求发送失败";
                }
                CxToast.makeText(activity, failedMessage).show();
            }

            @Override
            public void onCancel() {

            }
        });
        joinGroupWithDialogHelper.show(getFragmentManager(), "JoinGroupDilog");
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        // Responses with empty raw data are left unparsed, and ids other than search and join are
        // ignored.
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }

        switch (id) {
            case LOADER_ID_SEARCH:
                parseGroupList(context, result);
                break;
            case LOADER_ID_JOIN:
                // 加入的结果
                parseJoinStatus(context, id, result);
                break;
        }
    }

    public final void openGroupDetail(Group group) {
        GroupUtils.openTopicList(getActivity(), group);
    }

    public final void parseJoinStatus(Context context, int id, Result result) {
        // 先解析数据
        DataParser.parseResultStatus(context, result);
    }

    public final void handleJoinResult(Result result, Group g) {
        // A status of 1 means the join worked: GroupManager reloads the groups from the server,
        // and if a group with g's id is in the loaded list the join flags are set on g itself. The
        // toast is shown with the server message whatever the status.
        if (result.getStatus() == 1) {
            GroupManager.getInstance(activity).loadGroupsFromServer(activity, GroupManager.LoadMode.REFRESH);
            for (Group group : groups) {
                if (StringUtils3.isEqual(group.getId(), g.getId())) {
                    g.setIsFolder(-65425);
                    g.setStatus_join(1);
                    // Creates a GroupAuth when missing so that setQuit does not hit a null.
                    if (g.getGroupAuth() == null) {
                        g.setGroupAuth(new GroupAuth());
                    }
                    g.getGroupAuth().setQuit(1);
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }

        CxToast.makeText(activity, result.getMessage()).show();
    }

    /**
     * 解析群列表内容
     */
    public final void parseGroupList(Context context, Result result) {
        DataParser.parseList(context, result, Group.class);
    }

    public void search(String keywordNew) {
        // keywordNew must not be null because trim is called on it.
        keyword = keywordNew.trim();
        // Clearing the list also resets the next page number to 1, since requestGroupPage derives
        // it from groups.size().
        groups.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // The request needs the fragment's LoaderManager and views, so it is only started while
        // the fragment is added.
        if (isAdded())
            requestGroupPage();

        if (adapter != null)
            adapter.setKeyword(keyword);
    }

    public final void requestGroupPage() {
        // The earlier search loader is destroyed so that initLoader builds a new one with this
        // page's URL instead of reusing the old one.
        getLoaderManager().destroyLoader(LOADER_ID_SEARCH);
        // 0 groups gives page 1, 20 gives page 2, 40 gives page 3.
        int page = groups.size() / PAGE_SIZE + 1;
        String apiUrl = ApiUrls.getCircleListUrl(AccountManager.getInstance().getAccount().getUid(), AccountManager.getInstance().getAccount().getFid(), keyword, 2, page, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_ID_SEARCH, args, new GroupLoaderCallbacks(null));
        loadingView.setVisibility(View.VISIBLE);
    }


    public final void onLoaderResult(int id, Result result, Group g) {
        switch (id) {
            case LOADER_ID_SEARCH:
                handleSearchResult(result);
                break;
            case LOADER_ID_JOIN:
                handleJoinResult(result, g);
                break;
        }
    }

    public final void handleSearchResult(Result result) {
        footer.showNormalState();
        if (result.getStatus() == 1) {
            // The cast relies on parseGroupList having parsed this result into a ListData of
            // Group.
            ListData<Group> data = (ListData<Group>) result.getData();
            totalCount = data.getAllCount();
            List<Group> groupList = new ArrayList<>();
            List<Group> list = data.getList();
            groupList.addAll(list);
            groups.addAll(list);

            // With totalCount 45, the third page brings the list to 45, so the footer switches to
            // its end state.
            if (groups.size() >= totalCount) {
                footer.showEndState();
            }

            adapter.notifyDataSetChanged();
            if (groups.isEmpty()) {
                emptyTipView.setText("没有找到检索内容，换个关键词试试吧");
                emptyTipView.setVisibility(View.VISIBLE);
            } else {
                emptyTipView.setVisibility(View.GONE);
            }
        } else {
            // After a failed request, an empty list shows the no-result tip and turns load-more
            // off; a non-empty list keeps its rows and shows the end state if all groups are
            // loaded.
            if (groups.isEmpty()) {
                emptyTipView.setText("没有找到检索内容，换个关键词试试吧");
                emptyTipView.setVisibility(View.VISIBLE);
                footer.setLoadEnable(false);
            } else {
                emptyTipView.setVisibility(View.GONE);

                if (groups.size() >= totalCount) {
                    footer.showEndState();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Group group = (Group) parent.getItemAtPosition(position);
        // Groups already joined, or with an isCheck other than 1, open their topic list; the rest
        // open the join dialog. Both branches close the instrumentation entry opened above.
        if (group.getStatus_join() == 1 || group.getIsCheck() != 1) {
            openGroupDetail(group);
            NBSActionInstrumentation.onItemClickExit();
        } else {
            showJoinDialog(group);
            NBSActionInstrumentation.onItemClickExit();
        }
    }

    /**
     * Inner, non-static callbacks so they can reach the fragment's views and methods; group is
     * null for search requests and holds the target group for join requests.
     */
    public final class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public Group group;

        public GroupLoaderCallbacks(Group group) {
            this.group = group;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            // The loader gets the bundle that carries "apiUrl", and the fragment is set as its
            // completion listener so onCompleteInBackground parses the result.
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(GroupOnLineFragment.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // 去掉loading view
            loadingView.setVisibility(View.GONE);
            // Destroying the loader once its result arrives keeps the same result from being
            // delivered again and lets the next initLoader with this id start a new request; the
            // id is still read from the loader afterwards to route the result.
            getLoaderManager().destroyLoader(loader.getId());
            onLoaderResult(loader.getId(), result, group);
        }


        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }
}
