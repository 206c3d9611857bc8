/*
 * Coordinates flower data: a shared instance checks whether both kind records exist, loads
 * sub-flower data for a resource list through SubFlowerLoader and relays the outcome to a
 * SubFlowerCallback, and stores user flowers in the shared UserFlowerCache under uid and puid
 * keys.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.mobile.resource.FlowerDataList;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.contacts.FlowerKey;

import java.util.List;

import flower.standard.FlowerStandardDao;
import task.TaskCallback;

/**
 * 表态管理器
 */

public class FlowerManager {
    // 子表态
    public static final int KIND_SUB_FLOWER = 1;
    // 用户表态
    public static final int KIND_USER_FLOWER = 2;

    public static FlowerManager instance;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static FlowerManager getInstance() {
        if (instance == null) {
            synchronized (FlowerManager.class) {
                instance = new FlowerManager();
            }
        }
        return instance;
    }

    /**
     * Passes both kind constants to the DAO's typesExist and returns its answer unchanged.
     */
    public boolean hasPermission(Context mContext) {
        FlowerStandardDao flowerStandardDao = FlowerStandardDao.getInstance(mContext);
        return flowerStandardDao.typesExist(KIND_SUB_FLOWER, KIND_USER_FLOWER);
    }

    public synchronized void registerListener(Context mContext, FlowerStateListener listener) {

    }

    /**
     * Null or empty resources return at once and no callback fires at all, so callers must not
     * wait for one in that case.
     */
    public void loadSubFlowers(Context mContext, LifecycleOwner owner, String categoryName, List<Resource> resources, final SubFlowerCallback callback) {
        if (resources == null || resources.isEmpty())
            return;
        // Only the application context reaches the loader, so the load does not keep the caller's
        // own context referenced.
        Context context = mContext.getApplicationContext();
        SubFlowerLoader loader = new SubFlowerLoader(context);
        loader.setResources(resources);
        loader.loadSubFlowerData(owner, categoryName, new TaskCallback<FlowerDataList<SubFlowerData>>() {
            @Override
            public void onComplete(FlowerDataList<SubFlowerData> resultData) {
                if (resultData != null) {
                    // A result code of 1 means success; a null result never
                    // reaches the callback.
                    if (resultData.getResult() == 1) {
                        if (callback != null) {
                            callback.onSuccess(resultData.getData());
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(resultData.getErrorMsg());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable tr) {
                if (callback != null) {
                    // Throwable.getMessage may be null, so onFailure can receive null here.
                    callback.onFailure(tr.getMessage());
                }

            }
        });
    }

    public void loadUserFlowers(Context context, String curPuid, String puids, UserFlowerCallback listener) {
    }

    public void observeUserFlowers(LifecycleOwner owner, String curPuid, String puids, UserFlowerCallback listener) {

    }

    /**
     * A null list is ignored; each entry is put under a FlowerKey of its uid and puid, so entries
     * sharing that pair go under the same key.
     */
    public final void cacheUserFlowers(List<UserFlower> userFlowers) {
        if (userFlowers == null) return;
        for (UserFlower data : userFlowers) {
            FlowerKey key = new FlowerKey(data.getUid(), data.getPuid());
            UserFlowerCache.getSharedCache().put(key, data);
        }
    }

    public interface FlowerStateListener {
        void onProgress(int progress);

        void onFinished();
    }

    /**
     * Outcome of loadSubFlowers: the data list when the result code is 1, otherwise the result's
     * error message or the thrown error's message.
     */
    public interface SubFlowerCallback {
        void onSuccess(List<SubFlowerData> datas);

        void onFailure(String errorMessage);
    }

    public interface UserFlowerCallback {
        void onSuccess(List<UserFlower> flowers);

        void onFailure(String errorMessage);
    }
}
