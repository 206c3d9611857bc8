/*
 * Single entry point for blacklist and whitelist data: it writes and clears the two Room tables
 * off the main thread, exposes their contents as cached LiveData, and asks the report service for
 * fresh lists. Blacklist writes run on a new thread and report back through LiveData. Whitelist
 * writes are lazy Singles that run only when subscribed. One shared instance comes from
 * getInstance, and every method uses the database singleton taken in the constructor.
 */
package com.elnoren.mobile.study.web.blacklist.persistence;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.gartetor.to.TData;
import com.elnoren.library.data.ListModel;
import com.elnoren.mobile.study.web.blacklist.model.BlacklistEntity;
import com.elnoren.mobile.study.web.blacklist.model.WhitelistEntity;
import com.elnoren.mobile.study.web.blacklist.persistence.db.BlacklistDatabase;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Description : 黑白名单数据的存储与加载入口
 */
public class BlacklistRepository {

    /**
     * Holds the shared instance; volatile so the double-checked lock in getInstance publishes a
     * fully built repository to other threads.
     */
    public static volatile BlacklistRepository INSTANCE;

    public BlacklistDatabase database;
    public MediatorLiveData<List<BlacklistEntity>> blacklistLiveData;
    public MediatorLiveData<List<WhitelistEntity>> whitelistLiveData;

    /**
     * Passes the application context, so the database keeps no reference to a short-lived
     * component.
     */
    public BlacklistRepository(Context context) {
        database = BlacklistDatabase.getInstance(context.getApplicationContext());
    }


    /**
     * Returns null until getInstance has run once; it never creates the repository.
     */
    public static BlacklistRepository peekInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static BlacklistRepository getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BlacklistRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BlacklistRepository(context);
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Inserts on a fresh thread and posts true when done. If the insert throws, the thread ends
     * and the returned LiveData never gets a value.
     */
    public LiveData<Boolean> saveBlacklist(List<BlacklistEntity> entities) {
        MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                database.blacklistDao().insert(entities);
                result.postValue(true);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
        return result;
    }

    /**
     * Nothing runs until the Single is subscribed, and it runs on the subscriber's scheduler, so
     * the caller needs a background one for the DAO call. An exception from insert reaches
     * onError.
     */
    public Single<Boolean> saveWhitelist(List<WhitelistEntity> entities) {
        return Single.fromCallable(new Callable<Boolean>() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public Boolean call() throws Exception {
                NBSRunnableInstrumentation.preRunMethod(this);
                database.whitelistDao().insert(entities);
                NBSRunnableInstrumentation.sufRunMethod(this);
                return true;
            }
        });
    }

    /**
     * Same thread-and-post pattern as saveBlacklist, but deletes every blacklist row.
     */
    public LiveData<Boolean> clearBlacklist() {
        MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                database.blacklistDao().deleteAll();
                result.postValue(true);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
        return result;
    }

    /**
     * Lazy like saveWhitelist; subscribing deletes every whitelist row.
     */
    public Single<Boolean> clearWhitelist() {
        return Single.fromCallable(new Callable<Boolean>() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public Boolean call() throws Exception {
                NBSRunnableInstrumentation.preRunMethod(this);
                database.whitelistDao().deleteAll();
                NBSRunnableInstrumentation.sufRunMethod(this);
                return true;
            }
        });
    }

    /**
     * synchronized makes concurrent first calls build a single mediator. Later calls return it, so
     * every caller shares one stream that re-emits whenever the DAO's LiveData does.
     */
    public synchronized LiveData<List<BlacklistEntity>> getBlacklist() {
        if (blacklistLiveData == null) {
            blacklistLiveData = new MediatorLiveData<>();
            blacklistLiveData.addSource(database.blacklistDao().getAll(), new Observer<List<BlacklistEntity>>() {
                @Override
                public void onChanged(@Nullable List<BlacklistEntity> entities) {
                    // postValue allows delivery from any thread; the source only feeds the
                    // mediator while the mediator has an active observer.
                    blacklistLiveData.postValue(entities);
                }
            });
        }
        return blacklistLiveData;
    }

    public synchronized LiveData<List<WhitelistEntity>> getWhitelist() {
        if (whitelistLiveData == null) {
            whitelistLiveData = new MediatorLiveData<>();
            whitelistLiveData.addSource(database.whitelistDao().getAll(), new Observer<List<WhitelistEntity>>() {
                @Override
                public void onChanged(@Nullable List<WhitelistEntity> entities) {
                    whitelistLiveData.postValue(entities);
                }
            });
        }
        return whitelistLiveData;
    }

    /**
     * Both fetch methods call the same endpoint and differ in the type value sent (0 here, 1 for
     * the whitelist) and the fid filter. Results are returned as they come and are not written to
     * the database.
     */
    public LiveData<Resource2<TData<ListModel<BlacklistEntity>>>> fetchBlacklist(int pageSize) {

        return RetrofitProvider
                .createRetrofitMaybeToken(ReportApi.BASE_URL, true)
                .create(ReportApi.class)
                .getBlacklist(pageSize, 0);
    }

    public LiveData<Resource2<TData<ListModel<WhitelistEntity>>>> fetchWhitelist(int pageSize, String fid) {
        return RetrofitProvider
                .createRetrofitMaybeToken(ReportApi.BASE_URL, true)
                .create(ReportApi.class)
                .getWhitelist(pageSize, 1, fid);
    }


}
