/*
 * Shows the signed-in account's approval list in a pull-to-refresh list that loads further pages
 * on demand, and opens an item's link in a web viewer. loadPage builds a list URL from the
 * account's fid and puid and starts a DataLoader through the activity's LoaderManager. In the
 * background, ApprovalDataListener marks the raw response as status 1 or 0.
 * ApprovalLoaderCallbacks then parses it with parseApprovalList and either replaces or extends
 * approvalList, depending on page. Clicking an item records selectedPosition and marks it read on
 * the server; when the web viewer returns, reloadSelectedItem refetches that one entry in place.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.MessageManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.json.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 审批助手列表页
 */
@NBSInstrumented
public class ApprovalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Every list request reuses this loader ID, which is why onLoadFinished destroys the loader
     * before the next request.
     */
    public static final int LOADER_ID = 0x8999;
    /**
     * Tags the web viewer launch so that onActivityResult can tell its return apart from other
     * results.
     */
    public static final int REQUEST_CODE_DETAIL = 0x9000;

    public TextView titleView;
    public Button leftButton;

    /**
     * Its item positions are one ahead of approvalList indexes: click position 1 is approvalList
     * index 0.
     */
    public PullToRefreshAndLoadListView listView;
    public ApprovalListAdapter adapter;

    public NBSTraceUnit traceUnit;

    /**
     * Set in onCreateView from the host activity; loadPage and onLoadFinished both depend on it
     * being assigned first.
     */
    public static LoaderManager loaderManager;
    /**
     * The 1-based page last requested; onLoadFinished reads it to decide between replacing the
     * list (page 1) and appending.
     */
    public int page = 1;
    /**
     * An index into approvalList, already shifted down by one from the list view position.
     */
    public int selectedPosition = 0;

    /**
     * This is the same list object the adapter shows, so in-place edits need a notify call to
     * appear.
     */
    public List<ApprovalInfo> approvalList = null;

    public static ApprovalFragment newInstance() {
        ApprovalFragment fragment = new ApprovalFragment();
        return fragment;
    }

    /**
     * Does nothing when the account lacks a fid or puid, so no request is made and the list stays
     * as it was.
     */
    public void loadPage(int page) {
        if (StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getFid())
                || StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid())
        ) {
            return;
        }
        String url = ApprovalApi.buildListUrl(AccountManager.getInstance().getAccount().getFid(),
                AccountManager.getInstance().getAccount().getPuid(), page);
        Bundle params = new Bundle();
        // DataLoader reads the request URL from this "apiUrl" key in the args bundle.
        params.putString("apiUrl", url);
        // If a loader with LOADER_ID still existed, initLoader would reuse it and ignore these new
        // args; onLoadFinished destroys it so that each call starts a fresh request.
        loaderManager.initLoader(LOADER_ID, params, new ApprovalLoaderCallbacks());
    }

    public final void initViews(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        titleView.setText(R.string.message_approval_assistant);

        leftButton = view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        listView = view.findViewById(R.id.lv_approval);

        // This runs after onCreateView has created approvalList, so the adapter wraps a non-null,
        // initially empty list.
        adapter = new ApprovalListAdapter(getContext(), approvalList);
        listView.setAdapter(adapter);

        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                // The pre-increment stores the new page number before the request, so when page 1
                // has loaded, this asks for page 2 and the result is appended.
                loadPage(++page);
            }
        });
        listView.setHasMoreData(true);

        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onLoadFinished clear the old entries rather than
                // append to them.
                page = 1;
                loadPage(page);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                WebViewerParams params = new WebViewerParams();
                // The one-position shift maps the clicked row to its approvalList entry, for
                // example position 3 to index 2.
                params.setUrl(approvalList.get(position - 1).getLinkUrl());
                params.setUseClientTool(1);
                Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivityForResult(intent, REQUEST_CODE_DETAIL);
                // 消息已读清零
                if (!approvalList.get(position - 1).isReadStatus()) {
                    new MessageManager(getContext()).clearUnreadByType(25);
                }
                // Saved so that onActivityResult knows which entry to refetch once the web viewer
                // closes.
                selectedPosition = position - 1;
                // 请求审批信息已读
                ApprovalApi.init(getContext()).markTipRead(AccountManager.getInstance().getAccount().getFid(),
                        AccountManager.getInstance().getAccount().getPuid(), approvalList.get(position - 1).getAprvTypeId(), approvalList.get(position - 1).getAprvId(), new MarkReadCallback() {
                            @Override
                            public void onError(String errorMsg) {
                                CxToast.makeText(getContext(), "").show();
                            }

                            @Override
                            public void onSuccess() {
                                // 标记已读成功
                                approvalList.get(position - 1).setReadStatus(true);
                                // The entry was changed in place, so the adapter has to be told to
                                // redraw.
                                adapter.notifyDataSetChanged();
                            }
                        });
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.mobileoa.approval.ApprovalFragment", container);
        View view = inflater.inflate(R.layout.fragment_oa_approval, null);
        // This must be set before loadPage runs below, which calls initLoader on it.
        loaderManager = getActivity().getSupportLoaderManager();
        approvalList = new ArrayList<ApprovalInfo>();
        initViews(view);
        // The first request uses page, which is 1 on a new fragment.
        loadPage(page);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.mobileoa.approval.ApprovalFragment");
        return view;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == leftButton) {
            getActivity().onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Returns null when the JSON is invalid, success is missing or false, data is empty, or
     * resultList is absent; exceptions are swallowed, so the callers see only null. The data value
     * is read as a string and parsed again, which works whether the server sends a nested object
     * or a JSON string.
     */
    public List<ApprovalInfo> parseApprovalList(String data) {
        List<ApprovalInfo> approvalInfoList = null;
        try {
            JSONObject object = new JSONObject(data);
            if (object.has("success") && object.getBoolean("success")) {
                if (object.has("data") && !StringUtils3.isEmpty(object.getString("data"))) {
                    JSONObject object1 = new JSONObject(object.getString("data"));
                    if (object1.has("resultList")) {
                        // A TypeToken is needed because the element type of a generic List is
                        // erased at runtime.
                        approvalInfoList = JsonUtils.fromJsonType(object1.getString("resultList"), new TypeToken<List<ApprovalInfo>>() {
                        }.getType());
                    }
                }
            }

        } catch (Exception e) {

        }
        return approvalInfoList;
    }

    /**
     * Runs on the loader's background thread and only labels the result; parsing happens later, on
     * the main thread, in onLoadFinished.
     */
    public class ApprovalDataListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            String data = result.getRawData();
            if (!StringUtils3.isEmpty(data)) {
                // Status 1 means a non-empty body, which onLoadFinished then parses; status 0
                // means an empty body.
                result.setStatus(1);
                result.setData(data);
            } else {
                result.setStatus(0);
            }
        }
    }

    public class ApprovalLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The args bundle carries the apiUrl put in by loadPage.
            DataLoader loader = new DataLoader(getContext(), args);
            loader.setOnCompleteListener(new ApprovalDataListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroying the loader here lets the next loadPage with the same ID create a new
            // loader with the new URL.
            loaderManager.destroyLoader(loader.getId());
            if (result.getStatus() == 1) {
                String data = (String) result.getData();
                List<ApprovalInfo> tempList = parseApprovalList(data);
                if (tempList != null && tempList.size() > 0) {
                    // Page 1 comes from the first load or a pull-to-refresh, so it replaces the
                    // list; any later page is appended after the current entries.
                    if (page == 1) {
                        // 清空当前的历史数据
                        approvalList.clear();
                        approvalList.addAll(tempList);
                        adapter.setDatas(approvalList);
                        // This ends the pull-to-refresh spinner when the result came from a
                        // refresh.
                        if (listView.isRefreshing()) {
                            listView.onRefreshComplete();
                        }
                        if (tempList.size() < 10) {
                            listView.setHasMoreData(true);
                            // A first page of fewer than 10 entries also shows the footer tip.
                            listView.updateFooterTip(true, null);
                        } else {
                            listView.setHasMoreData(true);
                        }

                    } else {
                        approvalList.addAll(tempList);
                        adapter.setDatas(approvalList);
                        listView.updateFooterTip(true, null);
                        listView.setHasMoreData(true);
                        listView.updateFooterTip(false, null);
                    }

                } else {
                    // 返回信息为空，设置成无更多数据
                    listView.setHasMoreData(false);
                    // An empty or unparsable page stops further next-page loads until a refresh
                    // runs.
                    listView.updateFooterTip(true, null);
                }
            } else {
                // A status 0 (empty body) result is handled in the same way as an empty page.
                listView.setHasMoreData(false);
                listView.updateFooterTip(true, null);
            }

        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the web viewer launched from an item click triggers a refetch.
        if (requestCode == REQUEST_CODE_DETAIL) {
            // 请求这个选择的项进行加载更新数据
            reloadSelectedItem();
        }
    }

    /**
     * Refetches the entry at selectedPosition, using the account fid and the entry's aprvUserId
     * and aprvId, and swaps the new copy in at the same index. It depends on selectedPosition from
     * the most recent item click.
     */
    public final void reloadSelectedItem() {
        ApprovalInfo approvalInfo = approvalList.get(selectedPosition);
        ApprovalApi.init(getContext())
                .fetchApprovalInfo(AccountManager.getInstance().getAccount().getFid(), approvalInfo.getAprvUserId(), approvalInfo.getAprvId(), new ApprovalCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        // On failure the error is only logged, and the old entry stays in the
                        // list.
                        LogFacade.createWriter().i("aaa", "" + errorMsg);
                    }

                    @Override
                    public void onSuccess(ApprovalInfo approvalInfo) {
                        approvalList.set(selectedPosition, approvalInfo);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Each lifecycle override here forwards to the NBS instrumentation hooks around the super
     * call, and adds no behaviour of its own.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.mobileoa.approval.ApprovalFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.mobileoa.approval.ApprovalFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.mobileoa.approval.ApprovalFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.mobileoa.approval.ApprovalFragment");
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
}
