/*
 * Paged list of groups hidden from the activity feed, where each row can undo the hiding. The base
 * loader fragment fetches pages from buildUrl into dataList, and a row's cancel callback runs
 * shieldGroup. shieldGroup starts a one-off loader under LOADER_ID2, and its ShieldLoaderCallbacks
 * drop the group from dataList when the server answers with result 1. Tapping a row opens that
 * group.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.DataListLoaderFragment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class DynamicShieldingGroupFragment extends DataListLoaderFragment<Group> implements GroupShieldAdapter.GroupShieldListener, AdapterView.OnItemClickListener {
    /**
     * Id of the single-request loader; it is destroyed before each request and after each answer,
     * because initLoader would otherwise reuse an existing loader with old arguments and
     * callbacks.
     */
    public static final int LOADER_ID2 = 6;


    @Override
    public void onCancelShield(Group group) {
        if (group == null) {
            return;
        }
        shieldGroup(group);
    }

    @Override
    public BaseAdapter createAdapter() {
        GroupShieldAdapter adapter = new GroupShieldAdapter(dataList, activity);
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public Class<Group> getItemClass() {
        return Group.class;
    }

    @Override
    public String buildUrl(int pageNo, int pageSize) {
        return ApiUrls.hideActivityCirclesUrl(activity, pageNo, pageSize, 100);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noDataTip.setTipText("暂无被屏蔽小组");
        // hideEmptyView only hides titleBar; it runs here and again after every load through
        // onDataLoaded.
        hideEmptyView();
        listView.setOnItemClickListener(this);
    }

    public final void hideEmptyView() {
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        if (position >= 0 && position <= dataList.size()) {
            // The item is read through the list view rather than from dataList.
            Group curGroup = (Group) listView.getItemAtPosition(position);
            GroupUtils.openGroupById(activity, curGroup.getId(), curGroup.getBbsid(), curGroup.getName());
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDataLoaded() {
        hideEmptyView();
    }

    public final void shieldGroup(Group group) {
        try {
            loaderManager.destroyLoader(LOADER_ID2);
            loadingView.setVisibility(View.VISIBLE);
            // The group id is a string parsed as an int; a non-numeric id throws into the catch
            // below, which hides the spinner and shows the failure toast.
            String url = ApiUrls.showCircleActivityUrl(Integer.parseInt(group.getId()), AccountManager.getInstance().getAccount().getUid(), 1);
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_ID2, args, new ShieldLoaderCallbacks(group));
        } catch (Exception e) {
            e.printStackTrace();
            loadingView.setVisibility(View.GONE);
            CxToast.makeText(activity, "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试").show();
        }
    }

    public class ShieldLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        /**
         * The group this request is for; it is removed from dataList on success.
         */
        public Group group;

        public ShieldLoaderCallbacks(Group group) {
            this.group = group;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_ID2:
                    return new DepDataLoader<>(activity, args, String.class);
            }
            // Any other id gets no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // Destroyed first so the next shieldGroup call starts a fresh loader; the spinner is
            // hidden whatever the result.
            loaderManager.destroyLoader(LOADER_ID2);
            loadingView.setVisibility(View.GONE);

            if (data.getResult() == 1) {
                // Removal relies on Group equality against the object the adapter reported.
                dataList.remove(group);
                adapter.notifyDataSetChanged();
            } else {
                String errorMsg = data.getErrorMsg();
                // Falls back to a fixed message when the server sends none.
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试";
                }
                CxToast.makeText(activity, errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }
}
