/*
 * Shows activity shared by the account's friends as a paged list. Each row opens a web page, a
 * book detail or the sharer's subscribed data, depending on the row's type and source. loadData
 * builds a page URL and runs it through LoaderManager, and DataLoaderCallbacks fills the shared
 * list and updates the footer, tip and spinner views. An account listener is registered in
 * onActivityCreated and removed in onDestroy, and on login or cancel it reloads from page 1.
 */
package com.elnoren.mobile.attention.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.document.Book;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.attention.model.SharedDataList;
import com.elnoren.mobile.resource.ui.HisSubscripeDataFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.account.LoginCallback;
import com.elnoren.study.account.model.Account;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.launch.FragmentIntents;

import java.util.ArrayList;
import java.util.List;

public class SharedDataFragment extends AttentionBaseFragment implements View.OnClickListener {

    public static final int PAGE_SIZE = 20;
    /**
     * loadData and onLoadFinished destroy the loader under this id, so each request gets a new
     * loader.
     */
    public static final int LOADER_ID = 65432;
    /**
     * onActivityResult reacts to this code only when the result is RESULT_OK.
     */
    public static final int REQUEST_LOGIN = 52377;

    public List<SharedData> list;
    public SharedDataAdapter adapter;
    public Button myFriendButton;
    /**
     * Last page reported by the server. onLoadFinished writes it, and loadData reads it to work
     * out the next page.
     */
    public int page = 1;
    public int pageCount = 0;

    /**
     * When a login with this code returns OK, onActivityResult opens the detail for the row held
     * here. The detail launch in openDetail sets it back to null.
     */
    public SharedData pendingData;

    /**
     * After a login or a cancel, the rows are dropped first so the reload starts again at
     * page 1.
     */
    public LoginCallback accountListener = new AccountChangeAdapter() {
        @Override
        public void onSuccess() {
            list.clear();
            adapter.notifyDataSetChanged();
            loadData();
        }

        @Override
        public void onCancel() {
            list.clear();
            adapter.notifyDataSetChanged();
            loadData();
        }
    };

