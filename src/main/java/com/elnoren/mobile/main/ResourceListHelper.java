/*
 * Loads the user's resources from the ResourceManager singleton and passes them to an
 * OnDataReadyListener. startObserving calls loadUserResources, and resourceListener copies the
 * delivered list into resources. If that list is empty and loadFailed is still false, it calls
 * refreshResources. When the sync reports success or failure, resourceCallback sets loadFailed and
 * loads again, so a second empty list is passed on as is.
 */
package com.elnoren.mobile.main;

import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.List;

public class ResourceListHelper {
    public Context context;
    public  OnDataReadyListener<Resource> readyListener;
    public List<Resource> resources = new ArrayList<>();
    public boolean loadFailed = false;
    public boolean loading = false;

    public ResourceManager.RefreshListener resourceCallback = new ResourceManager.RefreshListener() {
        @Override
        public void onRefreshStart() {

        }

        @Override
        public void onRefreshSuccess() {
            loadFailed = true;
            observeResources();
        }

        @Override
        public void onRefreshFailed() {
            loadFailed = true;
            observeResources();
        }
    };

    public ResourceManager.UserResourcesListener resourceListener;

    public ResourceListHelper(final OnDataReadyListener onResourceReadyListener, Context context) {
        this.context = context;
        this.readyListener = onResourceReadyListener;
        ResourceManager.getInstance().addRefreshListener(resourceCallback);
        resourceListener = new ResourceManager.UserResourcesListener() {

            @Override
            public void onPrepared() {
            }

            @Override
            public void onLoaded(Context context, List<Resource> availableResources, Account account) {
                // The block synchronizes on the MyAndFriendsSubDataFragment class object, so it
                // excludes any other code that locks that same class.
                synchronized (MyAndFriendsSubDataFragment.class) {
                    loading = false;
                    resources.clear();
                    resources.addAll(availableResources);
                    if(resources.isEmpty() && !loadFailed){
                        refreshResources();
                    }
                    readyListener.onDataReady(resources);
                }
            }

        };
    }

    public void startObserving(){
        // loading is cleared only when resourceListener delivers a list.
        if(loading){
            return;
        }
        loading = true;
        observeResources();
    }

    public final void observeResources() {
        ResourceManager.getInstance().loadUserResources(context, resourceListener);
    }

    public final void refreshResources() {
        ResourceManager.getInstance().addRefreshListener(resourceCallback);
        ResourceManager.getInstance().syncResources(context);
    }

    /**
     * Only resourceCallback is removed, since resourceListener is passed per call to
     * loadUserResources and has no registration here.
     */
    public void stopObserving(){
        ResourceManager.getInstance().removeRefreshListener(resourceCallback);
    }
}
