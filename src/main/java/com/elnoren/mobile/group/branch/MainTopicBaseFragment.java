/*
 * Runs the onLazyLoad hook once both the view exists and the user-visible hint is true, whichever
 * becomes true last triggering it. dataLoaded blocks repeats. onDestroyView clears both flags, so
 * a recreated view loads again, and setDataLoaded(false) forces a reload on the next trigger.
 */
package com.elnoren.mobile.group.branch;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.app.BaseFragment;

public class MainTopicBaseFragment extends BaseFragment {

    public boolean viewCreated;
    public boolean dataLoaded;

    public MainTopicBaseFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        dataLoaded = false;
    }

    // Loads data once, when the view exists and the fragment is visible to the user
    public void tryLoadData() {
        // dataLoaded is set only after onLazyLoad returns, so an exception there leaves it false
        // and the load is retried.
        if (getUserVisibleHint() && viewCreated && !dataLoaded) {
            onLazyLoad();
            dataLoaded = true;
        }
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public void onLazyLoad() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        tryLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLoadData();
    }

}
