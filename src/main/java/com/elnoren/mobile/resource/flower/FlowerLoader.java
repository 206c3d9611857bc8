/*
 * Holds an in-memory list of UserFlower objects, looks one up by puid, and works out which puids
 * in a request are not yet in that list. fetchMissingFlowers scans the puids on a new thread, then
 * posts the resulting id list through handler to onPuidsResolved, which calls the listener's
 * onNothingToLoad when that list is null or empty. handler is built with the no-argument
 * constructor, so it binds to the Looper of the thread that creates the loader, and construction
 * must happen on a thread that has one, normally the main thread.
 */
package com.elnoren.mobile.resource.flower;

import android.app.Activity;
import android.os.Handler;

import androidx.lifecycle.LifecycleOwner;
import androidx.loader.app.LoaderManager;

import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class FlowerLoader {

    public interface FlowerLoadListener {
        void onNothingToLoad();
    }

    public Activity activity;
    public LoaderManager loaderManager;
    public Handler handler = new Handler();
    public List<UserFlower> flowers = new ArrayList<>();

    public FlowerLoadListener loadListener;

    public FlowerLoader(Activity activity, LoaderManager loaderManager) {
        this.activity = activity;
        this.loaderManager = loaderManager;
    }

    /**
     * Returns null when StringUtils3.isEmpty rejects the puid or when no flower matches; if
     * several flowers share a puid, the first one in the list wins.
     */
    public UserFlower findFlower(String puid) {
        if (StringUtils3.isEmpty(puid))
            return null;

        for (UserFlower flower: flowers) {
            if (StringUtils3.isEqual(puid, flower.getPuid())) {
                return flower;
            }
        }
        return null;
    }

    public List<UserFlower> getFlowerList() {
        return flowers;
    }

    public final void onPuidsResolved(LifecycleOwner lifecycleOwner, List<String> puids) {
        if (puids == null || puids.isEmpty()) {
            if (loadListener != null)
                loadListener.onNothingToLoad();
        }
    }

    public void fetchMissingFlowers(LifecycleOwner lifecycleOwner, List<String> puids) {
        // 先找出没加载过的
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> idList = new ArrayList<>();
                for (String puid: puids) {
                    if (puid == null) {
                        continue;
                    }

                    List<UserFlower> flowerList = new ArrayList<>();
                    flowerList.addAll(flowers);

                    boolean found = false;
                    for (UserFlower flower: flowerList) {
                        if (StringUtils3.isEqual(puid, flower.getPuid())) {
                            found = true;
                            break;
                        }
                    }
                    // A puid is kept only if no loaded flower has it and it is not already in
                    // idList, so puids [a, null, b, a] with a loaded flower b give [a].
                    if (!found) {
                        boolean exists = false;
                        for (String id: idList) {
                            if (StringUtils3.isEqual(id, puid)) {
                                exists = true;
                                break;
                            }
                        }

                        if (exists) {
                            continue;
                        }
                        idList.add(puid);
                    }
                }

                // 回到UI线程
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPuidsResolved(lifecycleOwner, idList);
                    }
                });
            }
        }).start();
    }

    public void setLoadListener(FlowerLoadListener loadListener) {
        this.loadListener = loadListener;
    }
}
