package com.elnoren.mobile.study.home.mainpage.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A page of the home tabs: it loads its data once, the first time it is shown with its view made
 * (lazyLoad); later visits of the tab ask it to refresh (onRefreshData, called by the home screen once
 * isDataLoaded), and it hears when it stops being shown (onInvisible).
 */
public class MainPageBaseFragment extends Fragment {

    private boolean dataLoaded;

    /** Loads the page's data; runs once, when the page is first shown. */
    public void lazyLoad() {
    }

    /** Loads the page's data again, on a later visit of its tab. */
    public void onRefreshData() {
    }

    /** The page is no longer shown. */
    public void onInvisible() {
    }

    /** The page became shown (true) or hidden (false) as its tab changed. */
    public void onVisibilityChanged(boolean visible) {
    }

    /** The host's list stopped scrolling. */
    public void onIdle() {
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /** false: the page loads again (lazyLoad) the next time it is shown. */
    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    /** The page is on screen: its tab is the one shown and the fragment is resumed. */
    public boolean isFragmentVisible() {
        return getUserVisibleHint() && isResumed();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null) {
            onVisibilityChanged(isVisibleToUser);
        }
        if (isVisibleToUser) {
            tryLazyLoad();
        } else if (getView() != null) {
            onInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLazyLoad();
    }

    public void tryLazyLoad() {
        if (getView() != null && !dataLoaded && getUserVisibleHint() && isAdded()) {
            dataLoaded = true;
            lazyLoad();
        }
    }
}
