/*
 * Reads cached pages of a dynamic list from DynamicCacheDao on a background job and turns the
 * stored JSON into a TDataDynamicList of DynamicDataInfo. Both read methods share the same steps:
 * look up the cache by type, group id, puids and page, parse it with Gson, and replace a null data
 * object or list with empty ones. For type 1 page 1 with a non-empty list, they also attach
 * recommend data from a second cache entry, and delete that entry if it fails to parse.
 * observeDynamicList hands the result back through a new LiveData, while loadDynamicList passes it
 * to a caller's callback. cacheDynamicList writes a page back, and newParameterizedType builds the
 * generic Type the parsers need.
 */
package com.elnoren.mobile.note.manager;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.note.DataDynamicListLoader;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.dao.DynamicCacheDao;
import com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew;
import com.gartetor.to.TDynamicList;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import app.content.GsonHolder;
import app.json.JsonUtils;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class DynamicListManager extends BaseManager {

    /**
     * Created lazily by the synchronized getInstance, so only one manager and one DAO reference
     * exist per process.
     */
    private static DynamicListManager instance;
    private DynamicCacheDao noteCacheDao;

    private DynamicListManager(Context mContext) {
        super(mContext);
        noteCacheDao = DynamicCacheDao.getInstance(mContext);
    }

    public static synchronized DynamicListManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the singleton does not keep a caller's Activity
            // or other short-lived context alive.
            instance = new DynamicListManager(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * Returns the LiveData at once and fills it later. Each call makes a new LiveData and a new
     * job, so observers of an earlier call get nothing from this one. If the job fails, onError
     * ignores it and the LiveData is never set.
     */
    public LiveData<TDataDynamicList<DynamicDataInfo>> observeDynamicList(LifecycleOwner owner,
                                                                          final int type,
                                                                          final String groupId,
                                                                          final String puids,
                                                                          final int page) {
        final MutableLiveData<TDataDynamicList<DynamicDataInfo>> data = new MutableLiveData<>();
        // enqueueWithLifecycle ties delivery of the result to the given owner.
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<TDataDynamicList<DynamicDataInfo>>() {
                    @Override
                    public TDataDynamicList<DynamicDataInfo> doInBackground() {
                        String cacheString;
                        // The cache key has four parts: type, groupId, puids and page. An empty or
                        // null string means nothing is cached, and the method returns null.
                        cacheString = noteCacheDao.getCacheContent(type, groupId, puids, page);
                        if (!TextUtils.isEmpty(cacheString)) {
                            // Gson needs the full generic Type here. With the raw class alone, it
                            // could not know that the list elements are DynamicDataInfo.
                            Type dataType = DataDynamicListLoader.type(TDataDynamicList.class, DynamicDataInfo.class);
                            TDataDynamicList<DynamicDataInfo> d = GsonHolder.gson().fromJson(cacheString, dataType);
                            // These two null checks let later code, and callers, use
                            // getData().getList() without checking for null again.
                            if (d.getData() == null) {
                                d.setData(new TDynamicList<>());
                            }
                            if (d.getData().getList() == null) {
                                d.getData().setList(new ArrayList<>());
                            }
                            // Only the first page of type 1 gets recommend data, and only when the
                            // cached list is not empty.
                            if (type == 1 && page == 1) {
                                if (!d.getData().getList().isEmpty()) {
                                    // 首次加载缓存结果，需要加载分享接口的缓存数据
                                    String shareCacheString;
                                    // The recommend cache is stored under
                                    // ShareDynamicListFragmentNew.REQUEST_CODE as its type and
                                    // RECOMMEND_GROUP_ID_KEY as its group id, with the same puids
                                    // and page as the main list.
                                    shareCacheString = noteCacheDao
                                            .getCacheContent(ShareDynamicListFragmentNew.REQUEST_CODE,
                                                    ShareDynamicListFragmentNew.RECOMMEND_GROUP_ID_KEY,
                                                    puids, page);
                                    if (!TextUtils.isEmpty(shareCacheString)) {
                                        TDynamicRecommendData recommendData = null;
                                        // This local named type hides the int type parameter for
                                        // the rest of the block; the int was already checked
                                        // above.
                                        ParameterizedType type = newParameterizedType(
                                                TDynamicRecommendData.class, DynamicRecommend.class);
                                        try {
                                            recommendData = JsonUtils.fromJsonType(shareCacheString, type);
                                        } catch (JsonSyntaxException e) {
                                            e.printStackTrace();
                                            // If the recommend entry fails to parse, it is deleted
                                            // so later reads do not fail on it again. The main
                                            // list is still returned, just without recommend data.
                                            noteCacheDao
                                                    .deleteByTypeAndPage(ShareDynamicListFragmentNew.REQUEST_CODE,
                                                            ShareDynamicListFragmentNew.RECOMMEND_GROUP_ID_KEY,
                                                            puids, page);
                                        }
                                        if (null != recommendData) {
                                            d.settDynamicRecommendData(recommendData);
                                        }
                                    }
                                }
                            }
                            return d;
                        }
                        return null;
                    }
                }).enqueueWithLifecycle(owner, new TaskCallback<TDataDynamicList<DynamicDataInfo>>() {
                    @Override
                    public void onComplete(TDataDynamicList<DynamicDataInfo> list) {
                        // A null result, meaning no cache, is turned into an empty object, so
                        // observers always get a value when the job completes.
                        if (list == null) {
                            list = new TDataDynamicList<>();
                        }
                        // postValue can be called from any thread; LiveData delivers the value on
                        // the main thread.
                        data.postValue(list);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // ignore
                    }
                });
        return data;
    }

    /**
     * Does the same cache read as observeDynamicList, but as a retry job. It passes the raw result
     * to jobCallback, so the callback gets null when nothing is cached. jobCallback may be null,
     * and then the result is dropped.
     */
    public void loadDynamicList(LifecycleOwner owner,
                                final int type,
                                final String groupId,
                                final String puids,
                                final int page,
                                final TaskCallback<TDataDynamicList<DynamicDataInfo>> jobCallback) {
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<TDataDynamicList<DynamicDataInfo>>() {
                    @Override
                    public TDataDynamicList<DynamicDataInfo> doInBackground() {
                        String cacheString;
                        cacheString = noteCacheDao.getCacheContent(type, groupId, puids, page);
                        if (!TextUtils.isEmpty(cacheString)) {
                            Type dataType = DataDynamicListLoader.type(TDataDynamicList.class, DynamicDataInfo.class);
                            TDataDynamicList<DynamicDataInfo> d = GsonHolder.gson().fromJson(cacheString, dataType);
                            if (d.getData() == null) {
                                d.setData(new TDynamicList<>());
                            }
                            if (d.getData().getList() == null) {
                                d.getData().setList(new ArrayList<>());
                            }
                            if (type == 1 && page == 1) {
                                if (!d.getData().getList().isEmpty()) {
                                    // 首次加载缓存结果，需要加载分享接口的缓存数据
                                    String shareCacheString;
                                    shareCacheString = noteCacheDao
                                            .getCacheContent(ShareDynamicListFragmentNew.REQUEST_CODE,
                                                    ShareDynamicListFragmentNew.RECOMMEND_GROUP_ID_KEY,
                                                    puids, page);
                                    if (!TextUtils.isEmpty(shareCacheString)) {
                                        TDynamicRecommendData recommendData = null;
                                        ParameterizedType type = newParameterizedType(
                                                TDynamicRecommendData.class, DynamicRecommend.class);
                                        try {
                                            recommendData = JsonUtils.fromJsonType(shareCacheString, type);
                                        } catch (JsonSyntaxException e) {
                                            e.printStackTrace();
                                            noteCacheDao
                                                    .deleteByTypeAndPage(ShareDynamicListFragmentNew.REQUEST_CODE,
                                                            ShareDynamicListFragmentNew.RECOMMEND_GROUP_ID_KEY,
                                                            puids, page);
                                        }
                                        if (null != recommendData) {
                                            d.settDynamicRecommendData(recommendData);
                                        }
                                    }
                                }
                            }
                            return d;
                        }
                        return null;
                    }
                }).enqueueWithLifecycle(owner, new TaskCallback<TDataDynamicList<DynamicDataInfo>>() {
                    @Override
                    public void onComplete(TDataDynamicList<DynamicDataInfo> list) {
                        // Unlike observeDynamicList, a null list is passed through unchanged here.
                        if (jobCallback != null) {
                            jobCallback.onComplete(list);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors reach the caller here, while observeDynamicList drops them.
                        if (jobCallback != null) {
                            jobCallback.onError(throwable);
                        }
                    }
                });
    }

    /**
     * The parameter order here is type, groupId, page, puids, while getCacheContent takes puids
     * before page. Callers must follow this method's order.
     */
    public void cacheDynamicList(int type, String groupId, int page, String puids, String text) {
        noteCacheDao.replaceCache(type, groupId, page, puids, text);
    }

    /**
     * Describes a generic type for Gson and JsonUtils. For example,
     * newParameterizedType(TDynamicRecommendData.class, DynamicRecommend.class) describes
     * TDynamicRecommendData<DynamicRecommend>. It has no owner type, and it returns the argument
     * array itself, not a copy.
     */
    public static ParameterizedType newParameterizedType(final Class rawClass, final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawClass;
            }
        };
    }
}
