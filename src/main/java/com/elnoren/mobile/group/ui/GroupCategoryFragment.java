/*
 * Lists group categories fetched from the server and lets the user open a search screen or open
 * one category's groups. onCreateView inflates the layout and calls initViews, which binds the
 * views and creates the category list that the adapter wraps. Only then does loadCategories run,
 * because it uses the loading view, list and adapter set up there. The loader callback refills
 * that same list in place and refreshes the adapter. A tap on an item or on the search bar starts
 * another activity with extras built from the fragment's state, and the lifecycle overrides wrap
 * the superclass calls in tracing hooks.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.group.GroupCate;
import com.elnoren.mobile.group.GroupCategory;
import com.elnoren.mobile.group.GroupCategoryLoader;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TList;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import task.TaskCallback;

@NBSInstrumented
public class GroupCategoryFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Owned by this fragment and shared by reference with adapter; the callback refills it in
     * place, so the adapter sees the changes after notifyDataSetChanged.
     */
    public List<GroupCategory> categories;
    public GroupCategoryAdapter adapter;

    public TextView titleView;
    public Button backButton;
    public ListView listView;
    public View loadingView;
    public View searchView;

    /**
     * Sent to the search screen as the "isPublic" extra; starts at 0.
     */
    public int publicFlag = 0;
    public NBSTraceUnit _nbs_trace;

    /**
     * Static accessors that the anonymous loader callback uses to reach the fragment's fields.
     */
    public static List getCategories(GroupCategoryFragment fragment) {
        return fragment.categories;
    }

    public static GroupCategoryAdapter getAdapter(GroupCategoryFragment fragment) {
        return fragment.adapter;
    }

    public static View getLoadingView(GroupCategoryFragment fragment) {
        return fragment.loadingView;
    }

    public static GroupCategoryFragment newInstance(Bundle args) {
        GroupCategoryFragment fragment = new GroupCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the spinner, builds the category URL from the current account's uid (the other two
     * arguments null) and loads asynchronously; both callback paths hide the spinner again.
     */
    public final void loadCategories() {
        loadingView.setVisibility(View.VISIBLE);
        GroupCategoryLoader groupCategoryLoader = new GroupCategoryLoader(getActivity());
        String uid = AccountManager.getInstance().getAccount().getUid();
        String url = ApiUrls.getGroupCategoryUrl(uid, null, null);
        groupCategoryLoader.loadCategories(this, url, new TaskCallback<TData<TList<GroupCategory>>>() {
            @Override
            public void onError(Throwable throwable) {
                // Shows a failure toast.
                CxToast.makeText(getActivity(), "加载失败，请稍后重试").show();
                getLoadingView(GroupCategoryFragment.this).setVisibility(View.GONE);
            }

            @Override
            public void onComplete(TData<TList<GroupCategory>> data) {
                if (data != null) {
                    // Only a result code of 1 counts as success; any other code toasts the
                    // server's error message when it is non-empty.
                    if (data.getResult() == 1) {
                        if (data.getData() != null) {
                            List<GroupCategory> categories = data.getData().getList();
                            // Clears before adding, so a reload replaces the list instead of
                            // appending duplicates.
                            getCategories(GroupCategoryFragment.this).clear();
                            getCategories(GroupCategoryFragment.this).addAll(categories);
                            getAdapter(GroupCategoryFragment.this).notifyDataSetChanged();
                        } else {
                            // Success with no payload: tells the user there is no data yet and
                            // keeps the existing list.
                            CxToast.makeText(getActivity(), "目前还没有数据噢").show();
                        }
                    } else {
                        String errorMsg = data.getErrorMsg();
                        if (!StringUtils3.isEmpty(errorMsg)) {
                            CxToast.makeText(getActivity(), errorMsg).show();
                        }
                    }
                }
                // Reached for a null response as well, so the spinner is hidden after every
                // response that gets this far.
                getLoadingView(GroupCategoryFragment.this).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Must run before loadCategories. With no arguments the top bar is shown; with arguments, a
     * missing "isShowTopBar" key reads as false under Bundle's default and hides the bar.
     */
    public final void initViews(View view) {
        boolean isShowTopBar = true;
        if (getArguments() != null) {
            isShowTopBar = getArguments().getBoolean("isShowTopBar");
        }
        View topBar = view.findViewById(R.id.topBar);
        if (isShowTopBar) {
            topBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.GONE);
        }

        titleView = (TextView) view.findViewById(R.id.tvTitle);
        backButton = (Button) view.findViewById(R.id.btnBack);
        listView = (ListView) view.findViewById(R.id.lvContent);
        loadingView = view.findViewById(R.id.pbContentWait);

        View doneButton = view.findViewById(R.id.btnDone);
        // This screen hides the layout's Done button.
        doneButton.setVisibility(View.GONE);

        // A new list and adapter are made on each view creation, so a recreated view starts empty
        // until the next load finishes.
        categories = new ArrayList<>();
        adapter = new GroupCategoryAdapter(getActivity(), categories);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        titleView.setText("小组");
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        searchView = view.findViewById(R.id.ll_search);
        searchView.setVisibility(View.VISIBLE);
        searchView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The back button is compared by reference and the search bar by equals; both are fields
        // set in initViews.
        if (v == backButton) {
            getActivity().onBackPressed();
        } else if (v.equals(searchView)) {
            //跳到搜索页
            Intent intent = new Intent(getActivity(), SearchGroupActivity.class);
            intent.putExtra("isPublic", publicFlag);
            startActivity(intent);
            // Fades the search screen in, paired with an empty exit animation for this screen.
            getActivity().overridePendingTransition(android.R.anim.fade_in, com.elnoren.android.res.R.anim.cx_empty);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the superclass work is included.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.ui.GroupCategoryFragment", container);
        // Inflated without a parent; views are bound and loading starts before the view is
        // returned.
        View rootView = inflater.inflate(R.layout.fragment_group_category, null);
        initViews(rootView);
        loadCategories();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.GroupCategoryFragment");
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The position indexes categories directly because the adapter's rows come from that same
        // list.
        GroupCategory category = categories.get(position);

        //组装Cate对象，用于查找小组
        GroupCate cate = new GroupCate();
        cate.setCateName(category.getName());
        cate.setIspublic(0);

        Intent intent = new Intent(getActivity(), ContainerFragmentActivity.class);
        // ContainerFragmentActivity learns which fragment to host from the "class" extra.
        intent.putExtra("class", FindGroupsFragment.class.getName());
        Bundle data = new Bundle();
        data.putSerializable("cate", cate);
        data.putString("categoryId", "" + category.getId());
        intent.putExtra("data", data);
        startActivity(intent);
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * These lifecycle hooks report fragment state to the tracing session around each superclass
     * call.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.ui.GroupCategoryFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.ui.GroupCategoryFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.GroupCategoryFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.GroupCategoryFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
