package com.elnoren.mobile.resource.home;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.main.OnDataReadyListener;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the online groups for the home search: asks the server for the first page of groups
 * matching a keyword (the same request GroupOnLineFragment pages through), hands them to the
 * listener, and keeps the server's total count for the "more groups" row.
 */
public class CataAdapter implements DataLoader.OnCompleteListener {
    public static final int LOADER_ID = 0x6a31;
    public static final int PAGE_SIZE = 3;

    public Context context;
    public LoaderManager loaderManager;
    public OnDataReadyListener<Group> listener;
    public int count;

    public CataAdapter(Context context, LoaderManager loaderManager, OnDataReadyListener<Group> listener) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.listener = listener;
    }

    public void search(String keyword) {
        loaderManager.destroyLoader(LOADER_ID);
        // The fixed 2 is the same search kind GroupOnLineFragment passes.
        String apiUrl = ApiUrls.getCircleListUrl(AccountManager.getInstance().getAccount().getUid(),
                AccountManager.getInstance().getAccount().getFid(), keyword, 2, 1, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaderManager.initLoader(LOADER_ID, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
                DataLoader loader = new DataLoader(context, args);
                loader.setOnCompleteListener(CataAdapter.this);
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                loaderManager.destroyLoader(loader.getId());
                List<Group> groups = new ArrayList<>();
                count = 0;
                if (result.getStatus() == 1 && result.getData() != null) {
                    ListData<Group> data = (ListData<Group>) result.getData();
                    count = data.getAllCount();
                    groups.addAll(data.getList());
                }
                listener.onDataReady(groups);
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    /** The number of groups the server found for the last keyword. */
    public int getCount() {
        return count;
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }
        DataParser.parseList(context, result, Group.class);
    }
}