    public static SharedDataFragment newInstance(boolean showTitle) {
        SharedDataFragment fragment = new SharedDataFragment();
        Bundle args = new Bundle();
        args.putBoolean("isShowTitle", showTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initExtra() {
        list = new ArrayList<>();
        adapter = new SharedDataAdapter(activity, list);
        // A tap on the data part of a row opens the sharer's subscribed-data screen, passing the
        // uid and puid as strings and the user name.
        adapter.setListener(new SharedDataAdapter.SharedDataClickListener() {
            @Override
            public void onDataClick(SharedData sharedData) {
                Intent intent = new Intent(activity, HisSubscripeDataFragment.class);
                intent.putExtra("uid", sharedData.getUid() + "");
                intent.putExtra("puid", sharedData.getPuid() + "");
                intent.putExtra("name", sharedData.getUname());
                FragmentIntents.startFragmentActivity(getContext(), intent);
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void initSubViews(View view) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // An id of -1 is taken as a row with no entry in the list, and any other id is
                // used directly as the index into list.
                if (id == -1) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                SharedData sharedData = list.get((int) id);
                // The type codes are compared as strings. Two of them open the web page with
                // client tool 2, one opens the book detail, and all other types do nothing.
                if (StringUtils3.isEqual(sharedData.getType() + "", "100000001") || StringUtils3.isEqual(sharedData.getType() + "", "100000006")) {
                    // 使用客户端tool
                    openWebPage(sharedData, 2);
                } else if (StringUtils3.isEqual(sharedData.getType() + "", "100000004")) {
                    openDetail(sharedData);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        boolean showTitle = false;
        if (getArguments() != null) {
            showTitle = getArguments().getBoolean("isShowTitle");
        }
        if (showTitle) {
            titleBarView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.focus_friendAction);
        } else {
            titleBarView.setVisibility(View.GONE);
        }

        if (showTitle) {
            myFriendButton = view.findViewById(R.id.btnMyFriend);
            myFriendButton.setVisibility(View.VISIBLE);
            // The button is shown, but its click handler does nothing except the instrumentation
            // enter and exit calls.
            myFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @Override
    public void loadData() {
        // initLoader hands back an existing loader under the same id and ignores the new
        // arguments, so the old loader is destroyed first to make the new page URL take effect.
        loaderManager.destroyLoader(LOADER_ID);
        Bundle bundle = new Bundle();
        // As in the other paged lists, a load with rows present and no refresh asks for this.page
        // + 1. With page 2 already loaded it requests page 3. Otherwise it starts at page 1.
        int page = 1;
        if (list != null && !list.isEmpty() && !refreshing) {
            page = this.page + 1;
        }
        // The URL is built from the signed-in account, so the account manager must already return
        // an account here.
        Account account = AccountManager.getInstance().getAccount();
        bundle.putString("url", ApiUrls.dataActivityUrl(account.getUid(), account.getPuid(), page, PAGE_SIZE));
        if (page == 1 && !refreshing) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        noListTipView.setVisibility(View.GONE);
        loaderManager.initLoader(LOADER_ID, bundle, new DataLoaderCallbacks());
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the removal in onDestroy, so the listener never outlives the fragment.
        AccountManager.getInstance().addAccountListener(this, accountListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            if (pendingData != null) {
                openDetail(pendingData);
            }
        }
    }

    @Override
    public void onDestroy() {
        AccountManager.getInstance().removeAccountListener(accountListener);
        super.onDestroy();
    }

    /**
     * 打开数据详情页
     */
    public final void openDetail(SharedData sharedData) {
        int source = sharedData.getSource();
        // Sources 0 and 2 first require a login and then a bound account at level 1. Only after
        // both checks pass does the detail screen open, with type 6 and the row's detail URL.
        if (source == 0 || source == 2) {
            AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {
                @Override
                public void run() {
                    AccountManager.getInstance().loginIfNotBound(1, SharedDataFragment.this, new LoginAction() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 6);
                            bundle.putString("detailUrl", sharedData.getInterfdetailurl());
                            Intent intent = new Intent(activity, BookDetailActivity.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            pendingData = null;
                        }
                    });
                }
            });
        } else if (Book.isFromShuCheng(source)) {
            Intent intent = new Intent(activity, OpdsBookDetailActivity.class);
            intent.putExtra(OpdsBookDetailActivity.EXTRA_BOOK_UID, sharedData.getBookuid());
            activity.startActivity(intent);
        }
    }

    public final void openWebPage(SharedData sharedData, int userTool) {
        Intent it;
        // Mode 2 picks the common viewer, and any other value picks the standard viewer activity.
        // The same value is also passed on as the client-tool setting.
        if (userTool == 2) { // 使用本地toole
            it = new Intent(activity, WebAppCommonViewer.class);
        } else {
            it = new Intent(activity, WebAppViewerActivity.class);
        }
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(userTool);
        String url = sharedData.getInterfdetailurl();
        params.setUrl(url);
        params.setTitle(sharedData.getTitle());
        it.putExtra("webViewerParams", params);
        activity.startActivity(it);
    }

    public class DataLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<SharedDataList>> {

        public DataLoaderCallbacks() {
        }

        @Override
        public Loader<TData<SharedDataList>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<>(activity, args, SharedDataList.class);
        }

        @Override
        public void onLoadFinished(Loader<TData<SharedDataList>> loader, TData<SharedDataList> data) {
            // Destroying the loader once its result arrives means a later initLoader under this id
            // builds a new request instead of handing back this cached result.
            loaderManager.destroyLoader(LOADER_ID);
            if (data != null) {
                if (data.getResult() == 1) {
                    // On refresh the old rows are dropped without a notify. The notify after the
                    // new rows are added redraws the list, but if the new page is empty the
                    // adapter is not notified.
                    if (refreshing) {
                        list.clear();
                    }
                    if (data.getData() != null) {
                        pageCount = data.getData().getPageCount();
                        page = data.getData().getPage();
                        if (data.getData().getList() != null && !data.getData().getList().isEmpty()) {
                            list.addAll(data.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                    if (page >= pageCount) {
                        footer.setEndState(getString(R.string.list_end));
                    } else {
                        footer.showNormalState();
                    }
                    // Unlike the error path, the empty tip only gets text when the server sends a
                    // message; otherwise it keeps the layout's own text.
                    if (list == null || list.isEmpty()) {
                        noListTipView.setVisibility(View.VISIBLE);
                        if (!StringUtils3.isEmpty(data.getMsg())) {
                            ((TextView) noListTipView.findViewById(R.id.tv_no_data_tip)).setText(data.getMsg());
                        }
                    }
                } else {
                    footer.showNormalState();
                    if (list == null || list.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                    }
                    String errorMsg = data.getErrorMsg();
                    if (StringUtils3.isEmpty(errorMsg)) {
                        errorMsg = activity.getString(com.gartetor.R.string.exception_data_get_error);
                    }
                    CxToast.makeText(activity, errorMsg).show();
                }
            }
            // These steps run on every outcome, including a null result, so the loading view, the
            // load-more footer and the pull-to-refresh state are always cleared.
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
            listView.hideLoadingFooter();
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
                refreshing = false;
            }
        }

        /**
         * The rows were copied into list in onLoadFinished, so nothing here refers to the loader's
         * data.
         */
        @Override
        public void onLoaderReset(Loader<TData<SharedDataList>> loader) {
        }
    }
}
